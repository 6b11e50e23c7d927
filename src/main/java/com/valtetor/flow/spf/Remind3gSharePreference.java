/*
 * Keeps notification and reminder settings in the private preferences file "REMIND_3G": a usage
 * threshold and its type, a click URL, on/off flags, and per-name booleans and ints whose keys
 * callers supply. Each method reopens the file by name and setters commit synchronously. Most
 * boolean flags default to true, so a reminder counts as on until false is stored.
 */
package com.valtetor.flow.spf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class Remind3gSharePreference {
	/**
	 * Public, so other classes can open the same file by this name; changing it orphans every
	 * stored value.
	 */
	public static final String REMIND_3G = "REMIND_3G";
	private Context context = null;

	public Remind3gSharePreference(Context context) {
		this.context = context;
	}
	
	public int getRemind_3g() {
		SharedPreferences sf = context.getSharedPreferences(REMIND_3G,
				Context.MODE_PRIVATE);
		// Returns 80 until setRemind_3g stores a value.
		return sf.getInt("remind_3g", 80);
	}
	public void setClickRemind(String name,boolean is) {
		SharedPreferences sf = context.getSharedPreferences(REMIND_3G,
				Context.MODE_PRIVATE);
		Editor editor = sf.edit();
		 // The name is the key itself, in the same key space as setTimeRemind and
		 // setNotifactionId; callers must keep names distinct across the boolean and int setters,
		 // because reading a key as the wrong type throws ClassCastException.
		 editor.putBoolean(name, is);
		editor.commit();
	}
	public boolean getClickRemind(String name) {
		SharedPreferences sf = context.getSharedPreferences(REMIND_3G,
				Context.MODE_PRIVATE);
		return sf.getBoolean(name, true);
	}
	
	public void setClickURl(String url) {
		SharedPreferences sf = context.getSharedPreferences(REMIND_3G,
				Context.MODE_PRIVATE);
		Editor editor = sf.edit();
		 editor.putString("c_url", url);
		editor.commit();
	}
	public String getClickUrl() {
		SharedPreferences sf = context.getSharedPreferences(REMIND_3G,
				Context.MODE_PRIVATE);
		return sf.getString("c_url", "");
	}
	
	
	public void setNotifactionId(String name ,int state) {
		
		SharedPreferences sf = context.getSharedPreferences(REMIND_3G,
				Context.MODE_PRIVATE);
		Editor editor = sf.edit();
		editor.putInt(name, state);
		editor.commit();
	}
	public int getNotifactionId(String name) {
		SharedPreferences sf = context.getSharedPreferences(REMIND_3G,
				Context.MODE_PRIVATE);
		// Returns 0 for a name that has never been stored.
		return sf.getInt(name,0);
	}
	public void setClickTimeRemind(boolean is) {
		SharedPreferences sf = context.getSharedPreferences(REMIND_3G,
				Context.MODE_PRIVATE);
		Editor editor = sf.edit();
		editor.putBoolean("click_time_remind", is);
		editor.commit();
	}
	
	
	public boolean getHomeLoad() {
		SharedPreferences sf = context.getSharedPreferences(REMIND_3G,
				Context.MODE_PRIVATE);
		// The only flag in this file that starts out false.
		return sf.getBoolean("home_load", false);
	}
	
	public void setHomeLoad(boolean is) {
		SharedPreferences sf = context.getSharedPreferences(REMIND_3G,
				Context.MODE_PRIVATE);
		Editor editor = sf.edit();
		editor.putBoolean("home_load", is);
		editor.commit();
	}
	public boolean getClickTimeRemind() {
		SharedPreferences sf = context.getSharedPreferences(REMIND_3G,
				Context.MODE_PRIVATE);
		return sf.getBoolean("click_time_remind", true);
	}
	//标记为已提醒（存 false）
	public void setTimeRemind(String name) {
		SharedPreferences sf = context.getSharedPreferences(REMIND_3G,
				Context.MODE_PRIVATE);
		Editor editor = sf.edit();
		// Only false is written, so a name reads true from getTimeRemind until this runs.
		// getClickRemind reads the same keys with the same default, and setClickRemind with the
		// same name is the only method here that can set it back to true.
		editor.putBoolean(name, false);
		editor.commit();
	}
	public boolean getTimeRemind(String name) {
		SharedPreferences sf = context.getSharedPreferences(REMIND_3G,
				Context.MODE_PRIVATE);
		return sf.getBoolean(name, true);
	}
	public void setRemind_3g(int remind_3g) {
		SharedPreferences sf = context.getSharedPreferences(REMIND_3G,
				Context.MODE_PRIVATE);
		Editor editor = sf.edit();
		editor.putInt("remind_3g", remind_3g);
		editor.commit();
	}

	public int getRemind_3g_type() {
		SharedPreferences sf = context.getSharedPreferences(REMIND_3G,
				Context.MODE_PRIVATE);
		// Defaults to 1 when no type has been stored.
		return sf.getInt("remind_3g_type", 1);
	}
	public void setRemind_3g_type(int remind_3g) {
		SharedPreferences sf = context.getSharedPreferences(REMIND_3G,
				Context.MODE_PRIVATE);
		Editor editor = sf.edit();
		editor.putInt("remind_3g_type", remind_3g);
		editor.commit();
	}
	
	public void setOpenMainNotification(boolean is){
		SharedPreferences sf = context.getSharedPreferences(REMIND_3G,
				Context.MODE_PRIVATE);
		Editor editor = sf.edit();
		editor.putBoolean("OpenMainNotification", is);
		editor.commit();
	}
	
	public boolean getOpenMainNotification() {
		SharedPreferences sf = context.getSharedPreferences(REMIND_3G,
				Context.MODE_PRIVATE);
		return sf.getBoolean("OpenMainNotification", true);
	}
	
	
}
