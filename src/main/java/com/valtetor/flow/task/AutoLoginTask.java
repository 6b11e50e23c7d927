/*
 * Re-registers the stored phone number in the background without reporting back: only when the
 * device's current IMSI is not "-1" and equals the IMSI cached in OwnSharePreference does it read
 * the cached phone and pass it, with the IMSI, to AccountDao.regist.
 */
package com.valtetor.flow.task;

import android.content.Context;
import android.os.AsyncTask;

import com.valtetor.flow.net.AccountDao;
import com.valtetor.flow.spf.OwnSharePreference;
import com.valtetor.flow.util.PhoneState;

/**
 * 自动登录的异步任务
 */
public class AutoLoginTask extends AsyncTask<String, String, String> {
	private String num;
	
	private AccountDao accountDao;
	
	private OwnSharePreference osp;

	private Context context;

	public AutoLoginTask(Context context) {
		this.context = context;
		
		accountDao = new AccountDao();
		osp = new OwnSharePreference(context);
	}

	@Override
	protected String doInBackground(String... params) {
		String realimsi=PhoneState.getIMSI(context);
		// The IMSI match gates the phone read, and a phone of 10 characters or fewer skips the
		// network call entirely.
		if(!realimsi.equals("-1")&&realimsi.equals(osp.getIMSI())){
			num=osp.getPhone();
			
			if(num!=null&&num.length()>10){
				accountDao.regist(num,realimsi,context);
			}
		}
		
		return null;
	}
}
