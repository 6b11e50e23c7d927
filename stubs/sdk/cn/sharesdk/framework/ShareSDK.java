package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for the ShareSDK framework (a share service, not served by any registry, not
 * rebuilt): there is nothing to set up; OnekeyShare hands sharing to Android's chooser.
 */
public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
