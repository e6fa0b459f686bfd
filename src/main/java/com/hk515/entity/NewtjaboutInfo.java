/*
 * A holder for one examination item inside a package: content id, item name, purpose and ordering
 * number.
 */
package com.hk515.entity;

/**
 * TJ新详情页所检项目
 * ClassName: NewtjaboutInfo <br/>
 */
public class NewtjaboutInfo {
	
	public long ContentId;
	public String ProjectContentName;
	public String Aim;
	
	public String getProjectContentName() {
		return ProjectContentName;
	}
	
	public String getAim() {
		return Aim;
	}

	public NewtjaboutInfo(long contentId, String projectContentName,
			String aim, int orderNumber) {
		super();
		ContentId = contentId;
		ProjectContentName = projectContentName;
		Aim = aim;
		OrderNumber = orderNumber;
	}

	public NewtjaboutInfo() {
		super();
	}
	/**
	 * OrderNumber is declared after the constructors but is set by the four-argument one; neither
	 * it nor ContentId has a getter.
	 */
	public int OrderNumber;
	
}
