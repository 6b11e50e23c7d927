/*
 * Reads the subscriber IMSI from TelephonyManager into a static field shared by every call. Any
 * exception, an empty result or the text "null" is replaced with a fixed failure message.
 */
package com.valtetor.flow.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * 获取手机状态信息的工具类
 * @category 获取手机状态信息的工具类
 *
 */
public class PhoneState {	
	private static String imsi = "-1";
	/**
	 * 获取imsi码
	 * @param context 上下文环境
	 * @return imsi码
	 */
	public static String getIMSI(Context context){
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			imsi = tm.getSubscriberId();
		} catch (Exception e) {
			imsi = "获取失败";
		}
		
		if(TextUtils.isEmpty(imsi) || imsi.equalsIgnoreCase("null")){
			imsi = "获取失败";
		}
		
		return imsi;
	}
}
