package com.hk515.upgrade;

import com.hk515.http.IJsonLoading;

/**
 * 版本检查
 */
public interface IVersion {

	/** 检查更新，有新版本时提示下载 */
	public void validateUpdate(IJsonLoading json);

	/** 服务器版本较新返回 1，否则返回 0 */
	public int validateUpdate(IJsonLoading json, int num);
}
