package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for the JPush client SDK (a push service, not served by any registry): holds the
 * notification layout it is given; the stand-in receives no pushes to show with it.
 */
public class CustomPushNotificationBuilder {
	private final Context context;
	private final int layoutId;
	private final int iconViewId;
	private final int titleViewId;
	private final int textViewId;
	public int layoutIconDrawable;
	public String developerArg0;

	public CustomPushNotificationBuilder(Context context, int layoutId,
			int iconViewId, int titleViewId, int textViewId) {
		this.context = context;
		this.layoutId = layoutId;
		this.iconViewId = iconViewId;
		this.titleViewId = titleViewId;
		this.textViewId = textViewId;
	}
}
