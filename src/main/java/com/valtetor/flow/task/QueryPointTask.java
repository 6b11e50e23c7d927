/*
 * Reads the stored phone number and asks IntegralDao for its points in the background, then
 * reports to the Handler: no network, a message with what 21 when no Point came back, or what 20
 * with the Point as obj.
 */
package com.valtetor.flow.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.valtetor.flow.constants.HandlerConstant;
import com.valtetor.flow.net.IntegralDao;
import com.valtetor.flow.pojo.Point;
import com.valtetor.flow.spf.OwnSharePreference;
import com.valtetor.flow.util.Network;

/**
 * 查询积分
 * 
 */
public class QueryPointTask extends
		AsyncTask<String, String, String> {
	private Context context;
	private Handler handler;
	private IntegralDao integralDao;

	private String phonenum = "";

	private OwnSharePreference osp;

	/**
	 * Set by doInBackground and read by onPostExecute; stays null when the network check fails or
	 * queryPoint returns null.
	 */
	private Point point = null;

	public QueryPointTask(Context context, Handler handler) {
		this.context = context;
		integralDao = new IntegralDao();
		this.handler = handler;
		osp = new OwnSharePreference(context);
	}

	@Override
	protected String doInBackground(String... params) {
		if (!Network.checkNetworkAvailable(context)) {
			return null;
		} else {
			phonenum = osp.getPhone();
			point = integralDao.queryPoint(phonenum);
		}
		return "";
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result == null ) {
			handler.sendEmptyMessage(HandlerConstant.NO_NETWORK);
		} else if(point == null){
			handler.sendEmptyMessage(21);
		} else {
			Message message = new Message();
			message.obj = point;
			message.what = 20;
			handler.sendMessage(message);
		}
	}
}
