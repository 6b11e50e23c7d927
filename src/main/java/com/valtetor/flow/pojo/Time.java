/*
 * Wraps a single check-in date string; QdList holds a list of these.
 */
package com.valtetor.flow.pojo;

/**
 * 签到日期
 */
public class Time {
	public String time;
}
