/*
 * Turns running process entries into TaskInfo records holding pid, name, icon, label, a system-app
 * flag and private dirty memory. It uses the PackageManager and ActivityManager captured in the
 * constructor. Each process name is looked up as a package. When that lookup fails, a fallback
 * record uses the process name as its label and the launcher icon, and marks the entry as a system
 * app. Records are added in the order of the input list.
 */
package com.valtetor.flow.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.Drawable;

import com.valtetor.flow.R;

import java.util.ArrayList;
import java.util.List;

public class TaskInfoProvider {
	
	private Context context;
	private PackageManager pm;
	private ActivityManager am;
	
	public TaskInfoProvider(Context context){
		this.context  = context;
		pm = context.getPackageManager();
		am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	}
	
	public List<TaskInfo> getTaskInfos(List<RunningAppProcessInfo> runningAppInfos){
		
		List<TaskInfo> taskInfos = new ArrayList<TaskInfo>();

		for(RunningAppProcessInfo info:  runningAppInfos){
			
			TaskInfo taskInfo = null;
			try {
				taskInfo = new TaskInfo();
				
				int pid = info.pid;
				taskInfo.setPid(pid);
				
				String packName =  info.processName;
				taskInfo.setPackName(packName);
				
				
				// The process name is treated as a package name; when no package has that name
				// this throws NameNotFoundException and the catch branch builds the fallback
				// record.
				ApplicationInfo appInfo = pm.getApplicationInfo(packName, 0);
				Drawable icon = appInfo.loadIcon(pm);
				taskInfo.setIcon(icon);
				
				
				// filterApp returns true for user apps, so the system flag is its inverse.
				boolean userApp = filterApp(appInfo);
				if(userApp){
					taskInfo.setSystemApp(false);
				}else{
					taskInfo.setSystemApp(true);
				}
				
				String appName = appInfo.loadLabel(pm).toString();
				taskInfo.setAppName(appName);
				
				
				// The array holds one entry per requested pid, so index 0 belongs to this process;
				// the value is its total private dirty memory in kilobytes.
				int memorySize = am.getProcessMemoryInfo(new int[]{pid})[0].getTotalPrivateDirty();
				
				taskInfo.setMemorySize(memorySize);
				
				taskInfos.add(taskInfo);
				
			} catch (NameNotFoundException e) {
				e.printStackTrace();
				
				TaskInfo fallbackInfo = new TaskInfo();
				String packName =  info.processName;
				fallbackInfo.setPackName(packName);
				
				int pid = info.pid;
				taskInfo.setPid(pid);
				fallbackInfo.setPid(pid);
				
				int memorySize = am.getProcessMemoryInfo(new int[]{pid})[0].getTotalPrivateDirty();
				fallbackInfo.setMemorySize(memorySize);
				
				fallbackInfo.setAppName(packName);
				
				Drawable drawable = context.getResources().getDrawable(R.drawable.ic_launcher);
				fallbackInfo.setIcon(drawable);
				
				fallbackInfo.setSystemApp(true);
				
				taskInfos.add(fallbackInfo);
			}
		}			
		return taskInfos;
	}
	
	/**
	 * Returns true for user apps and for system apps that have been updated; only system apps that
	 * were never updated return false.
	 */
	public boolean filterApp(ApplicationInfo info){
		if((info.flags& ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0){
			return true;
		}
		else if((info.flags& ApplicationInfo.FLAG_SYSTEM)==0){
			return true;
		}else{
			return false;
		}
	}
}
