/*
 * Sends GET or POST requests to a base address plus a method path through one DefaultHttpClient
 * per instance, returning either the raw response text or a JsonResultInfo that holds the HTTP
 * status and a parsed ReturnInfo. Every request passes through the subclass's buildRequestHeader
 * just before it is executed. The String-body POST overloads wrap the text as UTF-8 and delegate
 * to the StringEntity overloads.
 */
package com.hk515.http;

import android.util.Log;

import com.hk515.common.ClientHelper;
import com.hk515.entity.JsonResultInfo;
import com.hk515.entity.ReturnInfo;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class RestClientBase {

	/**
	 * Both timeouts below are in milliseconds, so 500000 allows 500 seconds to connect and 500
	 * seconds of silence between packets.
	 */
	protected static final int TIME_OUT_DELAY = 500000;
	protected DefaultHttpClient httpClient = new DefaultHttpClient();
	protected String serviceUri;

	public RestClientBase(String serviceUri) {
		httpClient.getParams().setIntParameter(
				CoreConnectionPNames.SO_TIMEOUT, TIME_OUT_DELAY);
		httpClient.getParams().setIntParameter(
				CoreConnectionPNames.CONNECTION_TIMEOUT, TIME_OUT_DELAY);
		this.serviceUri = serviceUri;
	}

	public JsonResultInfo getJsonResultInfo(String methodUri)
			throws IOException {
		HttpGet requestMessage = new HttpGet(generateFullMethodUri(methodUri));
		return getRequestResultReturnInfo(requestMessage);
	}

	public String getString(String methodUri) throws IOException {
		HttpGet requestMessage = new HttpGet(generateFullMethodUri(methodUri));
		return getRequestResultStr(requestMessage);
	}

	protected JsonResultInfo getRequestResultReturnInfo(
			HttpRequestBase requestMessage) throws IOException {
		buildRequestHeader(requestMessage);
		HttpResponse response = httpClient.execute(requestMessage);
		// The status is recorded but not checked, so an error response still has its body parsed,
		// and callers must inspect the state code themselves.
		int statusCode = response.getStatusLine().getStatusCode();
		JsonResultInfo resultInfo = new JsonResultInfo();
		resultInfo.setReturnInfo(buildReturnInfo(ClientHelper
				.getResponseString(response)));
		resultInfo.setStateCode(statusCode);
		return resultInfo;
	}

	/***
	 * 返回数据Str类型
	 * 
	 * @param requestMessage
	 * @return
	 * @throws IOException
	 */
	protected String getRequestResultStr(HttpRequestBase requestMessage)
			throws IOException {
		buildRequestHeader(requestMessage);
		HttpResponse response = httpClient.execute(requestMessage);
		String requestResultStr = ClientHelper.getResponseString(response);
		Log.d("RequestResult", requestResultStr);
		System.out.print(requestResultStr);
		return requestResultStr;
	}

	protected String generateFullMethodUri(String methodUri) {
		// Plain concatenation with no separator: a base ending in "api/" and a path "GetList" give
		// "api/GetList", but if neither side has the slash the two run together.
		return new StringBuilder().append(this.serviceUri).append(methodUri)
				.toString();
	}

	public JsonResultInfo getJsonResultInfoUsePost(String methodUri,
			String postJsonContent) throws IOException {
		// The StringEntity constructor can throw UnsupportedEncodingException, an IOException,
		// which the declared throws passes on.
		return getJsonResultInfoUsePost(methodUri, new StringEntity(
				postJsonContent, "utf-8"));
	}

	public String getStringUsePost(String methodUri, String postJsonContent)
			throws IOException {
		return getStringUsePost(methodUri, new StringEntity(postJsonContent,
				"utf-8"));
	}

	public String getStringUsePost(String methodUri, StringEntity postJsonEntity)
			throws IOException {
		HttpPost requestMessage = new HttpPost(generateFullMethodUri(methodUri));
		// A null entity sends a POST with no body rather than failing.
		if (postJsonEntity != null)
			requestMessage.setEntity(postJsonEntity);
		return getRequestResultStr(requestMessage);
	}
	

	public JsonResultInfo getJsonResultInfoUsePost(String methodUri,
			StringEntity postJsonEntity) throws IOException {
		HttpPost requestMessage = new HttpPost(generateFullMethodUri(methodUri));
		if (postJsonEntity != null)
			requestMessage.setEntity(postJsonEntity);
		return getRequestResultReturnInfo(requestMessage);
	}
	
	/***
	 * 返回值Json转化成ReturnInfo
	 * 
	 * @param jsonstr
	 * @return
	 */
	public ReturnInfo buildReturnInfo(String jsonstr) {
		ReturnInfo retInfo = new ReturnInfo();
		try {
			JSONObject jsonobject = new JSONObject(jsonstr);
			retInfo.setReturnCode(jsonobject.getString("ReturnCode"));
			try {
				// The inner catch turns a missing or non-object ReturnData into null so the
				// message and success flag are still read.
				retInfo.setReturnData(jsonobject.getJSONObject("ReturnData"));
			} catch (Exception e) {

				retInfo.setReturnData(null);
			}
			retInfo.setReturnMessage(jsonobject.getString("ReturnMessage"));
			retInfo.setSuccess(jsonobject.getBoolean("IsSuccess"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return retInfo;
	}

	public abstract void buildRequestHeader(HttpRequestBase requestMessage);

}
