/*
 * Check-in summary: num as an int plus a list of Time entries.
 */
package com.valtetor.flow.pojo;

import java.util.List;

/**
 * 签到列表：连续签到天数和签到日期
 */
public class QdList {
	public int num;
	public List<Time> times;
}
