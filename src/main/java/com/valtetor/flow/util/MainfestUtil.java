/*
 * Reads this app's own package information: a string meta-data entry from the application element
 * and the version name, returning null when the package lookup throws NameNotFoundException.
 */
package com.valtetor.flow.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

/**
 * 读取清单文件信息的工具类
 * @category 读取清单文件信息的工具类
 *
 */
public class MainfestUtil {
	private Context context;

	public MainfestUtil(Context context) {
		this.context = context;
	}

	/**
	 * application节点下的meta-data
	 * @param key meta-data的name
	 * @return meta-data的value，找不到时为null
	 */
	public String getApplicationMetaData(String key) {
		try {
			// getString gives null when the key is absent or when its value is not a string, such
			// as a numeric value stored as an Integer.
			return context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA).metaData
					.getString(key);
		} catch (NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * 版本名称
	 * @return versionName，找不到时为null
	 */
	public String getVersionName() {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			return null;
		}
	}
}
