/*
 * Requests a login code off the main thread and reports the outcome to the handler as message 11
 * or 12.
 */
package com.valtetor.flow.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.valtetor.flow.net.AccountDao;

/**
 * 获取登录短信验证码的异步任务
 */
public class SendSmsLoginTask extends AsyncTask<String, String, String> {
	private AccountDao accountDao;

	private Handler handler;

	public SendSmsLoginTask(Context context, Handler handler) {
		this.accountDao = new AccountDao();
		this.handler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		// Only the first execute argument is used, and at least one is required.
		return accountDao.getCode(params[0]);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// A reply containing "ok" means the code was sent (11); anything else, null included, 12.
		if (result != null && result.contains("ok")) {
			handler.sendEmptyMessage(11);
		} else {
			handler.sendEmptyMessage(12);
		}
	}
}
