package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for the JPush client SDK (a push service, not served by any registry, not rebuilt):
 * nothing is registered or received; setAlias answers success for the alias it is given.
 */
public class JPushInterface {

	public static void init(Context context) {
	}

	public static void setAlias(Context context, String alias,
			TagAliasCallback callback) {
		callback.gotResult(0, alias, null);
	}

	public static void setPushNotificationBuilder(int builderId,
			CustomPushNotificationBuilder builder) {
	}
}
