/*
 * TimerTask whose run posts an empty message to a Handler built in the constructor. Its
 * handleMessage starts a fresh AutoLoginTask on that Handler's thread, so the timer thread never
 * starts the task itself.
 */
package com.valtetor.flow.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.TimerTask;

/**
 * 自动登录定时器 
 */
public class LoginTimer extends TimerTask{
	private Context context;
	private Handler handler;

	public LoginTimer(Context context){
		this.context=context;
		handler=new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// A new task each tick, since an AsyncTask instance may execute only once.
				AutoLoginTask task=new AutoLoginTask(LoginTimer.this.context);
				task.execute();
			}
		};
	}
	
	@Override
	public void run() {
		handler.sendEmptyMessage(0);
	}
}
