package com.valtetor.flow.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;

/**
 * 已安装应用的工具类
 * @category 已安装应用的工具类
 *
 */
public class ApkUtil {
	/**
	 * @param packageName 包名
	 * @return 已安装则返回true
	 */
	public static boolean checkBrowser(String packageName, Context context) {
		return getVersion(context, packageName) != -1;
	}

	/**
	 * @param packageName 包名
	 * @return 已安装应用的versionCode，未安装为-1
	 */
	public static int getVersion(Context context, String packageName) {
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (NameNotFoundException e) {
			return -1;
		}
	}

	/**
	 * 打开已安装的应用
	 * @param packageName 包名
	 */
	public static void openFile(String packageName, Activity activity) {
		UIController.launchPkg(activity, packageName);
	}
}
