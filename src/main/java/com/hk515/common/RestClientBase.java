/*
 * Shared HTTP plumbing for REST calls over Apache's DefaultHttpClient: each call joins serviceUri
 * with a method path, lets the subclass add headers through buildRequestHeader, executes the
 * request and reads the body through ClientHelper. Results come back either as the raw body string
 * or as a JsonResultInfo holding the status code and a ReturnInfo parsed from the body. GET and
 * POST variants differ only in the request built, and POST strings are wrapped as UTF-8
 * StringEntity bodies.
 */
package com.hk515.common;

import android.util.Log;

import com.hk515.entity.JsonResultInfo;
import com.hk515.entity.ReturnInfo;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class RestClientBase {
	protected String serviceUri;
	/**
	 * Milliseconds applied both to connecting and to waiting for data, so a stalled server fails
	 * with an IOException after about five seconds in either phase.
	 */
	protected static final int TIME_OUT_DELAY = 5000;

	/**
	 * One client per instance, reused by every request this object makes.
	 */
	protected DefaultHttpClient httpClient = new DefaultHttpClient();

	/**
	 * 构造函数
	 * 
	 * @param serviceUri
	 */
	public RestClientBase(String serviceUri) {
		// 对请求对象设置回应头等待超时和连接超时
		httpClient.getParams().setIntParameter(
				HttpConnectionParams.SO_TIMEOUT, TIME_OUT_DELAY);// 读取超时
		httpClient.getParams().setIntParameter(
				HttpConnectionParams.CONNECTION_TIMEOUT, TIME_OUT_DELAY);// 连接超时
		this.serviceUri = serviceUri;
	}

	/**
	 * 获得json请求结果
	 * 
	 * @param methodUri
	 * @throws IOException
	 */
	public JsonResultInfo getJsonResultInfo(String methodUri) throws IOException {
		HttpGet request = new HttpGet(generateFullMethodUri(methodUri));

		return getRequestResultReturnInfo(request);
	}

	public String getString(String methodUri) throws IOException {
		HttpGet request = new HttpGet(generateFullMethodUri(methodUri));
		return getRequestResultStr(request);
	}

	/**
	 * 执行httpRequest并返回执行该http的状态
	 * 
	 * @param httpRequest
	 * @throws IOException
	 */
	protected JsonResultInfo getRequestResultReturnInfo(HttpRequestBase httpRequest) throws IOException {
		// Headers are added before execute, so every request carries the subclass's custom
		// headers.
		buildRequestHeader(httpRequest);
		HttpResponse response = httpClient.execute(httpRequest);
		// 取得返回的状态码

		int statusCode = response.getStatusLine().getStatusCode();
		JsonResultInfo ret = new JsonResultInfo();

		String jsonStr = ClientHelper.getResponseString(response);

		ret.setReturnInfo(buildReturnInfo(jsonStr));

		ret.setStateCode(statusCode);

		return ret;
	}

	protected String getRequestResultStr(HttpRequestBase httpRequest) throws IOException {
		buildRequestHeader(httpRequest);
		HttpResponse response = httpClient.execute(httpRequest);

		String responseString = ClientHelper.getResponseString(response);

		Log.d("RequestResult", responseString);

		System.out.print(responseString);
		return responseString;
	}

	/**
	 * 构建请求HEAD添加自定义的HEAD
	 * 
	 * @param httpRequest
	 */
	public abstract void buildRequestHeader(HttpRequestBase httpRequest);

	/**
	 * 处理地址头，生成完整的url请求地址
	 * 
	 * @param methodUri
	 */
	protected String generateFullMethodUri(String methodUri) {

		// Plain concatenation with no separator added: serviceUri "api/" and methodUri
		// "Svc/Get?id=1" give "api/Svc/Get?id=1", so one side must supply the slash.
		return this.serviceUri + methodUri;
	}

	/**
	 * post 方式调用
	 * 
	 * @param methodUri
	 * @param postStr
	 * @throws IOException
	 */
	public JsonResultInfo getJsonResultInfoUsePost(String methodUri, String postStr) throws IOException {

		StringEntity se = new StringEntity(postStr, "utf-8");

		// 通过POST方法提交
		return getJsonResultInfoUsePost(methodUri, se);
	}

	public String getStringUsePost(String methodUri, String postStr) throws IOException {

		StringEntity se = new StringEntity(postStr, "utf-8");

		// 通过POST方法提交
		return getStringUsePost(methodUri, se);
	}

	/**
	 * 执行post
	 * 
	 * @param methodUri
	 * @param se
	 * @throws IOException
	 */
	public String getStringUsePost(String methodUri, StringEntity se) throws IOException {
		HttpPost httpRequest = new HttpPost(generateFullMethodUri(methodUri));
		// 加入请求实体
		if (se != null) {
			httpRequest.setEntity(se);
		}

		return getRequestResultStr(httpRequest);
	}

	/**
	 * 执行post
	 * 
	 * @param methodUri
	 * @param se
	 * @throws IOException
	 */
	public JsonResultInfo getJsonResultInfoUsePost(String methodUri, StringEntity se) throws IOException {
		HttpPost httpRequest = new HttpPost(generateFullMethodUri(methodUri));
		// 加入请求实体
		if (se != null) {
			httpRequest.setEntity(se);
		}

		return getRequestResultReturnInfo(httpRequest);
	}

	/**
	 * Fills a ReturnInfo from ReturnCode, ReturnData, ReturnMessage and IsSuccess, in that order.
	 * ReturnData that is absent or not an object, for example an array, becomes null without
	 * stopping the rest. Any other JSON error stops parsing, so the fields after it keep their
	 * defaults and the partly filled object is still returned.
	 */
	public ReturnInfo buildReturnInfo(String jsonstr) {
		ReturnInfo retInfo = new ReturnInfo();

		try {
			JSONObject jsobj = new JSONObject(jsonstr);

			retInfo.setReturnCode(jsobj.getString("ReturnCode"));
			try {
				JSONObject jsobjData = jsobj.getJSONObject("ReturnData");
				retInfo.setReturnData(jsobjData);
			} catch (Exception e) {
				retInfo.setReturnData(null);
			}
			retInfo.setReturnMessage(jsobj.getString("ReturnMessage"));
			retInfo.setSuccess(jsobj.getBoolean("IsSuccess"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return retInfo;
	}
}
