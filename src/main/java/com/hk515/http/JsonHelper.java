/*
 * Implements IJsonLoading by creating a new HKRestClient for each call, so no state carries over
 * between requests. I/O and JSON-parse errors become logged warnings plus a null or empty result,
 * and callers never see a checked exception.
 */
package com.hk515.http;

import com.hk515.entity.JsonResultInfo;
import com.hk515.util.ErrorLog;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IJsonLoading over HKRestClient: the urls are paths under request_url. A request that fails gives
 * null, or a JsonResultInfo whose StateCode is 0.
 */
public class JsonHelper implements IJsonLoading {

	public JSONObject getLoading(String url) {
		try {
			return new JSONObject(new HKRestClient().getString(url));
		} catch (IOException e) {
			ErrorLog.W("JsonHelper", e);
		} catch (JSONException e) {
			ErrorLog.W("JsonHelper", e);
		}
		return null;
	}

	/**
	 * Delegates the network step to postLoading2, so a failed request and an unparsable body both
	 * end as null here.
	 */
	public JSONObject postLoading(String url, String postString) {
		String res = postLoading2(url, postString);
		try {
			return res == null ? null : new JSONObject(res);
		} catch (JSONException e) {
			ErrorLog.W("JsonHelper", e);
			return null;
		}
	}

	public String postLoading2(String url, String postString) {
		try {
			return new HKRestClient().getStringUsePost(url, postString);
		} catch (IOException e) {
			ErrorLog.W("JsonHelper", e);
			return null;
		}
	}

	public JsonResultInfo getJsonResultInfoLoading(String url) {
		try {
			return new HKRestClient().getJsonResultInfo(url);
		} catch (IOException e) {
			ErrorLog.W("JsonHelper", e);
			// The empty result has StateCode 0 and a null ReturnInfo, so callers must check
			// ReturnInfo before reading from it.
			return new JsonResultInfo();
		}
	}

	public JsonResultInfo postJsonResultInfoLoading(String url, String postString) {
		try {
			return new HKRestClient().getJsonResultInfoUsePost(url, postString);
		} catch (IOException e) {
			ErrorLog.W("JsonHelper", e);
			return new JsonResultInfo();
		}
	}
}
