/*
 * Reacts to inbox changes by reading only the newest message and skipping it unless its date is
 * later than the last one handled. From a sender ending in 10001 it sends message 101 when the
 * body contains Y, and 102 with the body otherwise; from any other sender it sends 10 with the
 * first six-digit code found.
 */
package com.valtetor.flow.observer;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 短信监听：读取收件箱最新一条短信，识别验证码（10）或10001的订购回复（101要求回复Y，102其他结果）
 */
public class SmsObserver extends ContentObserver {
	/**
	 * Matches exactly six digits with no digit on either side: in "码123456，" it finds 123456,
	 * while "1234567" gives no match.
	 */
	private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{6}(?!\\d)");

	private Handler handler;
	private Context context;
	/**
	 * 只处理晚于此时间（毫秒）收到的短信
	 */
	private long since = System.currentTimeMillis();

	public SmsObserver(Handler handler, Context context) {
		super(handler);
		this.handler = handler;
		this.context = context;
	}

	@Override
	public void onChange(boolean selfChange) {
		Cursor cursor = context.getContentResolver().query(
				Uri.parse("content://sms/inbox"),
				new String[] { "date", "address", "body" }, null, null,
				"date desc");
		if (cursor == null) {
			return;
		}
		try {
			// 同一条短信只处理一次（回复Y等操作也会触发onChange）
			if (!cursor.moveToFirst() || cursor.getLong(0) <= since) {
				return;
			}
			since = cursor.getLong(0);
			String address = cursor.getString(1);
			String body = cursor.getString(2);
			if (body == null) {
				return;
			}
			if (address != null && address.endsWith("10001")) {
				if (body.contains("Y")) {
					handler.sendEmptyMessage(101);
				} else {
					handler.obtainMessage(102, body).sendToTarget();
				}
			} else {
				Matcher m = CODE.matcher(body);
				if (m.find()) {
					handler.obtainMessage(10, m.group()).sendToTarget();
				}
			}
		} finally {
			cursor.close();
		}
	}
}
