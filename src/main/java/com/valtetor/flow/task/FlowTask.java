/*
 * Loads data-usage details for the stored phone number and hands them to a Handler. onPreExecute
 * reads the cached IMSI. doInBackground compares it with the device's current IMSI, and only on a
 * match takes the cached phone and loads its FlowDetail list through FlowDao.getFlowDetailsCached.
 * The list is kept in a field so onPostExecute can send it with QUERY_FLOW_SUCCESS; a mismatch, a
 * short phone or an empty list gives QUERY_FLOW_FAIL.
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
import com.valtetor.flow.util.LogUtils;
import com.valtetor.flow.util.PhoneState;

import java.util.List;

/**
 * 获取手机用量的异步任务
 */
public class FlowTask extends AsyncTask<String, String, String> {
	private String imsi = "";
	private String realimsi = "";
	private String phonenum = "";

	private AccountDao accountDao;
	private FlowDao flowDao;

	private Context context;
	private Handler handler;
	
	private OwnSharePreference osp;

	private List<FlowDetail> flowDetails = null;

	public FlowTask(Context context, Handler handler) {
		this.context = context;

		accountDao = new AccountDao();
		flowDao = new FlowDao();

		this.handler = handler;
		
		osp = new OwnSharePreference(context);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		// Read on the UI thread before doInBackground starts, so the comparison there uses the
		// IMSI cached at the start.
		imsi=osp.getIMSI();
	}

	@Override
	protected String doInBackground(String... params) {
		realimsi = PhoneState.getIMSI(context);
		
		LogUtils.log("查询流量-配对本地的手机卡是否与缓存的一致");
		// 配对本地的手机卡是否与缓存的一致,配对,获取使用量
		if (realimsi.equals(imsi)) {
			// On a mismatch phonenum keeps its initial "", which the length check below rejects.
			phonenum = osp.getPhone();
		}
		
		// Only numbers longer than 10 characters pass, e.g. 11 digits pass and "" fails.
		if(phonenum==null||phonenum.length()<=10){
			LogUtils.log("查询流量-phonenum is null");
			return "fail";
		}
		// 从缓存获取流量
		flowDetails = flowDao.getFlowDetailsCached(phonenum,context);
		if(flowDetails==null||flowDetails.size()<=0){
			LogUtils.log("查询流量-fail");
			return "fail";
		}
		
		LogUtils.log("查询流量-success");
		return "success";
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
		if(result==null||!result.equals("success")){
			if(handler!=null){
				handler.sendEmptyMessage(HandlerConstant.QUERY_FLOW_FAIL);
			}
		}else{
			if(handler!=null){
				Message msg=new Message();
				// flowDetails was filled in doInBackground, which AsyncTask completes before
				// calling onPostExecute.
				msg.obj=flowDetails;
				msg.what=HandlerConstant.QUERY_FLOW_SUCCESS;
				handler.sendMessage(msg);
			}
		}
	}
}
