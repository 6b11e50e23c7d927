package cn.sharesdk.onekeyshare;

import java.io.File;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Stand-in for ShareSDK's one-key share (a share service, not served by any registry, not
 * rebuilt): show() opens Android's share chooser (ACTION_SEND) with the title, the text and its
 * link, and the image file when an image path is set.
 */
public class OnekeyShare {
	private String title;
	private String titleUrl;
	private String text;
	private String imagePath;
	private boolean silent;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public void show(Context context) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		String body = text == null ? "" : text;
		if (!TextUtils.isEmpty(titleUrl)) {
			body = body.length() == 0 ? titleUrl : body + "\n" + titleUrl;
		}
		send.putExtra(Intent.EXTRA_TEXT, body);
		if (!TextUtils.isEmpty(imagePath)) {
			send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
			send.setType("image/*");
		} else {
			send.setType("text/plain");
		}
		Intent chooser = Intent.createChooser(send, title);
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}
}
