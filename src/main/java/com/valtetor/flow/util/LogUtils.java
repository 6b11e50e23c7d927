package com.valtetor.flow.util;

import android.util.Log;

/**
 * 日志工具类
 * @category 日志工具类
 *
 */
public class LogUtils {
	private static final String TAG = "flow";

	/**
	 * 调试日志
	 * @param msg 日志内容
	 */
	public static void log(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	/**
	 * 带标签的日志
	 * @param tag 标签
	 * @param msg 日志内容
	 * @param write 调用处总是true
	 */
	public static void write2(String tag, String msg, boolean write) {
		Log.i(tag, String.valueOf(msg));
	}
}
