package com.baidu.mobstat;

import android.content.Context;

/**
 * Stand-in for the Baidu Mobstat analytics SDK (an analytics service, not served by any
 * registry, not rebuilt): the settings are taken and nothing is recorded or sent.
 */
public class StatService {

	public static void setAppKey(String appKey) {
	}

	public static void setAppChannel(Context context, String channel,
			boolean saveChannel) {
	}

	public static void setOn(Context context, int exceptionType) {
	}

	public static void setSendLogStrategy(Context context,
			SendStrategyEnum strategy, int timeInterval, boolean onlyWifi) {
	}

	public static void setDebugOn(boolean debugOn) {
	}
}
