/*
 * Runs queryPayPwd off the main thread, then turns its string reply into a handler message on the
 * main thread.
 */
package com.valtetor.flow.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.valtetor.flow.net.PayDao;

/**
 * 查询是否已设置订购密码的异步任务
 */
public class QurPayTask extends AsyncTask<String, String, String> {
	private PayDao payDao;

	private Handler handler;

	public QurPayTask(Context context, Handler handler) {
		this.payDao = new PayDao();
		this.handler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		// execute must get at least one argument and only the first is passed on; with none, this
		// throws ArrayIndexOutOfBoundsException in the background.
		return payDao.queryPayPwd(params[0]);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// "1" 已设置 sends 11, "0" 未设置 sends 12; null or any other reply sends 19.
		if ("1".equals(result)) {
			handler.sendEmptyMessage(11);
		} else if ("0".equals(result)) {
			handler.sendEmptyMessage(12);
		} else {
			handler.sendEmptyMessage(19);
		}
	}
}
