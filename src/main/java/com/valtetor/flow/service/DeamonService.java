/*
 * Background service that, once created, runs two periodic timer tasks until it is destroyed; it
 * returns no binder, so it can only be started, not bound.
 */
package com.valtetor.flow.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.valtetor.flow.task.LocalFlowTimer;
import com.valtetor.flow.task.LoginTimer;

import java.util.Timer;

/**
 * 后台守护服务：定时自动注册和本地流量检查
 */
public class DeamonService extends Service {
	/**
	 * 本地流量检查的间隔，与流量缓存的有效时间（AccountManager，15分钟）一致
	 */
	private static final long FLOW_PERIOD = 15 * 60 * 1000;
	/**
	 * 自动注册的间隔，每天一次
	 */
	private static final long LOGIN_PERIOD = 24 * 60 * 60 * 1000;

	private Timer timer;

	@Override
	public void onCreate() {
		super.onCreate();
		// 定时任务在主线程创建，其Handler在主线程执行异步任务
		timer = new Timer();
		// Delay 0 runs both tasks at once; the single Timer thread runs them one after another.
		// LOGIN_PERIOD works out to 86,400,000 ms, which still fits in an int.
		timer.schedule(new LoginTimer(this), 0, LOGIN_PERIOD);
		timer.schedule(new LocalFlowTimer(this), 0, FLOW_PERIOD);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}
}
