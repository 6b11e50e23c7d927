/*
 * Month grid adapter. The constructor works out the shown year and month, the number of blank
 * cells before the 1st and the month length; getView turns each cell position into a day number
 * and colours the cell when that date is in the signed list. The grid ends at the last day, so the
 * final row may be short.
 */
package com.valtetor.flow.calendar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valtetor.flow.R;
import com.valtetor.flow.pojo.Time;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 签到日历：一个月的日期网格（7列，周日起），已签到的日期（Time.time为"yyyy-MM-dd"）突出显示
 */
public class CalendarAdapter extends BaseAdapter {
	private Context context;
	private List<String> signedDays = new ArrayList<String>();
	private int showYear;
	private int showMonth;
	private int firstDay;// 1号之前的空格数
	private int daysOfMonth;

	/**
	 * 显示year_c年month_c月偏移jumpYear年、jumpMonth月后的月份；times可为null
	 */
	public CalendarAdapter(Context context, List<Time> times, Resources rs,
			int jumpMonth, int jumpYear, int year_c, int month_c, int day_c) {
		this.context = context;
		Calendar c = Calendar.getInstance();
		c.clear();
		// Calendar rolls an out-of-range month into the year. Example: month_c 12 and jumpMonth 1
		// give month index 12, which becomes January of the following year.
		c.set(year_c + jumpYear, month_c - 1 + jumpMonth, 1);
		showYear = c.get(Calendar.YEAR);
		showMonth = c.get(Calendar.MONTH) + 1;
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so this is 0 when the 1st is a
		// Sunday and 6 when it is a Saturday.
		firstDay = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		daysOfMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		if (times != null) {
			for (Time t : times) {
				signedDays.add(t.time);
			}
		}
	}

	@Override
	public int getCount() {
		return firstDay + daysOfMonth;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		TextView tv = (TextView) (view != null ? view : LayoutInflater.from(
				context).inflate(R.layout.item_calendar, parent, false));
		// Example: with firstDay 3, positions 0 to 2 give day 0 or less and stay blank, and
		// position 3 gives day 1. The key is zero-padded to yyyy-MM-dd, so it must match a signed
		// entry exactly.
		int day = position - firstDay + 1;
		boolean signed = day > 0 && signedDays.contains(String.format(
				Locale.US, "%04d-%02d-%02d", showYear, showMonth, day));
		tv.setText(day > 0 ? String.valueOf(day) : "");
		tv.setBackgroundColor(signed ? Color.parseColor("#23b5bc")
				: Color.TRANSPARENT);
		tv.setTextColor(signed ? Color.WHITE : Color.parseColor("#333333"));
		return tv;
	}

	public String getShowYear() {
		return String.valueOf(showYear);
	}

	public String getShowMonth() {
		return String.valueOf(showMonth);
	}
}
