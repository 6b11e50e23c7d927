/*
 * Data holder for one running process: pid, package name, icon, whether it is a system app, label
 * and private memory size, each filled through its own setter; fields start at null, zero or
 * false.
 */
package com.valtetor.flow.util;

import android.graphics.drawable.Drawable;

/**
 * 正在运行的进程信息
 */
public class TaskInfo {
	private int pid;
	private String packName;
	private Drawable icon;
	private boolean systemApp;
	private String appName;
	private int memorySize;// 私有内存，kB

	public void setPid(int pid) {
		this.pid = pid;
	}

	public void setPackName(String packName) {
		this.packName = packName;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public void setSystemApp(boolean systemApp) {
		this.systemApp = systemApp;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setMemorySize(int memorySize) {
		this.memorySize = memorySize;
	}
}
