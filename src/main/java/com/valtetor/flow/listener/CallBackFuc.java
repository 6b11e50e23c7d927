/*
 * Receives progress and outcome callbacks for one file download and mirrors them in three places:
 * the DownloadMovieItem's state and sizes, its row in the downloadtask4 table of download4.db
 * matched by downloadUrl, and, when a row view is given, that row's progress widgets and action
 * button. With a view, each outcome also puts a MyOnClick in the matching state (pause, install or
 * retry) on the button, so the next click continues the workflow. With a null view only
 * persistence, toasts and the application notification happen, and onLoading writes nothing.
 */
package com.valtetor.flow.listener;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valtetor.flow.R;
import com.valtetor.flow.application.LocationApplication;
import com.valtetor.flow.db.FinalDBChen;
import com.valtetor.flow.util.ApkUtil;

import java.io.File;

import net.tsz.afinal.http.AjaxCallBack;

public class CallBackFuc extends AjaxCallBack<File> implements ContentValue {

	private ProgressBar download_progressBar;
	private TextView txtspeed;
	private TextView totalSize;

	private Button stop_download_bt;// 开始下载按钮

	private TextView current_progress;
	private TextView movie_name_item;
	/**
	 * Byte count seen at the previous onLoading call, used for the speed delta; starts at 0 for
	 * each new callback instance.
	 */
	private int lastCurrent;

	private View view;
	private DownloadMovieItem down;
	private FinalDBChen db;
	private Context mContext;

	/**
	 * The view is expected to be an inflated download row holding every id looked up below; down
	 * must be non-null, since its name and URL are read throughout.
	 */
	public CallBackFuc(View view, DownloadMovieItem down, Context mContext) {
		this.down = down;
		this.view = view;
		this.mContext = mContext;

		// Same database file and table name that MyOnClick uses, so both classes read and write
		// the same task rows.
		db = new FinalDBChen(mContext, mContext.getDatabasePath("download4.db")
				.getAbsolutePath());
		if (view != null) {
			download_progressBar = (ProgressBar) view
					.findViewById(R.id.download_progressBar);
			txtspeed = (TextView) view.findViewById(R.id.movie_file_size);
			totalSize = (TextView) view.findViewById(R.id.totalsize);
			stop_download_bt = (Button) view
					.findViewById(R.id.stop_download_bt);
			current_progress = (TextView) view
					.findViewById(R.id.current_progress);
			movie_name_item = (TextView) view.findViewById(R.id.movie_name_item);

			// The button stays hidden until the first onLoading call reveals it as the pause
			// button.
			stop_download_bt.setVisibility(View.INVISIBLE);
			movie_name_item.setText(down.getMovieName());

			current_progress.setTextColor(Color.parseColor("#23b5bc"));
			current_progress.setText("(等待中...)");
			// A START-state listener toggles pause and resume; current_progress is handed over
			// because that listener writes status text into it.
			MyOnClick pauseClick = new MyOnClick(mContext, MyOnClick.DOWNLOAD_STATE_START, down,
					stop_download_bt, view, down);
			pauseClick.setCurrent_progress(current_progress);
			stop_download_bt.setOnClickListener(pauseClick);
		}
	}

	@Override
	public void onStart() {
		Toast.makeText(mContext, down.getMovieName() + "：开始下载",
				Toast.LENGTH_SHORT).show();
		down.setDownloadState(MyOnClick.DOWNLOAD_STATE_START);
		// Rows are matched by downloadUrl, so every row with this URL is overwritten from the
		// bean's fields.
		db.updateValuesByJavaBean("downloadtask4", "downloadUrl=?",
				new String[] { down.getDownloadUrl() }, down);

		LocationApplication app = (LocationApplication) mContext
				.getApplicationContext();
		app.setDownloadSuccess(down);
		super.onStart();
	}

	@Override
	public void onLoading(long count, long current) {
		// Speed is the byte difference since the previous callback, e.g. lastCurrent 1000 and
		// current 5000 give 4000 shown with a /s suffix; if current did not grow, 0 is shown and
		// lastCurrent is kept.
		int speed = 0;
		if (current > lastCurrent) {
			speed = (int) (current - lastCurrent);
			lastCurrent = (int) current;
		}
		String speedText = Formatter.formatFileSize(mContext, speed) + "/s";

		// Integer percentage of the total, e.g. 512 of 2048 bytes gives 25; count is the divisor,
		// so this relies on a known, positive total.
		int percent = (int) ((current * 100) / count);

		if (view != null) {
			String currentSize = Formatter.formatFileSize(mContext, current);
			// //// 更新进度条/////////
			current_progress.setText(percent + "%");
			/** 当前进度 * */
			down.setPercentage(percent + "%");
			/** 总大小进度 * */
			down.setProgressCount(count);
			/** 当前currentprogress进度 * */
			down.setCurrentProgress(current);// 当前进度
			String tsize = Formatter.formatFileSize(mContext, count);
			down.setFileSize(tsize);
			totalSize.setText(currentSize + "/" + tsize);
			/** 下载速度 **/
			txtspeed.setText(speedText);
			txtspeed.setVisibility(view.VISIBLE);
			// The bar is scaled in bytes rather than percent, with both values narrowed to int.
			download_progressBar.setMax((int) count);
			download_progressBar.setProgress((int) current);// 当前进度
			// The button is INVISIBLE only until the first progress call after construction, so
			// this pause styling runs once per callback instance.
			if (stop_download_bt.getVisibility() == View.INVISIBLE) {
				stop_download_bt.setVisibility(View.VISIBLE);
				stop_download_bt
						.setBackgroundResource(R.drawable.select_shape_yellow);
				stop_download_bt
						.setTextColor(mContext.getResources().getColor(
								R.color.store_line_yellow));
				stop_download_bt.setText("暂停");
				txtspeed.setText("0KB/s");
			}
			// State and database are updated only inside the view check, so without a view the row
			// never moves to DOWNLOADING.
			down.setDownloadState(MyOnClick.DOWNLOAD_STATE_DOWNLOADING);
			db.updateValuesByJavaBean("downloadtask4", "downloadUrl=?",
					new String[] { down.getDownloadUrl() }, down);
		}
	}

