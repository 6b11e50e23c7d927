/*
 * Shows a sign-in calendar for one month as a seven-column grid under a year and month title. The
 * constructor records today's year, month and day, and onCreate sets the layout, runs initView and
 * then load. load builds the CalendarAdapter and the GridView on a new thread and sends message 1.
 * The handler then attaches the adapter on the main thread, inserts the grid below the title and
 * writes the header text. addTextToTopTextView reads the adapter, so it can only run after load
 * has built it.
 */
package com.valtetor.flow.calendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valtetor.flow.BasisActivity;
import com.valtetor.flow.R;
import com.valtetor.flow.pojo.Time;
import com.valtetor.flow.util.PhoneState;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 签到日历显示
 */
public class CalendarActivity extends BasisActivity {
	/**
	 * Static, so both offsets are shared by every instance of the activity and keep their value
	 * when it is recreated; both are handed to the adapter alongside today's date.
	 */
	private static int jumpMonth = 0; // 每次滑动，增加或减去一个月,默认为0（即显示当前月）
	private static int jumpYear = 0;// 滑动跨越一年，则增加或者减去一年,默认为0(即当前年)
	private Context context;
	private GridView menuGridView;
	private List<MenuInfo> menulists;
	private PopupWindow popup;
	private MyProcessDialog myProcessDialog;
	private List<Time> times;
	private CalendarAdapter calV = null;
	private GridView gridView = null;
	private TextView topText = null;
	private Drawable draw = null;
	private int year_c = 0;
	private int month_c = 0;
	private int day_c = 0;
	private String currentDate = "";
	private ScheduleDAO dao = null;

	public CalendarActivity() {
		Date date = new Date();
		// The pattern does not zero-pad month or day, but splitting on "-" still gives exactly
		// three numeric parts, parsed below in year, month, day order.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
		currentDate = sdf.format(date); // 当期日期
		year_c = Integer.parseInt(currentDate.split("-")[0]);
		month_c = Integer.parseInt(currentDate.split("-")[1]);
		day_c = Integer.parseInt(currentDate.split("-")[2]);
		dao = new ScheduleDAO(this);
	}
	/**
	 * Takes a View so it can be bound as a layout onClick handler; it only finishes the activity.
	 */
	public void back(View v) {
		finish();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral_reg);
		context = this;
		initView();
		load();
	}

	/****
	 * 用一个新线程加载日历
	 */
	private void load() {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				// 得到设备ID
				PhoneState.getIMSI(context);
				// Built off the main thread; message 1 passes control back to the main thread,
				// where the adapter is attached and the grid is added to the layout.
				calV = new CalendarAdapter(context, times, getResources(),
						jumpMonth, jumpYear, year_c, month_c, day_c);
				addGridView(); 
				// 通知行管理器更新
				handler.sendEmptyMessage(1);
			}
		});
		t.start();
	}

	@Override
	protected void initView() {
		super.initView();
		myProcessDialog = new MyProcessDialog();
		topText = (TextView) findViewById(R.id.toptext);
		goGONE();
		top_title.setText("签到");
	}

	/**
	 * Created during field initialisation, which runs when the activity is constructed on the main
	 * thread, so the no-argument Handler binds to that thread and handleMessage runs there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				myProcessDialog.close();
				gridView.setAdapter(calV);// 设置日历Adapter
				((LinearLayout) topText.getParent()).addView(gridView, 2);// 日历放在年月标题下
				addTextToTopTextView(topText);
				break;
			}
		}
	};

	private String is = "0";

	/**
	 * Returns true without adding any items.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * 添加头部的年份和月份信息
	 */
	public void addTextToTopTextView(TextView view) {
		// Builds the header as year, "年", month, "月" and a tab, from the month the adapter is
		// showing.
		StringBuffer textDate = new StringBuffer();

		textDate.append(calV.getShowYear()).append("年")
				.append(calV.getShowMonth()).append("月").append("\t");
		view.setText(textDate);
		view.setTextColor(Color.WHITE);
		view.setTypeface(Typeface.DEFAULT_BOLD);
	}

	private void addGridView() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		WindowManager wm = this.getWindowManager();
		Display d = wm.getDefaultDisplay();
		int width = d.getWidth();
		int height = d.getHeight();

		gridView = new GridView(this);
		// Seven columns per row, with spacing and selector cleared so the cells sit flush.
		gridView.setNumColumns(7);
		gridView.setLayoutParams(params);
		gridView.setGravity(Gravity.CENTER_VERTICAL);
		gridView.setVerticalScrollBarEnabled(false);
		gridView.setHorizontalScrollBarEnabled(false);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setVerticalSpacing(0);
		gridView.setHorizontalSpacing(0);
		gridView.setBackgroundColor(Color.WHITE);
	}

}
