/*
 * Decides whether the cached phone number belongs to the current SIM and reports success or
 * failure to a Handler. onPreExecute replaces a stored "-2" IMSI with the device's. doInBackground
 * returns the cached phone only when the device IMSI matches. onPostExecute treats a result longer
 * than 10 characters as success, writes the IMSI and phone back, and sends QUERY_PHONENUM_SUCCESS
 * or QUERY_PHONENUM_FAIL.
 */
package com.valtetor.flow.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.valtetor.flow.constants.HandlerConstant;
import com.valtetor.flow.net.AccountDao;
import com.valtetor.flow.spf.OwnSharePreference;
import com.valtetor.flow.util.LogUtils;
import com.valtetor.flow.util.PhoneState;

/**
 * 手机号码的异步任务
 */
public class PhoneTask extends AsyncTask<String, String, String> {
	private String imsi = "";
	private String realimsi = "";
	private String phonenum = "";

	private AccountDao accountDao;

	private Context context;
	private Handler handler;

	private OwnSharePreference osp;

	public PhoneTask(Context context, Handler handler) {
		this.context = context;
		accountDao = new AccountDao();
		this.handler = handler;

		osp = new OwnSharePreference(context);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		imsi = osp.getIMSI();
		if(imsi.equals("-2")){
			imsi=PhoneState.getIMSI(context);
			// Only an IMSI longer than 5 characters is saved; otherwise the preference keeps "-2",
			// while the local imsi still holds the fresh read.
			if(imsi != null && imsi.length() > 5){
				osp.setIMSI(imsi);
			}
		}
	}

	@Override
	protected String doInBackground(String... params) {
		realimsi = PhoneState.getIMSI(context);
		if (realimsi.equals(imsi)) {
			phonenum = osp.getPhone();
		}

		LogUtils.log("获取手机号-phonenum" + phonenum);
		// Returns "" when the IMSIs differ, which onPostExecute counts as failure.
		return phonenum;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		if (result != null && result.length() > 10) {
			/* 手机号获取成功 */
			osp.setIMSI(realimsi);
			osp.setPhone(phonenum);

			if (handler != null) {
				handler.sendEmptyMessage(HandlerConstant.QUERY_PHONENUM_SUCCESS);
			}
		} else {
			/* 手机号获取失败 */
			if (handler != null) {
				handler.sendEmptyMessage(HandlerConstant.QUERY_PHONENUM_FAIL);
			}
		}
	}
}
