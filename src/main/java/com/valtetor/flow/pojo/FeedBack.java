/*
 * Feedback entry: int id, num, issue and answer texts, two time strings.
 */
package com.valtetor.flow.pojo;

/**
 * 意见反馈：问题和回复
 */
public class FeedBack {
	public int id;
	public String num;
	public String issue;
	public String istime;
	public String answer;
	public String antime;
}
