/*
 * Persists two app-level boolean flags in the private preferences file "client", kept apart from
 * the account and reminder files. Every call reopens the file by name, setters write with a
 * synchronous commit, and both getters report false until their setter has run.
 */
package com.valtetor.flow.spf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class ClientSharePreference {
	private static final String CLIENT = "client";
	private Context context = null;

	public ClientSharePreference(Context context) {
		this.context = context;
	}
	
	public void setNav(boolean is) {
		SharedPreferences sf = context.getSharedPreferences(CLIENT,
				Context.MODE_PRIVATE);
		Editor editor = sf.edit();
		// The key "isnav2.7" is part of the stored data; changing it makes getNav read false
		// again.
		editor.putBoolean("isnav2.7", is);
		editor.commit();
	}
	
	public boolean getNav() {
		SharedPreferences sf = context.getSharedPreferences(CLIENT,
				Context.MODE_PRIVATE);
		return sf.getBoolean("isnav2.7", false);
	}
	
	public void setShortCut(boolean is) {
		SharedPreferences sf = context.getSharedPreferences(CLIENT,
				Context.MODE_PRIVATE);
		Editor editor = sf.edit();
		editor.putBoolean("ShortCut", is);
		editor.commit();
	}
	
	public boolean getShortCut() {
		SharedPreferences sf = context.getSharedPreferences(CLIENT,
				Context.MODE_PRIVATE);
		return sf.getBoolean("ShortCut", false);
	}
	
	
}
