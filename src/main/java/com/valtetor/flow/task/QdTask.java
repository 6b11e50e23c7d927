/*
 * Signs in for the stored phone and reports the result to a Handler. doInBackground returns null
 * when no network is available; otherwise it keeps QianDao.signIn's reply in signInResult and
 * returns "". onPostExecute uses the return value to detect the no-network case and signInResult
 * to choose QD_FAIL or QD_SUCCESS.
 */
package com.valtetor.flow.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.valtetor.flow.constants.HandlerConstant;
import com.valtetor.flow.net.QianDao;
import com.valtetor.flow.spf.OwnSharePreference;
import com.valtetor.flow.util.Network;

/**
 * 签到的异步任务
 */
public class QdTask extends AsyncTask<String, String, String> {
	private String phonenum = "";
	private String signInResult = "";

	private QianDao qianDao;

	private Context context;
	private Handler handler;
	
	private OwnSharePreference osp;

	public QdTask(Context context, Handler handler) {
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
			// null is the no-network marker that onPostExecute turns into NO_NETWORK, and no
			// sign-in is attempted.
			return null;
		}
		
		phonenum = osp.getPhone();
		signInResult = qianDao.signIn(phonenum);
		
		return "";
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
		if(result==null){
			handler.sendEmptyMessage(HandlerConstant.NO_NETWORK);
		}else{
			// A null or empty reply is a failure; any other text is forwarded in msg.obj. The
			// handler must be non-null, as it is used unchecked.
			if(signInResult==null||signInResult.length()==0){
				handler.sendEmptyMessage(HandlerConstant.QD_FAIL);
			}else{
				Message msg=new Message();
				msg.obj=signInResult;
				msg.what=HandlerConstant.QD_SUCCESS;
				handler.sendMessage(msg);
			}
		}
	}
}
