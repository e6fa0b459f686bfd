/*
 * Turns an HttpResponse into a String, reading the whole entity in one call.
 */
package com.hk515.common;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * 读取 HTTP 应答
 */
public class ClientHelper {

	/** 应答正文（UTF-8），无正文时为空串 */
	public static String getResponseString(HttpResponse response) throws IOException {
		if (response.getEntity() == null) {
			return "";
		}
		// UTF-8 is only the fallback; a charset named in the entity's Content-Type takes
		// precedence.
		return EntityUtils.toString(response.getEntity(), "UTF-8");
	}
}
