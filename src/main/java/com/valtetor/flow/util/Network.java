/*
 * Reports whether an active network exists and is connected; with no active network the info is
 * null, so the result is false, and a network that is still connecting also gives false.
 */
package com.valtetor.flow.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具类
 * @category 网络状态工具类
 *
 */
public class Network {
	/**
	 * 判断是否有可用的网络连接
	 * @param context 上下文环境
	 * @return 有已连接的网络则返回true
	 */
	public static boolean checkNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
