/*
 * Menu screen with three entries that each open another screen: the query and sign-in screens
 * through UIController, and the activities list through ActareActivity with a type extra of 2 and
 * a title extra. initView relies on BasisActivity's initView to set up top_title before it calls
 * goGONE and sets the title.
 */
package com.valtetor.flow;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valtetor.flow.util.UIController;

/**
 * 微分：微分查询、每日签到、微分活动
 */
public class IntegralActivity extends BasisActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral);
		initView();
	}

	@Override
	protected void initView() {
		super.initView();
		goGONE();
		top_title.setText("我的微分");
		findViewById(R.id.integral_inq).setOnClickListener(this);
		findViewById(R.id.integral_reg).setOnClickListener(this);
		findViewById(R.id.integral_act).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The base onClick sees every click first; ids not matched below do nothing here.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.integral_inq:
			UIController.startActivity(context, IntegralInqActivity.class);
			break;
		case R.id.integral_reg:
			UIController.startActivity(context, IntegralRegActivity.class);
			break;
		case R.id.integral_act:
			startActivity(new Intent(context, ActareActivity.class).putExtra("type", 2).putExtra("t", "微分活动"));
			break;
		}
	}
}
