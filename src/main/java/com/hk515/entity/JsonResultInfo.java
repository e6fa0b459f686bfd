/*
 * Pairs an HTTP status code with the parsed ReturnInfo body; a fresh instance has StateCode 0 and
 * a null ReturnInfo.
 */
package com.hk515.entity;

/**
 * 一次请求的结果：HTTP 状态码和返回信息
 */
public class JsonResultInfo {
	private int StateCode;
	private ReturnInfo returnInfo;

	public int getStateCode() {
		return StateCode;
	}
	public void setStateCode(int stateCode) {
		StateCode = stateCode;
	}
	public ReturnInfo getReturnInfo() {
		return returnInfo;
	}
	public void setReturnInfo(ReturnInfo returnInfo) {
		this.returnInfo = returnInfo;
	}
}
