/*
 * Handles taps on a download row's action button, choosing behavior from the state fixed at
 * construction: retry a failed task, install a finished file, pause or resume a running one,
 * restart a task loaded from the database, or call ApkUtil.openFile for an installed one. Starting
 * a download goes through gotoDownload, which saves the task row and hands a new CallBackFuc to
 * DownloadFile; when given a view, that callback attaches a fresh MyOnClick to the button, so
 * listeners are replaced as the download moves between states.
 */
package com.valtetor.flow.listener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valtetor.flow.R;
import com.valtetor.flow.db.FinalDBChen;
import com.valtetor.flow.util.ApkUtil;

import java.io.File;
import java.util.List;

public class MyOnClick implements View.OnClickListener {

	/**
	 * One of the DOWNLOAD_* codes; it never changes for this listener, so a new state needs a new
	 * listener.
	 */
	private int state;
	/**
	 * Must be set through setCurrent_progress before a tap in the FAIL or START state, because
	 * those branches write to it.
	 */
	private TextView current_progress;
	public static final int DOWNLOAD_STATE_DOWNLOADING = 2; // 下载中

	/**
	 * Used only in the START state: false means the next tap pauses, true means it resumes.
	 */
	private boolean paused = false;
	private DownloadMovieItem down;
	private Button button;

	private View view;
	private Context mContext;
	private FinalDBChen db = null;
	/**
	 * These names have to match the literals in CallBackFuc, or the two classes would work on
	 * different tables.
	 */
	String DBNAME = "download4.db";
	String DOWNLOAD_TYPE = "downloadType";
	String TABNAME_DOWNLOADTASK = "downloadtask4";

	/**
	 * CallBackFuc passes the same item as both downItem and down; downItem supplies the name, file
	 * path and package for display, install and open, while down is the one persisted and
	 * downloaded.
	 */
	public MyOnClick(Context mContext, int state, final DownloadMovieItem downItem,
			final Button button, View view, final DownloadMovieItem down) {
		this.state = state;
		this.view = view;
		this.down = down;
		this.mContext = mContext;
		this.downItem = downItem;
		this.button = button;
		db = new FinalDBChen(mContext, mContext.getDatabasePath(DBNAME)
				.getAbsolutePath());

	}

	private DownloadMovieItem downItem;
	public static final int DOWNLOAD_DB = 13;// 从下载数据库读取数据
	public static final int DOWNLOAD_STATE_SUSPEND = 3;// 暂停按钮
	public static final int DOWNLOAD_STATE_WAITING = 4;// 等待中状态
	public static final int DOWNLOAD_STATE_FAIL = 5;// 下载失败
	public static final int DOWNLOAD_STATE_SUCCESS = 6;// 下载成功
	public static final int DOWNLOAD_STATE_START = 7;// 开始下载状态
	public static final int DOWNLOAD_STATE_INSTALLED = 14;// 已安装
	public static final int DOWNLOAD_STATE_DELETE = 8;// 删除按钮
	public static final int DOWNLOAD_STATE_CLEAR = 9;// 清空按钮
	public static final int DOWNLOAD_STATE_NONE = 0;// 默认状态
	public static final int DOWNLOAD_STATE_EXCLOUDDOWNLOAD = 12;// 离线下载
	/**
	 * Launches the package installer only for an existing, non-empty regular file and returns
	 * whether it did; NEW_TASK is added because the Context need not be an Activity.
	 */
	public boolean install(Context context, String filePath) {  
	    Intent i = new Intent(Intent.ACTION_VIEW);  
	    File file = new File(filePath);
	    boolean result = false;  
	    if (file != null && file.length() > 0 && file.exists() && file.isFile()) {  
	        i.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");  
	        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
	        context.startActivity(i);  
	        result = true;  
	    } 
	    return result;  
	} 
	

