/*
 * Checks a remote version descriptor on a worker thread and reports the result on the thread that
 * built the helper, through a listener and an update dialog. runUpdate starts a thread that
 * executes run(). run() fetches and parses the descriptor, compares its version with the installed
 * versionCode, and posts a Message whose what is one of the result codes. UpdateHandler dispatches
 * on that code. The info field is shared: the worker writes it and the dialog buttons later read
 * the download URL from it.
 */
package com.valtetor.flow.update;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.valtetor.flow.SplashActivity;
import com.valtetor.flow.download.AppDownloader;
import com.valtetor.flow.download.DownManager;
import com.valtetor.flow.pojo.UpdataInfo;
import com.valtetor.flow.util.Network;
import com.valtetor.flow.util.PhoneState;
import com.valtetor.flow.util.SDcardUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateHelper implements Runnable{
	/**
	 * Descriptor location fetched in run() and parsed by DownManager.getUpdataInfo into info.
	 */
	private String serverVersionUrl="http://203.0.113.10/ynjk/version/yn_update.xml";
	
	/**
	 * Result codes used both as Message.what and as the onUpdateReturned argument; NO_SDCARD is
	 * reported only from the optional dialog's confirm button, never from run().
	 */
	public static int NETWORK_ERROR = 0;//获取服务器版本信息失败
	
	public static int NO_UPDATE = 1;//服务器版本没升级，不用更新
	
	public static int NEW_UPDATE = 2;//有更新
	
	public static int NEW_UPDATE_MUST = 3;//强制升级
	
	public static int NO_SDCARD =4;
	
	private Context context;
	
	private Thread thread;
	
	private UpdateListener listener;
	
	private UpdateHandler handler;
	
	/**
	 * Stays null when the fetch or parse fails, which makes run() post NETWORK_ERROR; otherwise
	 * the dialog click handlers read its URL.
	 */
	private UpdataInfo info;
	
	ProgressDialog progressDialog;
	
	
	public UpdateHelper(Context context) {
		super();
		this.context = context;
		// A no-argument Handler binds to the current thread's Looper, so the helper must be built
		// on a thread that has one; the UI thread is needed because handleMessage shows dialogs.
		handler = new UpdateHandler();
	}

	public void setUpdateListener(UpdateListener listener){
		this.listener = listener;
	}
	
	public void runUpdate(){
		// Each call starts a fresh thread and overwrites the previous reference.
		thread = new Thread(this); 
		thread.start();
	}
	
	@Override
	public void run() {
		// Without network, or when the IMSI stays null, run() returns without posting anything, so
		// the listener gets no callback at all.
		boolean flag = Network.checkNetworkAvailable(context);
		if(flag){
			
			String mIMSI = PhoneState.getIMSI(context);
			// Reads the IMSI a second time if the first read is empty; only a null result stops
			// the check, while an empty string lets it continue.
			if(TextUtils.isEmpty(mIMSI)){
				mIMSI = PhoneState.getIMSI(context);
			}
			if(mIMSI != null){	
				int versionCode = 0;
				try {
					// If the package lookup fails, versionCode stays 0, so any server version
					// above 0 counts as newer.
					versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				//获取服务器版本信息
				String path = serverVersionUrl;
				HttpURLConnection conn = null;
				try {
					URL url = new URL(path);
					conn = (HttpURLConnection)url.openConnection();
					// The connect step gives up after 2000 ms; any exception here leaves info
					// null.
					conn.setConnectTimeout(2000);
					InputStream is = conn.getInputStream();
					info = DownManager.getUpdataInfo(is);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
				
				
				Message msg = new Message();
				if(info == null){
					msg.what = NETWORK_ERROR;
					handler.sendMessage(msg);
				}else if (info.getVersion()>versionCode) {
					if(info.getMust().equals("00")){
						msg.what = NEW_UPDATE_MUST;
					}else{
						msg.what = NEW_UPDATE;
					}
					// The handler reads only "feature" from this bundle and takes the download URL
					// from info instead.
					Bundle data = new Bundle();
					data.putString("feature", info.getDescription());
					data.putString("url", info.getUrl());
					msg.setData(data);
					handler.sendMessage(msg);
				}else{
					msg.what = NO_UPDATE;
					handler.sendMessage(msg);
				}
			}
		}
	}

	class UpdateHandler extends Handler{
		private String feature;
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			
			// The listener is told the code before any dialog is shown.
			if(msg.what == NETWORK_ERROR){
				if(listener != null)listener.onUpdateReturned(NETWORK_ERROR);
			}else if (msg.what == NO_UPDATE) {
				if(listener != null)listener.onUpdateReturned(NO_UPDATE);
			}else if (msg.what == NEW_UPDATE) {
				if(listener != null)listener.onUpdateReturned(NEW_UPDATE);
				feature = msg.getData().getString("feature");
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				// The dialog is not cancelable, so it closes only through one of its two buttons.
				builder.setTitle("有新的版本")
				.setMessage(feature)
				.setCancelable(false)
				.setPositiveButton("现在更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						SplashActivity.isExsit = true;
						// Starts the download only when the SD card is available; otherwise the
						// listener gets NO_SDCARD and nothing is downloaded.
						if(SDcardUtil.isSDCardAvailable()){
							AppDownloader appDownloader = new AppDownloader(context, null, info.getUrl(), "com.valtetor.flow", "微流量", 2);
							appDownloader.start();
							if(listener != null){
								listener.onUpdateConfirm();
							}
						}else {
							if(listener != null){
								listener.onUpdateReturned(NO_SDCARD);
							}
						}
					}
				})
				.setNegativeButton("下次再说",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if(listener != null){
							listener.onUpdateCanceled();
						}
					}
				});
				AlertDialog alert = builder.create();
				alert.show();

			}else if (msg.what == NEW_UPDATE_MUST) {
				// The forced dialog has a single button and cannot be cancelled. Its
				// onUpdateConfirm fires before the download starts, and it skips the SD card check
				// that the optional path makes.
				if(listener != null)listener.onUpdateReturned(NEW_UPDATE_MUST);
				feature = msg.getData().getString("feature");
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("有新的版本")
				.setMessage(feature)
				.setCancelable(false)
				.setPositiveButton("更新",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								SplashActivity.isExsit = true;
								if(listener != null){
									listener.onUpdateConfirm();
								}
								AppDownloader appDownloader = new AppDownloader(context, null, info.getUrl(), "com.valtetor.flow", "微流量", 2);
								appDownloader.start();
								dialog.cancel();
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			}
		}
	}

}
