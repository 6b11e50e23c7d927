/*
 * TimerTask whose run only posts an empty message to a Handler built in the constructor. That
 * Handler's handleMessage starts a fresh LocalFlowTask on the Handler's thread, so the constructor
 * must run on a Looper thread and the context must meet LocalFlowTask's Service requirement.
 */
package com.valtetor.flow.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.TimerTask;

/**
 * 本地流量定时器
 */
public class LocalFlowTimer extends TimerTask {
	private Context context;
	private Handler handler;

	public LocalFlowTimer(Context context) {
		this.context = context;
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// A new task is created per tick because an AsyncTask instance can be executed
				// only once.
				LocalFlowTask task = new LocalFlowTask(LocalFlowTimer.this.context);
				task.execute();
			}
		};
	}

	@Override
	public void run() {
		handler.sendEmptyMessage(0);
	}
}
