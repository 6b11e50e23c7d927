/*
 * Process-wide singleton, created eagerly, that keeps a list of added activities. has reports
 * whether any of them is not finishing, and close finishes every one and empties the list. Adding
 * the same activity twice keeps two entries, and close then finishes it twice.
 */
package com.valtetor.flow.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开的Activity的管理类（首页注册自己）
 * @category Activity管理类
 *
 */
public class ActivityManager {
	private static ActivityManager instance = new ActivityManager();

	private List<Activity> activities = new ArrayList<Activity>();

	private ActivityManager() {
	}

	public static ActivityManager getInstance() {
		return instance;
	}

	public void add(Activity activity) {
		activities.add(activity);
	}

	/**
	 * @return 有注册过且未关闭的Activity则返回true
	 */
	public boolean has() {
		for (Activity activity : activities) {
			if (!activity.isFinishing()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 关闭所有注册过的Activity
	 */
	public void close() {
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();
	}
}
