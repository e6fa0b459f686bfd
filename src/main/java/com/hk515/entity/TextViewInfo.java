/*
 * Holds one contact category: a numeric type id and a display name.
 */
package com.hk515.entity;

/**
 * 联系管理员的类型（投诉或建议的分类），由Gson从dataDictionaryInfo填充，字段名即服务器的键名
 *
 */
public class TextViewInfo {
	public int TypeID;// 类型编号，发送投诉时作为ComplaintsType
	public String Name;// 类型名称

	public int getTypeID() {
		return TypeID;
	}
	public String getName() {
		return Name;
	}
}
