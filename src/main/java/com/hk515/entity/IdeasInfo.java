/*
 * Holds one complaint or suggestion: numeric ids and type, the user's real name, large and small
 * image strings, the content, and a creation date kept as text. It is Serializable. The info field
 * lets one entry carry another IdeasInfo inside it.
 */
package com.hk515.entity;

import java.io.Serializable;

/**
 * 投诉建议及投诉建议详细信息---列表
 *
 */
public class IdeasInfo implements Serializable{
	/**
	 * 序列化版本编号
	 */
	private static final long serialVersionUID = 1L;
	/**
	    "ComplaintsID":,
	    "ComplaintsType":,
	    "UserID":,
	    "RealName":,
	    "ComplaintsMaxImage":,
	    "ComplaintsMinImage":,
	    "ComplaintsContent":,
	    "CreateDate":,
	   */
	public long ComplaintsID;//编号
	public long ComplaintsType;//类型
	public long UserID;//UserID
	public String RealName;//用户真实名称
	public String ComplaintsMaxImage;//大图
	public String ComplaintsMinImage;//小图
	public String ComplaintsContent;//反馈内容
	/**
	 * Kept as a string; nothing here parses or checks the date format.
	 */
	public String CreateDate;//创建时间
	
	/**
	 * Serializing an entry also writes the nested entry, and that entry's nested one in turn. Java
	 * serialization records each object once, so a loop, such as an entry pointing to itself, does
	 * not recurse forever.
	 */
	public IdeasInfo info;

	public long getComplaintsID() {
		return ComplaintsID;
	}

	public void setComplaintsID(long complaintsID) {
		ComplaintsID = complaintsID;
	}

	public long getComplaintsType() {
		return ComplaintsType;
	}

	public void setComplaintsType(long complaintsType) {
		ComplaintsType = complaintsType;
	}

	public long getUserID() {
		return UserID;
	}

	public void setUserID(long userID) {
		UserID = userID;
	}

	public String getRealName() {
		return RealName;
	}

	public void setRealName(String realName) {
		RealName = realName;
	}

	public String getComplaintsMaxImage() {
		return ComplaintsMaxImage;
	}

	public void setComplaintsMaxImage(String complaintsMaxImage) {
		ComplaintsMaxImage = complaintsMaxImage;
	}

	public String getComplaintsMinImage() {
		return ComplaintsMinImage;
	}

	public void setComplaintsMinImage(String complaintsMinImage) {
		ComplaintsMinImage = complaintsMinImage;
	}

	public String getComplaintsContent() {
		return ComplaintsContent;
	}

	public void setComplaintsContent(String complaintsContent) {
		ComplaintsContent = complaintsContent;
	}

	public String getCreateDate() {
		return CreateDate;
	}

	public void setCreateDate(String createDate) {
		CreateDate = createDate;
	}

	public IdeasInfo getInfo() {
		return info;
	}

	public void setInfo(IdeasInfo info) {
		this.info = info;
	}
	
	
}
