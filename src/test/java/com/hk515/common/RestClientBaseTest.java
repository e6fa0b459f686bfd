/*
 * Feeds JSON envelope strings to buildReturnInfo of a JSONRestClient and checks the parsed
 * ReturnInfo. For an object ReturnData, the success flag, the return code and a field read by key
 * should all come back. When ReturnData is an array, the data should come back null while the flag
 * and the message still parse.
 */
package com.hk515.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hk515.entity.ReturnInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RestClientBaseTest {
	private final RestClientBase client = new JSONRestClient("http://127.0.0.1:8515/");

	@Test
	public void envelopeWithObjectData() throws Exception {
		ReturnInfo info = client.buildReturnInfo("{\"IsSuccess\":true,\"ReturnCode\":\"18\","
				+ "\"ReturnMessage\":\"ok\",\"ReturnData\":{\"UserID\":\"7\"}}");

		assertTrue(info.GetIsSuccess());
		assertEquals("18", info.getReturnCode());
		assertEquals("7", info.getReturnData().getString("UserID"));
	}

	@Test
	public void envelopeWithListDataKeepsTheRest() {
		ReturnInfo info = client.buildReturnInfo("{\"IsSuccess\":false,\"ReturnCode\":\"0\","
				+ "\"ReturnMessage\":\"密码错误\",\"ReturnData\":[1,2]}");

		// ReturnData [1,2] is not an object, so getReturnData is expected to be null.
		assertNull(info.getReturnData());
		assertFalse(info.GetIsSuccess());
		assertEquals("密码错误", info.getReturnMessage());
	}
}
