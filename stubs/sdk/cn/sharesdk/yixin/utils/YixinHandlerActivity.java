package cn.sharesdk.yixin.utils;

import android.app.Activity;

/**
 * Stand-in for ShareSDK's Yixin callback screen (a share service, not served by any registry,
 * not rebuilt): an Activity whose subclass may handle a message from Yixin; none arrives.
 */
public class YixinHandlerActivity extends Activity {

	public void onReceiveMessageFromYX(YXMessage message) {
	}
}
