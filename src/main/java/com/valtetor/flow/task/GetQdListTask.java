/*
 * Fetches the sign-in list for the stored phone and reports it to a Handler. doInBackground
 * returns null when no network is available; otherwise it stores QianDao.getQdList's result in
 * qdList and returns "". onPostExecute uses that return value to detect the no-network case and
 * qdList to choose GETQD_LIST_FAIL or GETQD_LIST_SUCCESS.
 */
package com.valtetor.flow.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.valtetor.flow.constants.HandlerConstant;
import com.valtetor.flow.net.QianDao;
import com.valtetor.flow.pojo.QdList;
import com.valtetor.flow.spf.OwnSharePreference;
import com.valtetor.flow.util.Network;

/**
 * 获取签到列表的异步任务
 */
public class GetQdListTask extends AsyncTask<String, String, String> {
	private String phonenum = "";

	private QianDao qianDao;

	private Context context;
	private Handler handler;
	
	private OwnSharePreference osp;

	private QdList qdList = null;

	public GetQdListTask(Context context, Handler handler) {
		this.context = context;

		qianDao = new QianDao();

		this.handler = handler;
		
		osp = new OwnSharePreference(context);
	}

	@Override
	protected String doInBackground(String... params) {
		// 检测网络
		boolean networkAvailable = Network.checkNetworkAvailable(context);
		if(!networkAvailable){
			// null is the no-network marker that onPostExecute turns into NO_NETWORK, and the list
			// is never requested.
			return null;
		}
		
		phonenum = osp.getPhone();
		
		qdList = qianDao.getQdList(phonenum);
		
		return "";
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
		if(result==null){
			// handler is used without a null check here, so the constructor needs a non-null
			// Handler.
			handler.sendEmptyMessage(HandlerConstant.NO_NETWORK);
		}else{
			if(qdList==null){
				handler.sendEmptyMessage(HandlerConstant.GETQD_LIST_FAIL);
			}else{
				Message msg=new Message();
				msg.obj=qdList;
				msg.what=HandlerConstant.GETQD_LIST_SUCCESS;
				handler.sendMessage(msg);
			}
		}
	}
}
