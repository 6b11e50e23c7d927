/*
 * Static helpers for a self-update: parsing an update descriptor XML into an UpdataInfo, and
 * downloading the new APK to external storage while driving a ProgressDialog. getFileFromServer
 * calls CreateDir and then deleteFile before it writes, and it returns null when external storage
 * is not mounted.
 */
package com.valtetor.flow.download;

import android.app.ProgressDialog;
import android.os.Environment;
import android.util.Xml;

import com.valtetor.flow.pojo.UpdataInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;

public class DownManager {

	/**
	 * 更新xml里面的描述数据
	 */
	public static String[] UpdateVersionInfo = { "version", "url",
			"description", "must" };
	public static String SDcardDirectory = "llbld";
	public static String updateNewVersionFile = "llbldUpdate.apk";

	/**
	 * 用pull解析器解析服务器返回的xml文件 (xml封装了版本号)
	 */
	public static UpdataInfo getUpdataInfo(InputStream is) throws Exception {
		// Walks every parser event to the end of the document. For a start tag that matches one of
		// the four names, nextText consumes that element's text; other tags are ignored. A
		// repeated tag overwrites the earlier value, and a non-numeric version throws
		// NumberFormatException to the caller.
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, "utf-8");// 设置解析的数据源
		int type = parser.getEventType();
		UpdataInfo info = new UpdataInfo();// 实体
		while (type != XmlPullParser.END_DOCUMENT) {
			switch (type) {
			case XmlPullParser.START_TAG: {
				if (UpdateVersionInfo[0].equals(parser.getName())) {
					info.setVersion(Integer.parseInt(parser.nextText()));
				} else if (UpdateVersionInfo[1].equals(parser.getName())) {
					info.setUrl(parser.nextText());
				} else if (UpdateVersionInfo[2].equals(parser.getName())) {
					info.setDescription(parser.nextText());
				} else if (UpdateVersionInfo[3].equals(parser.getName())) {
					info.setMust(parser.nextText());
				}
				break;
			}
			}
			type = parser.next();
		}
		return info;
	}

	/**
	 * 用于从服务器下载新的apk
	 */
	@SuppressWarnings("resource")
	public static File getFileFromServer(String path, ProgressDialog pd)
			throws Exception {
		// 如果相等的话表示当前的sdcard挂载在手机上并且是可用的
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			URL url = new URL(path);

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// The timeout applies to connecting only. The dialog max is the content length in
			// bytes, so progress is the running byte total; for example, after three full
			// 1024-byte reads of a 4096-byte file the bar stands at 3072 of 4096.
			conn.setConnectTimeout(5000);
			// 获取到文件的大小
			pd.setMax(conn.getContentLength());
			InputStream is = conn.getInputStream();

			DownManager.CreateDir();
			DownManager.deleteFile();
			// The APK goes directly into the external storage root, and FileOutputStream truncates
			// any existing file of that name.
			File file = new File(Environment.getExternalStorageDirectory() + "/", updateNewVersionFile);

			FileOutputStream fos = new FileOutputStream(file);
			BufferedInputStream bis = new BufferedInputStream(is);
			byte[] buffer = new byte[1024];
			int len;
			int total = 0;
			while ((len = bis.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				total += len;
				// 获取当前下载量
				pd.setProgress(total);
			}
			fos.close();
			bis.close();
			is.close();
			return file;
		} else {
			return null;
		}
	}

	/**
	 * mkdir creates only the last path level, and an existing folder is left alone.
	 */
	public static void CreateDir() {
		File dir = new File(Environment.getExternalStorageDirectory()
				+ File.separator + SDcardDirectory);

		// 如果存储文件夹不存在
		if (!dir.exists()) {
			dir.mkdir();
		}
	}

	/**
	 * Removes llbldUpdate.apk inside the llbld folder if it exists; a missing file is silently
	 * ignored.
	 */
	public static void deleteFile() {
		String sdcardPath = Environment.getExternalStorageDirectory().getPath();
		String path = sdcardPath + File.separator + SDcardDirectory
				+ File.separator;
		String filePathName = path + updateNewVersionFile;
		File file = new File(filePathName);
		if (file.exists()) {
			file.delete();
		}
	}
}
