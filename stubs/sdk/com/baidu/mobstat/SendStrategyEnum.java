package com.baidu.mobstat;

/**
 * Stand-in for the Baidu Mobstat analytics SDK (not served by any registry): when logs are sent.
 */
public enum SendStrategyEnum {
	APP_START
}
