/*
 * Holds the Context given at construction and nothing else.
 */
package com.valtetor.flow.calendar;

import android.content.Context;

/**
 * 日程数据访问；构造时（Activity尚未创建）只保存上下文
 */
public class ScheduleDAO {
	private Context context;

	public ScheduleDAO(Context context) {
		this.context = context;
	}
}