	@Override
	public void onSuccess(File t) {// 下载成功
		Toast.makeText(mContext, "一个任务下载完成", Toast.LENGTH_SHORT).show();
		// The row switches from the progress lines to the intro text, and the button becomes an
		// install action.
		if (view != null) {
			txtspeed.setVisibility(View.INVISIBLE);
			TextView intro = (TextView) view.findViewById(R.id.intro);

			LinearLayout ll_down = (LinearLayout) view
					.findViewById(R.id.ll_down);
			ll_down.setVisibility(View.GONE);
			intro.setVisibility(View.VISIBLE);
			current_progress.setText("下载完成");
			stop_download_bt.setBackgroundResource(R.drawable.select_shape_green);
			stop_download_bt.setText("安装");
			stop_download_bt.setTextColor(mContext.getResources().getColor(
					R.color.store_line_green));

			// A SUCCESS-state listener installs the file from the item's file path when tapped.
			stop_download_bt.setOnClickListener(new MyOnClick(mContext,
					MyOnClick.DOWNLOAD_STATE_SUCCESS, down, stop_download_bt, view, down));
		}

		// Persisted whether or not a view exists; the application is then given the finished item.
		down.setDownloadState(MyOnClick.DOWNLOAD_STATE_SUCCESS);
		db.updateValuesByJavaBean("downloadtask4", "downloadUrl=?",
				new String[] { down.getDownloadUrl() }, down);

		LocationApplication app = (LocationApplication) mContext
				.getApplicationContext();
		app.setDownloadSuccess(down);
		super.onSuccess(t);
	}

	@Override
	public void onFailure(Throwable t, int errorNo, String strMsg) {// 下载失败.
		// An empty size is filled in so the stored row always has a displayable size.
		if (TextUtils.isEmpty(down.getFileSize())) {
			down.setFileSize("0.0B");
		}
		// The failure is saved first; the branch below may immediately overwrite it with SUCCESS.
		down.setDownloadState(MyOnClick.DOWNLOAD_STATE_FAIL);// 把下载状态设置为失败
		db.updateValuesByJavaBean("downloadtask4", "downloadUrl=?",
				new String[] { down.getDownloadUrl() }, down);
		// 如果是因为之前已经下载好的错误提示
		if (!TextUtils.isEmpty(strMsg) && strMsg.contains("416")) {// 这里说明这个任务已经完成下载，所以这里需要做一个事件的分发
			down.setDownloadState(MyOnClick.DOWNLOAD_STATE_SUCCESS);
			db.updateValuesByJavaBean("downloadtask4", "downloadUrl=?",
					new String[] { down.getDownloadUrl() }, down);

			LocationApplication app = (LocationApplication) mContext
					.getApplicationContext();
			app.setDownloadSuccess(down);

			File f = new File(down.getFilePath());
			String fileSizeText = Formatter.formatFileSize(mContext, f.length());
			if (view != null) {
				txtspeed.setVisibility(View.INVISIBLE);
				totalSize.setText(fileSizeText);
				current_progress.setText("下载完成");
				download_progressBar.setMax(100);
				download_progressBar.setProgress(100);
				stop_download_bt.setVisibility(View.VISIBLE);
				stop_download_bt
						.setBackgroundResource(R.drawable.select_shape_green);
				stop_download_bt.setText("安装");
				stop_download_bt.setTextColor(mContext.getResources()
						.getColor(R.color.store_line_green));
				stop_download_bt.setOnClickListener(new MyOnClick(mContext,
						MyOnClick.DOWNLOAD_STATE_SUCCESS, down, stop_download_bt, view,
						down));
				// This cast requires mContext to be an Activity.
				ApkUtil.openFile(down.getPackageurl(), (Activity) mContext);
			}

		} else {// 错误重试
			if (view != null) {
				txtspeed.setVisibility(View.INVISIBLE);

				stop_download_bt.setVisibility(View.VISIBLE);
				stop_download_bt
						.setBackgroundResource(R.drawable.select_shape_yellow);
				stop_download_bt
						.setTextColor(mContext.getResources().getColor(
								R.color.store_line_yellow));
				stop_download_bt.setText("重试");

				stop_download_bt.setTextColor(Color.parseColor("#333333"));
				current_progress.setTextColor(Color.parseColor("#f39801"));
				current_progress.setText("下载失败");
				txtspeed.setText("下载失败");

				// A FAIL-state listener restarts the download through MyOnClick.gotoDownload when
				// tapped.
				MyOnClick retryClick = new MyOnClick(mContext, MyOnClick.DOWNLOAD_STATE_FAIL,
						down, stop_download_bt, view, down);
				retryClick.setCurrent_progress(current_progress);
				stop_download_bt.setOnClickListener(retryClick);
				// In the retry branch the application is notified, and the toast shown, only when
				// a view exists.
				LocationApplication app = (LocationApplication) mContext
						.getApplicationContext();
				app.setDownloadSuccess(down);

				Toast.makeText(mContext,
						down.getMovieName() + "：下载失败!可能是网络超时或内存卡空间不足",
						Toast.LENGTH_SHORT).show();
			}
		}

	}

}
