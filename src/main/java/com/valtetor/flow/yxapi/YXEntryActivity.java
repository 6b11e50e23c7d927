/*
 * Extends ShareSDK's Yixin handler activity, overriding its incoming-message callback with an
 * empty body, so received messages produce no action.
 */
package com.valtetor.flow.yxapi;

import cn.sharesdk.yixin.utils.YXMessage;
import cn.sharesdk.yixin.utils.YixinHandlerActivity;

public class YXEntryActivity extends YixinHandlerActivity {
	
	@Override
	public void onReceiveMessageFromYX(YXMessage message) {
		// Messages from Yixin are ignored
	}

}
