/*
 * Downloads one URL into a save directory over a single HTTP connection, naming the file after the
 * last segment of the URL path. The constructor sends a HEAD request only to read the content
 * length, so getFileSize is known before download runs. download then opens a fresh GET
 * connection, copies the body in 8192-byte chunks and reports the running byte total after each
 * chunk.
 */
package com.erp.duandianxc;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载器：把url下载到保存目录，文件名取url的最后一段（一个连接下载）
 */
public class DownThreadManager {
	private URL url;
	private File saveDir;
	private String fileName;
	private int fileSize;

	/**
	 * 连接服务器取得文件大小
	 */
	public DownThreadManager(Context context, String downloadUrl, File saveDir,
			int threadNum) throws Exception {
		this.url = new URL(downloadUrl);
		this.saveDir = saveDir;
		this.fileName = new File(url.getPath()).getName();
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		try {
			conn.setRequestMethod("HEAD");
			// getContentLength returns -1 when the server sends no length, so fileSize can be -1.
			fileSize = conn.getContentLength();
		} finally {
			conn.disconnect();
		}
	}

	public int getFileSize() {
		return fileSize;
	}

	public String getFileName() {
		return fileName;
	}

	/**
	 * 下载文件（阻塞），每收到数据报告已下载的总字节数
	 */
	public void download(DownloadProgressListener listener) throws Exception {
		saveDir.mkdirs();
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		InputStream in = conn.getInputStream();
		// FileOutputStream without append truncates any existing file of that name, so every
		// download starts from byte zero.
		OutputStream out = new FileOutputStream(new File(saveDir, fileName));
		try {
			byte[] buf = new byte[8192];
			int size = 0;
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				size += n;
				listener.onDownloadSize(size);
			}
		} finally {
			out.close();
			in.close();
			conn.disconnect();
		}
	}
}
