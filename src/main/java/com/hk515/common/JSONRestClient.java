/*
 * Marks requests passed to buildRequestHeader as sending and expecting JSON encoded in UTF-8.
 */
package com.hk515.common;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * 以 JSON 收发的 REST 客户端
 */
public class JSONRestClient extends RestClientBase {

	public JSONRestClient(String serviceUri) {
		super(serviceUri);
	}

	@Override
	public void buildRequestHeader(HttpRequestBase httpRequest) {
		httpRequest.setHeader("Accept", "application/json");
		httpRequest.setHeader("Content-Type", "application/json; charset=utf-8");
	}
}
