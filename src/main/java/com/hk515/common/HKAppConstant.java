/*
 * Gathers app-wide constants in one class: SharedPreferences names and keys, a custom header name
 * and value, a page size, string keys with a platform code, page-flag codes, institution
 * identifiers, storage paths and broadcast action strings. SAVE_PATH and USAVE_PATH are built
 * once, when the class loads, from the external storage directory plus fixed folder names; every
 * other member is a compile-time constant.
 */
package com.hk515.common;

import android.os.Environment;

/**
 * 提供项目中所需的各种全局静态变量<br/>
 * 即HKAppConstant.KEY_SHAREPREFENCE这样的形式直接引用<br/>
 * <b>请注意</b>，如果将此类仅被某一页面使用（或不是全局的东西），则应放到相关的类中
 */
public class HKAppConstant {


	
	/**
	 * 升级信息保存在此中
	 */
	public static final String SHAREDPREFERENCES_Versionupdate="version_update_pref";
	
	/**
	 * 升级信息保存在此中
	 */
	public static final String SHAREDPREFERENCES_Versionnew="version_new_pref";
	
	/**
	 * SHAREPREFENCE的共同Key值
	 */
	public static final String KEY_SHAREPREFENCE = "key_shareprefence";
	
	/**
	 * 保存主页气泡是否已经显示过的值的Key
	 */
	public static final String KEY_BUBBLING_STATE = "BUBBLING_STATE";

	/** 自定义头Key**/
	public static final String HEADER_KEY = "HK515-App";
	/** 自定义头键值**/
	public static final String HEADER_VALUE = "YOUR_APP_HEADER_VALUE";
	
	/**
	 * As a static final int this is inlined into calling classes at compile time, so a changed
	 * value only reaches them once they are rebuilt.
	 */
	public static final int PAGE_COUNT = 20;

	public static final String   LOGINNAME ="LoginName";
    public static final String   PASSWORD = "PassWord";
    public static final String   PLATFORMTYPE = "PlatformType";
    public static final int      PLATFORMTYPE_VAULE = 2;
    public static final String   RETURNDATA = "ReturnData";

	/**
	 * 我的问诊列表，我的问诊页面的标志flag
	 */
	public static final String KEY_PAGE_FLAG = "page_flag";
	
	/**
	 * 病历需要的标记
	 */
	public static final int PAGE_FLAG_INTERVIEW = 100;
	/**
	 * These three codes are 0, 1 and 2, and PAGE_FLAG_INTERVIEW is 100, so all four can be told
	 * apart in one switch; a new code must avoid these values.
	 */
	public static final int QARecordList = 0;
	public static final int RemoteDoctorList = 1;
	public static final int NetworkDoctorList = 2;
	public static final String FROM = "from";
	
	/*
	 * 深圳的机构ID
	 */
	public static final String YYGH_SHENZHEN="NingYuan";
	
	/**
	 * 珠海的机构user
	 */
	
	public static final String YYGH_ZHUHAI="ZhuHai";
	
	public static final String YYGH_HAINAN="hainan001";
	
	/**
	 * 图片保存或下载默认路径
	 */
	public static final String SAVE_PATH = Environment
			.getExternalStorageDirectory() + "/hk515YY/";
	
	/**
	 * 升级
	 */
	public static final String USAVE_PATH = SAVE_PATH + "hk515Update_v18/";
	
	
	/**
	 * 问诊广播
	 */
	public class InterviewsBroadcastReceiverConstant{
		/**
		 * Although this sits in an inner class, it is a constant, so it is read as
		 * InterviewsBroadcastReceiverConstant.update_action with no instance; a sender and a
		 * receiver must use this exact string to match.
		 */
		public static final String update_action = "hk_activity_interviews_update";
	}
	
	/**
	 * 通告广播
	 */
	public class TongGaoConstant{
		public static final String update_action = "hk_activity_tg_update";
	}
}
