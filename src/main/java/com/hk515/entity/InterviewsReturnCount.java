/*
 * Three question counters for an interview, each 0 until its setter runs.
 */
package com.hk515.entity;

/**
 * 微访谈问题数统计实体
 */
public class InterviewsReturnCount {
	private int myQuestionCount;
	private int questionCount;
	private int replyQuestionCount;

	public void setMyQuestionCount(int myQuestionCount) {
		this.myQuestionCount = myQuestionCount;
	}
	public void setQuestionCount(int questionCount) {
		this.questionCount = questionCount;
	}
	public void setReplyQuestionCount(int replyQuestionCount) {
		this.replyQuestionCount = replyQuestionCount;
	}
}
