/*
 * Represents one check item inside an examination package: content id, name, purpose text and
 * ordering value. The no-argument constructor suits setter-based filling, while the four-argument
 * one assigns every field at once in declaration order.
 */
package com.hk515.entity;

/**
 * 体检套餐详情信息实体
 * 
 */
public class PhysicalSetMealDetailInfo {
	/**
	 * 检查内容ID
	 */
	public long ContentId;
	/**
	 * 项目名称
	 */
	public String ProjectContentName;
	/**
	 * 目的
	 */
	public String Aim;
	/**
	 * 排序
	 */
	public int OrderNumber;

	public long getContentId() {
		return ContentId;
	}

	public void setContentId(long contentId) {
		ContentId = contentId;
	}

	public String getProjectContentName() {
		return ProjectContentName;
	}

	public void setProjectContentName(String projectContentName) {
		ProjectContentName = projectContentName;
	}

	public String getAim() {
		return Aim;
	}

	public void setAim(String aim) {
		Aim = aim;
	}

	/**
	 * OrderNumber is only stored; the class does no sorting, so code that needs display order must
	 * sort by this value itself.
	 */
	public int getOrderNumber() {
		return OrderNumber;
	}

	public void setOrderNumber(int orderNumber) {
		OrderNumber = orderNumber;
	}

	public PhysicalSetMealDetailInfo(long contentId,
			String projectContentName, String aim, int orderNumber) {
		super();
		ContentId = contentId;
		ProjectContentName = projectContentName;
		Aim = aim;
		OrderNumber = orderNumber;
	}

	public PhysicalSetMealDetailInfo() {
		super();
	}

}
