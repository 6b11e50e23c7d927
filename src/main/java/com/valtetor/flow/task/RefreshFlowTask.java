/*
 * Refreshes data-usage details for the logged-in number. onPreExecute loads the saved IMSI, and
 * doInBackground reuses the saved phone number only when the device's current IMSI still matches
 * it, then fetches FlowDetail rows through FlowDao. onPostExecute maps "success", "fail" or the
 * cancel string to Handler messages.
 */
package com.valtetor.flow.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.valtetor.flow.constants.HandlerConstant;
import com.valtetor.flow.net.AccountDao;
import com.valtetor.flow.net.FlowDao;
import com.valtetor.flow.pojo.FlowDetail;
import com.valtetor.flow.spf.OwnSharePreference;
import com.valtetor.flow.util.PhoneState;

import java.util.List;

public class RefreshFlowTask extends AsyncTask<String, String, String> {
	private Context context;

	private Handler handler;

	private String imsi = "";
	private String realimsi = "";
	private String phonenum = "";

	private FlowDao flowDao;

	private AccountDao accountDao;

	private List<FlowDetail> flowDetails = null;

	private OwnSharePreference osp;

	public RefreshFlowTask(Context context, Handler handler) {
		this.context = context;
		accountDao = new AccountDao();
		flowDao = new FlowDao();
		this.handler = handler;
		osp = new OwnSharePreference(context);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		imsi = osp.getIMSI();
		// A stored value of "-2" makes it read the IMSI from the device and save it, so later runs
		// compare against that value.
		if (imsi.equals("-2")) {
			imsi = PhoneState.getIMSI(context);
			osp.setIMSI(imsi);
		}
	}

	@Override
	protected void onProgressUpdate(String... values) {
		if (isCancelled()) {
			System.out.println("取消了刷新");
		}
	}

	@Override
	protected String doInBackground(String... params) {
		if (isCancelled()) {
			return "cancle";
		}
		{
			realimsi = PhoneState.getIMSI(context);
			if (realimsi.equals(imsi)) { // 上次和当前imsi一致,直接获取上次的手机号码
				phonenum = osp.getPhone();
			}
			// phonenum stays "" when the IMSI changed, so a different SIM fails here; numbers of
			// ten characters or fewer are rejected as well.
			if (phonenum == null || phonenum.length() <= 10) {
				return "fail";
			}
			flowDetails = flowDao.queryFlowDetails(phonenum,context);
			// A null or empty list is reported as "fail", the same as a missing number.
			if (flowDetails != null && flowDetails.size() > 0) {
				return "success";
			}
		}
		return "fail";
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result.equals("success")) {// 成功获取流量
			Message message = new Message();
			message.obj = flowDetails;
			message.what = HandlerConstant.REFRESH_FLOW_SUCCESS;
			handler.sendMessage(message);
		} else if (result.equals("fail")) {
			handler.sendEmptyMessage(HandlerConstant.REFRESH_FLOW_FAIL);
		} else {
			// Only the "cancle" string returned by doInBackground reaches this branch.
			handler.sendEmptyMessage(HandlerConstant.CANCLE_REFRESH);// 已取消
		}
	}
}
