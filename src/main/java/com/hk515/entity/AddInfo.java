/*
 * Plain holder for a content id, a large and a small image string, and an int module type, each
 * read and written through an unchecked getter and setter.
 */
package com.hk515.entity;

public class AddInfo {
 private String ContentId;
 private String AdvertisementMaxImage;
 private String AdvertisementMinImage;
 /**
  * An int, so it reads 0 until it is set.
  */
 private int MoudleType;
 
 public String getContentId() {
		return ContentId;
	}
	public void setContentId(String contentId) {
		ContentId = contentId;
	}
	public String getAdvertisementMaxImage() {
		return AdvertisementMaxImage;
	}
	public void setAdvertisementMaxImage(String advertisementMaxImage) {
		AdvertisementMaxImage = advertisementMaxImage;
	}
	public String getAdvertisementMinImage() {
		return AdvertisementMinImage;
	}
	public void setAdvertisementMinImage(String advertisementMinImage) {
		AdvertisementMinImage = advertisementMinImage;
	}
	public int getMoudleType() {
		return MoudleType;
	}
	public void setMoudleType(int moudleType) {
		MoudleType = moudleType;
	}
}
