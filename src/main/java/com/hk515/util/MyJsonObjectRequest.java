/*
 * Volley JSON request that adds one fixed header, named and valued by HKAppConstant, to the
 * headers Volley already sends.
 */
package com.hk515.util;

import com.android.volley.AuthFailureError;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.JsonObjectRequest;
import com.hk515.common.HKAppConstant;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 带自定义请求头（HKAppConstant.HEADER_KEY）的 JSON 请求
 */
public class MyJsonObjectRequest extends JsonObjectRequest {

	public MyJsonObjectRequest(int method, String url, JSONObject jsonRequest,
			Listener<JSONObject> listener, ErrorListener errorListener) {
		super(method, url, jsonRequest, listener, errorListener);
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// The headers are copied into a new map because the base request returns an empty
		// immutable map, and putting into that map directly would throw.
		Map<String, String> headers = new HashMap<String, String>(super.getHeaders());
		headers.put(HKAppConstant.HEADER_KEY, HKAppConstant.HEADER_VALUE);
		return headers;
	}
}
