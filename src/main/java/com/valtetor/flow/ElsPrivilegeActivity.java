/*
 * Shows whether the user's special privilege is active and lets the user start activation.
 * onCreate registers a receiver for the activation-success broadcast and disables the button. A
 * worker thread then fetches the user's effect IDs into effectIds and posts message 1 to
 * activationHandler, which runs on the thread that built the activity and sets the button from
 * that string. A later success broadcast marks the button as activated directly. onDestroy
 * dismisses the dialog and unregisters the receiver.
 */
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

public class ElsPrivilegeActivity extends BasisActivity {
	private Button activateButton;
	private ProgressDialog progressDialog;
	MyBroadcastReciver myBroadcastReciver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_elsp);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.valtetor.flow.jhsuccess");
		myBroadcastReciver = new MyBroadcastReciver();
		registerReceiver(myBroadcastReciver, intentFilter);
		initView();
		checkActivationState();
	}

	@Override
	protected void initView() {
		super.initView();
		goGONE();
		activateButton = (Button) findViewById(R.id.jh);
		// The button stays disabled until the lookup or the broadcast decides its state.
		activateButton.setClickable(false);
		activateButton.setEnabled(false);
		top_title.setText("专属特权");
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("正在加载...");
		activateButton.setOnClickListener(this);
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

	private void checkActivationState() {
		progressDialog.show();
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				String userphone = osp.getPhone();
				FlowDao flowDao = new FlowDao();
				effectIds = flowDao.getEffectIDsToStr(userphone);
				activationHandler.sendEmptyMessage(1);
			}
		});
		t.start();
	}

	/**
	 * Written by the worker thread before it sends the message, and read by the handler
	 * afterwards.
	 */
	private String effectIds = "";
	private Handler activationHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				progressDialog.dismiss();
				// A reply without "statusName" counts as a failed request. The button stays
				// disabled and a network-error toast appears.
				if (effectIds != null && effectIds.contains("statusName")) {
					// If either ID is present, the privilege is already active and the button
					// turns grey and disabled. Otherwise it becomes an orange, tappable "not
					// activated" button that opens ActivateActivity.
					if (effectIds.contains("1637346")
							|| effectIds.contains("1637347")) {
						activateButton.setClickable(false);
						activateButton.setEnabled(false);
						activateButton.setText("已激活");
						activateButton.setBackgroundResource(R.drawable.dg_button_grey);
					} else {
						activateButton.setClickable(true);
						activateButton.setEnabled(true);
						activateButton.setText("未激活");
						activateButton.setBackgroundResource(R.drawable.button_flow_orange);
					}
				} else {
					activateButton.setText("加载失败");
					activateButton.setClickable(false);
					activateButton.setEnabled(false);
					UIController.alertByToast(context, "网络异常，请重新尝试");
				}
				break;
			default:
				break;
			}
		};
	};

	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.valtetor.flow.jhsuccess")) {
				activateButton.setClickable(false);
				activateButton.setEnabled(false);
				activateButton.setText("已激活");
				activateButton.setBackgroundResource(R.drawable.dg_button_grey);
			}
		}
	}
}
