/*
 * Logs in with the phone number and code passed as params[0] and params[1]. On a reply containing
 * "ok" it saves the number and the current IMSI, so RefreshFlowTask can later reuse the number
 * while the SIM is unchanged; any other reply goes to the Handler as a failure.
 */
package com.valtetor.flow.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.valtetor.flow.constants.HandlerConstant;
import com.valtetor.flow.net.AccountDao;
import com.valtetor.flow.spf.OwnSharePreference;
import com.valtetor.flow.util.PhoneState;

public class SmsLoginTask extends AsyncTask<String, String, String> {
	private Context context;
	private AccountDao accountDao;
	private Handler handler;

	private String phonenum = "";

	private OwnSharePreference osp;
	private String realimsi = "";

	public SmsLoginTask(Context context, Handler handler) {
		this.context = context;
		this.accountDao = new AccountDao();
		this.handler = handler;
		osp = new OwnSharePreference(context);
	}

	@Override
	protected String doInBackground(String... params) {
		phonenum = params[0];
		String code = params[1];
		// Read before the login call but saved only on success, in onPostExecute.
		realimsi = PhoneState.getIMSI(context);
		String result = accountDao.login(phonenum, code);
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result != null && result.contains("ok")) {
			osp.setPhone(phonenum);
			osp.setIMSI(realimsi);
			handler.sendEmptyMessage(HandlerConstant.LOGIN_SUCCESS);
		} else {
			Message message = new Message();
			message.what = HandlerConstant.LOGIN_FAIL;
			// The "ok" test runs first, so this text is shown only for replies containing "no" but
			// not "ok"; a null reply is sent with a null obj.
			if(result != null && result.contains("no")){//验证码错误
				message.obj = "验证码或者手机号错误！";
			}else{
				message.obj = result;
			}
			handler.sendMessage(message);
		}
	}
}
