/*
 * Cancels a flow order in the background and reports the outcome to the caller's Handler.
 * doInBackground takes params[0] as the product id and params[1] as the SMS code, adds the phone
 * from OwnSharePreference and calls FlowDao.cancleOrder; onPostExecute then turns the returned
 * text into a HandlerConstant message on the UI thread.
 */
package com.valtetor.flow.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.valtetor.flow.constants.HandlerConstant;
import com.valtetor.flow.net.FlowDao;
import com.valtetor.flow.spf.OwnSharePreference;

/**
 * 取消订单的异步任务
 */
public class CancleOrderTask extends AsyncTask<String, String, String> {
	private String phonenum = "";

	private Handler handler;
	
	private OwnSharePreference osp;

	public CancleOrderTask(Context context, Handler handler) {
		this.handler = handler;
		
		osp = new OwnSharePreference(context);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) {
		phonenum=osp.getPhone();
		String productId=params[0];
		String smsCode=params[1];
		// A phone of 10 characters or fewer counts as missing: "fail" is returned without any
		// network call.
		if(phonenum==null||phonenum.length()<=10){
			return "fail";
		}
		
		FlowDao flowDao = new FlowDao();
		String result=flowDao.cancleOrder(phonenum,productId,smsCode);
		
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
		// A "fail" text coming back from cancleOrder itself is treated the same way as the
		// missing-phone case.
		if(result == null || result.equals("fail")){
			if(handler != null){
				handler.sendEmptyMessage(HandlerConstant.ORDER_FLOW_FAIL_NOTPHONE);
			}
		}else{
			if(handler != null){
				Message msg=new Message();
				msg.obj=result;
				// Success is decided only by the reply containing 成功; the full reply travels in
				// msg.obj either way.
				if(result.contains("成功")){
					msg.what=HandlerConstant.ORDER_FLOW_SUCCESS;
				}else{
					msg.what=HandlerConstant.ORDER_FLOW_FAIL_OTHER;
				}
				handler.sendMessage(msg);
			}
		}
	}
}
