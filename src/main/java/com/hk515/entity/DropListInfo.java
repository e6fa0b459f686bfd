package com.hk515.entity;

/**
 * 下拉选择项（预约确认页的号源详情、就诊人）
 */
public class DropListInfo {
}
