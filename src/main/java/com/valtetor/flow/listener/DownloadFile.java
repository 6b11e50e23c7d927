/*
 * One resumable download. startDownloadFileByUrl posts onStart to the main looper and runs
 * download on a new thread, and every callback is posted back to the main thread. If the file
 * already has bytes, a Range request asks for the rest from its current length; a 206 reply is
 * appended, while a 200 reply rewrites the file from the start. stopDownload sets a volatile flag
 * that the copy loop checks, after which success is not posted and IO errors are not reported.
 */
package com.valtetor.flow.listener;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 一个可断点续传的文件下载：已有部分文件时从其末尾继续（Range请求），
 * 在后台线程下载，进度和结果在主线程回调
 */
public class DownloadFile {
	private volatile boolean stop = false;
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * 开始下载url到path
	 * 
	 * @return 本下载，用于stopDownload
	 */
	public DownloadFile startDownloadFileByUrl(final String url,
			final String path, final AjaxCallBack<File> callBack) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				download(url, new File(path), callBack);
			}
		}).start();
		return this;
	}

	/**
	 * 停止下载，已下载的部分保留
	 */
	public void stopDownload() {
		stop = true;
	}

	private void download(String url, final File file,
			final AjaxCallBack<File> callBack) {
		HttpURLConnection conn = null;
		try {
			long start = file.length();
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (start > 0) {
				conn.setRequestProperty("Range", "bytes=" + start + "-");
			}
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK
					&& code != HttpURLConnection.HTTP_PARTIAL) {
				// 416：文件已完整下载
				failure(callBack, null, code, "HTTP " + code + " "
						+ conn.getResponseMessage());
				return;
			}
			boolean append = code == HttpURLConnection.HTTP_PARTIAL;
			long current = append ? start : 0;
			long length = conn.getContentLength();
			// Example: 3000 bytes on disk and a 206 reply with Content-Length 7000 give current
			// 3000 and total 10000. An unknown length of -1 makes total -1, which turns off the
			// once-a-second progress reports.
			long total = length < 0 ? -1 : current + length;
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file, append);
			try {
				byte[] buf = new byte[8192];
				long last = 0;
				int n;
				while (!stop && (n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					current += n;
					// 每秒报告一次进度（CallBackFuc据此计算速度）
					if (total > 0 && System.currentTimeMillis() - last >= 1000) {
						last = System.currentTimeMillis();
						loading(callBack, total, current);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			if (stop) {
				return;
			}
			// The final report passes current as both count and current to show completion; when
			// the length was unknown, this is the only onLoading call.
			if (current > 0) {
				loading(callBack, current, current);
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					callBack.onSuccess(file);
				}
			});
		} catch (IOException e) {
			if (!stop) {
				failure(callBack, e, 0, e.toString());
			}
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void loading(final AjaxCallBack<File> callBack, final long count,
			final long current) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onLoading(count, current);
			}
		});
	}

	private void failure(final AjaxCallBack<File> callBack, final Throwable t,
			final int code, final String msg) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(t, code, msg);
			}
		});
	}
}
