/*
 * Holds the four standard fields of a server reply: a success flag, a code and a message as
 * strings, and the payload as an org.json object.
 */
package com.hk515.entity;

import org.json.JSONObject;

/**
 * 接口返回信息：IsSuccess、ReturnCode、ReturnMessage、ReturnData
 */
public class ReturnInfo {
	private boolean IsSuccess;
	private String ReturnCode;
	private String ReturnMessage;
	/**
	 * Stays null until setReturnData is called, and nothing here supplies a default, so callers
	 * must check it before reading the payload.
	 */
	private JSONObject ReturnData;

	public boolean GetIsSuccess() {
		return IsSuccess;
	}
	public void setSuccess(boolean isSuccess) {
		IsSuccess = isSuccess;
	}
	public String getReturnCode() {
		return ReturnCode;
	}
	public void setReturnCode(String returnCode) {
		ReturnCode = returnCode;
	}
	public String getReturnMessage() {
		return ReturnMessage;
	}
	public void setReturnMessage(String returnMessage) {
		ReturnMessage = returnMessage;
	}
	public JSONObject getReturnData() {
		return ReturnData;
	}
	public void setReturnData(JSONObject returnData) {
		ReturnData = returnData;
	}
}
