/*
 * One point record with id, jf, time and content, all strings.
 */
package com.valtetor.flow.pojo;

/**
 * 积分记录
 */
public class ReducePoint {
	public String id;
	public String jf;
	public String time;
	public String content;
}
