/*
 * Splash screen that routes onward once PhoneTask has answered about the phone number and no
 * update dialog is pending. PhoneTask posts 1 or 2, which set result and schedule message 4 two
 * seconds later; message 4 and an update cancel both call go, which does nothing until result is
 * set and no update is pending or accepted. Meanwhile loadPic refreshes the cached splash images
 * on a background thread and posts 3, so showPic can show the new image.
 */
package com.valtetor.flow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.valtetor.flow.db.ImageBase;
import com.valtetor.flow.net.WelcomeDao;
import com.valtetor.flow.pojo.PicV;
import com.valtetor.flow.spf.ClientSharePreference;
import com.valtetor.flow.spf.OwnSharePreference;
import com.valtetor.flow.task.PhoneTask;
import com.valtetor.flow.update.UpdateHelper;
import com.valtetor.flow.update.UpdateListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * 闪屏页
 */
public class SplashActivity extends Activity {
	/**
	 * UpdateHelper sets it when the user accepts an update; the splash then stays and routes
	 * nowhere.
	 */
	public static boolean isExsit = false;
	private Context context;
	private ImageView iv_splash;
	private OwnSharePreference osp;
	private ImageBase imageBase;
	/** "success" or "fail" once PhoneTask has answered. */
	private String result = "";
	/** True while an update dialog waits for the user. */
	private boolean isUpdate = false;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 手机号获取成功
				result = "success";
				handler.sendEmptyMessageDelayed(4, 2000);
				break;
			case 2:// 手机号获取失败
				result = "fail";
				handler.sendEmptyMessageDelayed(4, 2000);
				break;
			case 3:// 闪屏图已下载
				showPic();
				break;
			case 4:
				go();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		context = this;
		isExsit = false;
		osp = new OwnSharePreference(context);
		imageBase = new ImageBase(context);
		iv_splash = (ImageView) findViewById(R.id.iv_splash);
		showPic();
		loadPic();

		UpdateHelper helper = new UpdateHelper(context);
		helper.setUpdateListener(new UpdateListener() {
			@Override
			public void onUpdateReturned(int code) {
				// Any code other than the two new-update ones leaves isUpdate false; this callback
				// never calls go itself.
				isUpdate = code == UpdateHelper.NEW_UPDATE
						|| code == UpdateHelper.NEW_UPDATE_MUST;
			}

			@Override
			public void onUpdateConfirm() {
			}

			@Override
			public void onUpdateCanceled() {
				isUpdate = false;
				go();
			}
		});
		helper.runUpdate();

		new PhoneTask(context, handler).execute();
	}

	/**
	 * 首次运行本版本进入引导页，以后按是否已有本机号码进入首页或登录页
	 */
	private void go() {
		// Both message 4 and onUpdateCanceled call this; the isFinishing check keeps a later call
		// from starting a second screen once finish has run.
		if (TextUtils.isEmpty(result) || isUpdate || isExsit || isFinishing()) {
			return;
		}
		ClientSharePreference csp = new ClientSharePreference(context);
		Intent intent;
		// The guide screen appears only on the first run: the flag is saved before starting it,
		// and result is passed on in the intent.
		if (!csp.getNav()) {
			csp.setNav(true);
			intent = new Intent(context, NavgActivity.class);
			intent.putExtra("result", result);
		} else if ("success".equals(result)) {
			intent = new Intent(context, NewHomeActivity.class);
		} else {
			intent = new Intent(context, LoginActivity.class);
		}
		startActivity(intent);
		finish();
	}

	/**
	 * 显示已下载的闪屏图，没有时保留默认图
	 */
	private void showPic() {
		// Uses the first record that has a path whose file decodes to a bitmap; records without a
		// path, or whose file fails to decode, are skipped.
		for (PicV picV : imageBase.getList()) {
			if (!TextUtils.isEmpty(picV.path)) {
				Bitmap bitmap = BitmapFactory.decodeFile(picV.path);
				if (bitmap != null) {
					iv_splash.setImageBitmap(bitmap);
					break;
				}
			}
		}
	}

	/**
	 * 服务器的闪屏图版本比本地新时换成新图，再下载尚未下载的图
	 */
	private void loadPic() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<PicV> picVs = new WelcomeDao().getPicvs();
				// Only the first entry's version is compared. Example: a stored version of 3 and a
				// server first entry of version 4 clears the table, inserts the whole server list
				// and saves 4; a server version of 3 or lower changes nothing.
				if (picVs.size() > 0 && picVs.get(0).version > osp.getPicVersion()) {
					imageBase.clear();
					imageBase.insertPic(picVs);
					osp.setPicVersion(picVs.get(0).version);
				}
				PicV picV;
				// Downloads pending records one at a time and stops at the first failed download;
				// updatePic stores the path that down set on the record.
				while ((picV = imageBase.getPicV()) != null && down(picV)) {
					imageBase.updatePic(picV);
				}
				handler.sendEmptyMessage(3);
			}
		}).start();
	}

	/**
	 * 下载图片到本地，成功时记下存储路径
	 */
	private boolean down(PicV picV) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(picV.url).openConnection();
			conn.setConnectTimeout(5000);
			InputStream is = conn.getInputStream();
			// The file name joins the version with the absolute value of the URL hash, so the same
			// URL under a new version is saved to a new file.
			File file = new File(getFilesDir(), "splash" + picV.version + "_" + Math.abs(picV.url.hashCode()));
			FileOutputStream fos = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			int len;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
			}
			fos.close();
			is.close();
			// path is set only after the whole body has been written; any exception returns false
			// and leaves path unchanged.
			picV.path = file.getAbsolutePath();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
