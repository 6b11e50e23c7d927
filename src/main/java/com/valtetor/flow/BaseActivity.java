/*
 * Extends BasisActivity with a Context that callers store themselves, and a getter that casts the
 * running Application to LocationApplication.
 */
package com.valtetor.flow;

import android.content.Context;

import com.valtetor.flow.application.LocationApplication;

/**
 * 下载界面的基类：BasisActivity的标题栏，加上上下文和全局Application
 */
public class BaseActivity extends BasisActivity {
	private Context mContext;

	public Context getmContext() {
		return mContext;
	}

	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}

	public LocationApplication getMyApp() {
		return (LocationApplication) getApplication();
	}
}