	@Override
	public void onClick(View v) {
		String name = downItem.getMovieName();
		switch (state) {
		case DOWNLOAD_STATE_FAIL:// 失败状态
			Toast.makeText(mContext, name + "：重新开始这个任务",
					Toast.LENGTH_SHORT).show();
			button.setText("重试");
			current_progress.setTextColor(Color.parseColor("#23b5bc"));
			current_progress.setText("下载异常");
			// Restarting binds the row to a new CallBackFuc, which sets a new listener on the
			// button.
			gotoDownload(down, view);
			showDownload(view);
			break;
		case DOWNLOAD_STATE_SUCCESS:
			Toast.makeText(mContext, name + "开始安装!", Toast.LENGTH_SHORT)
					.show();
			// 安装
			install(mContext,downItem.getFilePath());
			break;
		case DOWNLOAD_STATE_START:
			// Resuming restarts from the stored URL and path; pausing calls stopDownload on the
			// DownloadFile that gotoDownload stored on the item, so a pause tap needs an earlier
			// gotoDownload.
			if (paused) {
				gotoDownload(down, view);
				Toast.makeText(mContext, name + ":开始下载",
						Toast.LENGTH_SHORT).show();
				if (button != null) {
					button.setText("暂停");
					current_progress.setTextColor(Color.parseColor("#23b5bc"));
					current_progress.setText("等待中");
				}
				TextView txtspeed = (TextView) view
						.findViewById(R.id.movie_file_size);
				txtspeed.setText("0KB/s");
				paused = false;
			} else {// 点的是暂停键
				down.getDownloadFile().stopDownload();
				Toast.makeText(mContext, name + ":" + "暂停",
						Toast.LENGTH_SHORT).show();
				if (button != null) {
					button.setBackgroundResource(R.drawable.select_shape_blue);
					button.setTextColor(mContext.getResources().getColor(
							R.color.store_line_blue));
					button.setText("继续下载");
				}
				paused = true;
			}
			showDownload(view);
			break;
		case DOWNLOAD_DB:// 对于现在正在下载直接从数据库拿出来的,应该重新改变显示状态，
							// intro为简介的invisible，ll_down，为显示下载那几行
			showDownload(view);
			gotoDownload(down, view);
			break;
		case DOWNLOAD_STATE_INSTALLED:
			// Requires mContext to be an Activity because of this cast.
			ApkUtil.openFile(downItem.getPackageurl(), (Activity) mContext);

			break;

		default:
			break;
		}
	}

	private void showDownload(View view) {
		TextView intro = (TextView) view.findViewById(R.id.intro);
		LinearLayout ll_down = (LinearLayout) view.findViewById(R.id.ll_down);
		ll_down.setVisibility(view.VISIBLE);
		intro.setVisibility(view.GONE);
	}

	/**
	 * 记录下载任务并开始下载
	 * 
	 * @param down
	 * @param view
	 */
	public void gotoDownload(DownloadMovieItem down, View view) {
		String url = down.getDownloadUrl();
		String path = down.getFilePath();

		// An existing row with this URL is updated, otherwise one is inserted, so restarting a
		// task does not add a second row.
		List<DownloadMovieItem> ls = db.findItemsByWhereAndWhereValue(
				"downloadUrl", down.getDownloadUrl(), DownloadMovieItem.class,
				TABNAME_DOWNLOADTASK, null);
		if (ls.size() == 0) {
			db.insertObject(down, TABNAME_DOWNLOADTASK);
			System.out.println("说明没有此条数据");
		} else {
			System.out.println("更新这个状态");
			db.updateValuesByJavaBean(TABNAME_DOWNLOADTASK, "downloadUrl=?",
					new String[] { down.getDownloadUrl() }, down);
		}
		DownloadFile downFile = new DownloadFile();

		// The returned DownloadFile replaces the placeholder and is kept on the item so a later
		// pause can stop it.
		downFile = downFile.startDownloadFileByUrl(url, path, new CallBackFuc(
				view, down, mContext));// 获得下载file
		down.setDownloadFile(downFile);
	}

	public TextView getCurrent_progress() {
		return current_progress;
	}

	public void setCurrent_progress(TextView current_progress) {
		this.current_progress = current_progress;
	}

}
