/*
 * Tells whether a service with the given class name is among the running services that
 * ActivityManager reports, and logs the outcome through LogUtils.
 */
package com.valtetor.flow.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;

import java.util.List;

/**
 * 服务判断工具类
 * @category 服务判断工具类
 *
 */
public class ServiceUtil {
	private static final String TAG="ServiceUtil";
	/**
	 * 判断某个service服务是否开启
	 * @param context 上下文环境
	 * @param className 服务的类名
	 * @return 若运行,则返回true,否则返回false
	 */
	public static boolean isServiceRunning(Context context,String className){
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 30 running services are examined, so a match beyond that count is
		// reported as not running.
		List<RunningServiceInfo> serviceList = activityManager.getRunningServices(30);
		 // With an empty list the scan is skipped, the absence is logged and false is returned.
		 if(serviceList.size() > 0){
			 for (int i = 0; i < serviceList.size(); i++) {
				if(serviceList.get(i).service.getClassName().equals(className) == true){
					isRunning = true;
					LogUtils.write2(TAG, className+"在运行", true);
					break;
				}
			 }
			 LogUtils.write2(TAG, className+(isRunning ? "在运行" : "不在运行"), true); 
			 return isRunning;
		 }else{
			 LogUtils.write2(TAG, "没有服务在运行", true);
		 }
		return false;
	}
}
