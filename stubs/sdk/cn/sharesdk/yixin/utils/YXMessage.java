package cn.sharesdk.yixin.utils;

/**
 * Stand-in for ShareSDK's Yixin message (a share service, not served by any registry): the
 * stand-in sends none.
 */
public class YXMessage {
}
