package com.valtetor.flow;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.valtetor.flow.net.FlowDao;
import com.valtetor.flow.util.UIController;

/**
 * Shows whether the user's privilege is active; the button stays disabled until the lookup below
 * returns.
 */
public class ElsPrivilegeActivity extends BasisActivity {
	private Button jh;
	private ProgressDialog progressDialog;
	MyBroadcastReciver myBroadcastReciver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_elsp);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.valtetor.flow.jhsuccess");
		myBroadcastReciver = new MyBroadcastReciver();
		// Registered here and unregistered in onDestroy, so each instance registers exactly once.
		registerReceiver(myBroadcastReciver, intentFilter);
		initView();
		tj();
	}

	@Override
	protected void initView() {
		super.initView();
		goGONE();
		jh = (Button) findViewById(R.id.jh);
		jh.setClickable(false);
		jh.setEnabled(false);
		top_title.setText("专属特权");
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("正在加载...");
		jh.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		progressDialog.dismiss();
		unregisterReceiver(myBroadcastReciver);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.jh:
			UIController.startActivity(context, ActivateActivity.class);
			break;
		default:
			break;
		}
	}

	private void tj() {
		progressDialog.show();
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				String userphone = osp.getPhone();
				FlowDao flowDao = new FlowDao();
				// Written on the worker thread and read only after message 1 reaches the handler.
				result = flowDao.getEffectIDsToStr(userphone);
				handler.sendEmptyMessage(1);
			}
		});
		t.start();
	}

	private String result = "";
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				progressDialog.dismiss();
				// A reply without "statusName" counts as a failed lookup; the button stays
				// disabled.
				if (result != null && result.contains("statusName")) {
					// A plain substring match: either ID anywhere in the reply marks the privilege
					// as active.
					if (result.contains("1637346")
							|| result.contains("1637347")) {
						jh.setClickable(false);
						jh.setEnabled(false);
						jh.setText("已激活");
						jh.setBackgroundResource(R.drawable.dg_button_grey);
					} else {
						jh.setClickable(true);
						jh.setEnabled(true);
						jh.setText("未激活");
						jh.setBackgroundResource(R.drawable.button_flow_orange);
					}
				} else {
					jh.setText("加载失败");
					jh.setClickable(false);
					jh.setEnabled(false);
					UIController.alertByToast(context, "网络异常，请重新尝试");
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Marks the button active as soon as the success broadcast arrives, without querying again.
	 */
	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.valtetor.flow.jhsuccess")) {
				jh.setClickable(false);
				jh.setEnabled(false);
				jh.setText("已激活");
				jh.setBackgroundResource(R.drawable.dg_button_grey);
			}
		}
	}
}
