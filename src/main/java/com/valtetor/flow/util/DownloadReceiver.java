/*
 * Reacts to DownloadManager completion broadcasts by finding the finished download's local file
 * name by id and opening the package installer on it. onReceive stores the context and the
 * DownloadManager service in fields. installApk and getFile then rely on those fields, so both
 * depend on onReceive having run first.
 */
package com.valtetor.flow.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadReceiver extends BroadcastReceiver {
	public static final String TAG = "DOWNLOAD";

	public Context mContext = null;

	public static List<Long> ids = new ArrayList<Long>();

	/**
	 * 下载管理器
	 */
	private DownloadManager downMgr;

	/**
	 * Shows message as a long toast when it is non-empty; it needs mContext to be set before a
	 * message arrives.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (message != null && message.length() > 0) {
				Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
			}
		}
	};

	String message;
	private String url;

	public DownloadReceiver(String url) {
		super();
		this.url = url;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		downMgr = (DownloadManager) context
				.getSystemService(Context.DOWNLOAD_SERVICE);

		if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
			// Falls back to 0 when the broadcast carries no id extra.
			long downId = intent.getLongExtra(
					DownloadManager.EXTRA_DOWNLOAD_ID, 0);
			DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterById(downId); // 设置查询条件
			Cursor cursor = downMgr.query(query);
			int columnCount = cursor.getColumnCount();
			String localFilename = "";
			
			// The break leaves only the column loop, so if several rows match, the last row's file
			// name is kept.
			while (cursor.moveToNext()) {
				for (int i = 0; i < columnCount; i++) {
					String columnName = cursor.getColumnName(i);


					if (DownloadManager.COLUMN_LOCAL_FILENAME.equals(columnName)) {
						localFilename = cursor.getString(i);
						break;
					}
				}
			}
			cursor.close();
			// A null or empty file name means no installer is launched.
			if (localFilename != null && localFilename.length() > 0) {
				Uri uri = Uri.fromFile(new File(localFilename));
				installApk(uri);
			}
		}
	}

	protected void installApk(Uri uri) {

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// A receiver's context is not an Activity, so NEW_TASK is required to start an activity
		// from it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		mContext.startActivity(intent);
	}

	/**
	 * Returns the file behind COLUMN_LOCAL_URI of the first matching row and logs every column
	 * name along the way. If no row matches, localUri keeps its empty starting value.
	 */
	public File getFile(long id) {
		String localUri = "";

		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(id);
		// downMgr is assigned only in onReceive, so this call needs a prior broadcast.
		Cursor cursor = downMgr.query(query);
		// 游标需先移到第一行才能读取数据
		boolean hasRow = cursor.moveToFirst();
		String[] columns = cursor.getColumnNames();
		for (int i = 0; i < columns.length; i++) {
			Log.d(TAG, columns[i]);
			if (hasRow && DownloadManager.COLUMN_LOCAL_URI.equals(columns[i])) {
				localUri = cursor.getString(i);
			}
		}
		cursor.close();

		return new File(Uri.parse(localUri).getPath());
	}

}
