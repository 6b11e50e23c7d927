/*
 * Sets or resets a payment password in the background and passes the raw reply to a Handler.
 * params must hold phone, password, code and mode in that order: a mode containing 设置 calls
 * PayDao.registPayPwd, and one containing 重置 calls updatePayPwd.
 */
package com.valtetor.flow.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.valtetor.flow.net.PayDao;

/**
 * 设置或重置支付密码的异步任务
 */
public class PayTask extends AsyncTask<String, String, String> {
	private String phonenum = "";

	private PayDao payDao;

	private Handler handler;

	public PayTask(Context context, Handler handler) {
		this.payDao = new PayDao();
		this.handler = handler;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) {
		phonenum = params[0];
		String pwd = params[1];
		String code = params[2];
		String mode = params[3];
		
		// Any other mode skips the network and yields "error"; 设置 is tested first, so a mode
		// containing both registers.
		String result="error";
		if(mode.contains("设置")){
			result=payDao.registPayPwd(phonenum, pwd, code);

		}else if(mode.contains("重置")){
			result=payDao.updatePayPwd(phonenum, pwd, code);
		}
		
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		// msg.what stays 0, so the receiver reads only msg.obj; handler is used without a null
		// check and must be non-null.
		Message msg=new Message();
		msg.obj=result;
		handler.sendMessage(msg);
	}
}
