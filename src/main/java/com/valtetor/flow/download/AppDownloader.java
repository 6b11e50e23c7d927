/*
 * Downloads one APK over HTTP on its own worker thread into the external storage root, naming it
 * after the package, while a modal progress dialog shows the percentage. run() reads the stream
 * and posts messages to the inner handler: what 1 carries a percent, and what 2 marks the end,
 * after which the handler either installs the file or shows a failure toast. The volatile status
 * field is shared between the callers and the worker, and pause() and resume() use it to steer the
 * read loop. The constructor shows the dialog, and start() launches the download.
 */
package com.valtetor.flow.download;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.valtetor.flow.util.UIController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class AppDownloader implements Runnable {
	private Thread thread;
	private String url;
	/**
	 * Holds one of the four constants below and is written both by callers and by the worker
	 * thread.
	 */
	private volatile int status;
	public final static int NOT_STARTED = 0;
	public final static int RUNNING = 1;
	public final static int PAUSE = 2;
	public final static int SUCCESS = 3;
	private String path;
	private Context context;
	private int appSize;
	private long hasRead;
	private DownloadHandler handler = null;
	private String appName;
	public static HashMap<String, AppDownloader> pool = new HashMap<String, AppDownloader>();

	/**
	 * Builds the target path, the handler and the dialog, and shows the dialog at once; nothing is
	 * fetched until start() is called. The position argument offsets the notification id that is
	 * used when the download is closed.
	 */
	public AppDownloader(final Context context, View view, String u,
			String pkgname, String appname, int position) {
		this.url = u;
		this.context = context;
		this.appName = appname;
		thread = new Thread(this);
		this.path = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath(), pkgname + ".apk").getAbsolutePath();
		handler = new DownloadHandler(path, position, view, appname);
		UIController.alertByToast(context, "开始下载");
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("正在下载更新");
		progressDialog.setTitle("提示");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setProgress(0);
		progressDialog.setMax(100);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancelling ends the whole process, not just this download.
						System.exit(0);
					}
				});
		progressDialog.show();

	}

	/**
	 * A Thread can only be started once, so a second call throws IllegalThreadStateException.
	 */
	public void start() {
		thread.start();
		this.status = RUNNING;
		this.setStatus(status);
	}

	public void pause() {
		this.status = PAUSE;
		this.setStatus(status);
	}

	public void resume() {
		this.status = RUNNING;
		this.setStatus(status);
	}

	/**
	 * Interruption ends the read loop at its next check or breaks a pause sleep, and the handler
	 * still receives the finishing what 2 message.
	 */
	public void destroy() {
		thread.interrupt();
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	class DownloadHandler extends Handler {
		private NotificationManager nm;
		private boolean success = true;
		private String path;
		private int position;
		private String appname;

		public DownloadHandler(String path, int position, View view,
				String appname) {
			this.path = path;
			this.position = position;
			this.appname = appname;
			nm = (NotificationManager) context
					.getSystemService(android.content.Context.NOTIFICATION_SERVICE);

		}

		@Override
		public void handleMessage(Message msg) {
			// From 98 percent on, the dialog is dismissed before the final message arrives.
			if (msg.what == 1) {
				int percent = msg.getData().getInt("percent");
				progressDialog.setProgress(percent);
				if (percent >= 98) {
					progressDialog.dismiss();
				}
			}
			// The worker sends what 2 once, either after the loop or after an exception, and
			// success stays true unless the worker called setFailed first, so this flag picks
			// install or error toast.
			if (msg.what == 2) {
				progressDialog.dismiss();
				if (success) {
					progressDialog.setProgress(100);
					UIController.closedownload(context, nm, position + 100);
					UIController.installApk(context, path);
				} else {
					UIController.closedownload(context, nm, position + 100);
					UIController.alertByToast(context, "网络出现异常，下载失败。");
				}
			}
			super.handleMessage(msg);
		}

		public void setFailed() {
			success = false;

		}
	}

	public ProgressDialog progressDialog = null;

	@Override
	public void run() {
		Log.e("AppDown", "start connecting");
		try {

			URL downUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) downUrl
					.openConnection();
			appSize = conn.getContentLength();

			InputStream inputStream = conn.getInputStream();
			@SuppressWarnings("resource")
			OutputStream os = new FileOutputStream(path);
			byte[] buffer = new byte[200 * 1024];
			int len = 0;
			int countdl = 0;
			int countpause = 0;
			hasRead = 0;
			while (!Thread.currentThread().isInterrupted()) {
				
				if (getStatus() == RUNNING) {
					len = inputStream.read(buffer);
					if (len != -1) {
						os.write(buffer, 0, len);
						hasRead += len;
						// 发送消息给UI主线程，更新进度
						int percent = (int) (hasRead * 100L / appSize);
						// The product is computed as a long so hasRead*100 cannot overflow int;
						// for example, 307200 of 1228800 bytes gives 25. The cap covers more bytes
						// arriving than the reported length.
						if (percent >= 100) {
							percent = 100;
						}
						Message message = new Message();
						Bundle bundle = new Bundle();
						bundle.putInt("percent", percent);
						message.setData(bundle);
						message.what = 1;
						// Only every hundredth read is reported (reads 0, 100, 200, ...), so the
						// first chunk always posts a message.
						if (countdl % 100 == 0)
							handler.sendMessage(message);
						countdl++;
					} else {
						System.out
								.println("appname=" + getappName() + "complete="
										+ getStatus());
						// End of stream counts as success only when at least the reported length
						// was read; a shorter stream leaves status RUNNING, and the check after
						// the loop marks it failed.
						if(hasRead>=appSize)
						{
						status = SUCCESS;
						this.setStatus(status);
						}
						break;
					}

				} else
				{
					try {
						System.out.println("appname="+getappName()+"status="+getStatus());
						countpause++;
						// Each paused pass sleeps 500 ms, and the counter is never reset, so after
						// 200 passes (about 100 seconds summed over all pauses) the download is
						// given up as failed.
						if (countpause <=  200) {
							Thread.sleep(500);
						} else {
							status = NOT_STARTED;
							this.setStatus(status);
							handler.setFailed();
							break;
						}
					} catch (InterruptedException e) {
						
						e.printStackTrace();
						// Restoring the interrupt flag makes the while condition false, so the
						// loop ends.
						Thread.currentThread().interrupt();
					}
				}

			}
			// Any exit other than a complete stream, including interruption, is reported as
			// failure.
			if (status != SUCCESS) {
				handler.setFailed();
			}
			inputStream.close();
			os.close();
			Message m = new Message();
			m.what = 2;
			handler.sendMessage(m);
		} catch (MalformedURLException e) {
			// Exceptions report failure through the same what 2 message, so the dialog still
			// closes and the toast is shown.
			e.printStackTrace();
			status = NOT_STARTED;
			this.setStatus(status);

			System.out.println("appname=" + getappName() + "status="
					+ getStatus());
			handler.setFailed();
			Message m2 = new Message();
			m2.what = 2;
			handler.sendMessage(m2);

		} catch (IOException e) {

			e.printStackTrace();
			status = NOT_STARTED;
			this.setStatus(status);

			System.out.println("appname=" + getappName() + "status="
					+ getStatus());
			handler.setFailed();
			Message m3 = new Message();
			m3.what = 2;
			handler.sendMessage(m3);
		}
	}

	public String getappName() {
		return this.appName;
	}

}
