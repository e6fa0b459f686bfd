/*
 * Declares JSON loaders for GET and POST by URL, returning a JSONObject, a JsonResultInfo, or, for
 * postLoading2, a String.
 */
package com.hk515.http;

import com.hk515.entity.JsonResultInfo;

import org.json.JSONObject;

public interface IJsonLoading {

	public JSONObject getLoading(String url);
	public JSONObject postLoading(String url,String postString);
	public JsonResultInfo getJsonResultInfoLoading(String url);
	public JsonResultInfo postJsonResultInfoLoading(String url,String postString);
	public String postLoading2(String url,String postString);
	
}
