/*
 * Binds one download row view to a DownloadMovieItem, either redrawing a state stored earlier or
 * starting a new download. The constructor connects the row's delete icon to DeleteClick and then
 * calls gotoDownload. When comeDb is true, gotoDownload reads the item's download state and sets
 * the button text, colours and MyOnClick handler. Otherwise it passes url, path and a CallBackFuc
 * for this view to DownloadFile and stores the returned object on the item. The delete listener is
 * only read when the icon is tapped, so setOnDeleteTaskListener may be called after construction.
 */
package com.valtetor.flow;

import android.content.Context;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valtetor.flow.listener.CallBackFuc;
import com.valtetor.flow.listener.ContentValue;
import com.valtetor.flow.listener.DownloadFile;
import com.valtetor.flow.listener.DownloadMovieItem;
import com.valtetor.flow.listener.MyOnClick;
import com.valtetor.flow.listener.OnDeleteTaskListener;

/**
 * 下载界面
 * 
 * */
public class DownloadTask implements ContentValue {
	private OnDeleteTaskListener onDeleteTaskListener;

	/**
	 * Reports the row view and its item to the delete listener. With no listener set, a tap does
	 * nothing.
	 */
	class DeleteClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (onDeleteTaskListener != null)
				onDeleteTaskListener.onDelete(view, down);
		};
	}

	private Context mContext;
	private View view;
	private DownloadMovieItem down;
	/**
	 * True when the item was restored rather than new. It decides whether gotoDownload only draws
	 * the row or starts a transfer.
	 */
	private boolean comeDb;

	public DownloadTask(Context context, View view, DownloadMovieItem down,
			boolean comeDb) {
		this.mContext = context;
		this.view = view;
		this.down = down;
		this.comeDb = comeDb;
		ImageView del = (ImageView) view.findViewById(R.id.delete_movie);
		del.setOnClickListener(new DeleteClick());
		gotoDownload(down, view);

	}

	/**
	 * The parameters shadow the fields of the same names. The constructor passes the same objects,
	 * so both refer to one row and one item.
	 */
	public void gotoDownload(DownloadMovieItem down, final View view) {
		String url = down.getDownloadUrl();
		String path = down.getFilePath();
		if (comeDb) {
			Button bt = (Button) view.findViewById(R.id.stop_download_bt);
			TextView intro = (TextView) view.findViewById(R.id.intro);
			TextView current_progress = (TextView) view
					.findViewById(R.id.current_progress);
			LinearLayout ll_down = (LinearLayout) view
					.findViewById(R.id.ll_down);
			// A finished download hides the progress block, shows the item's text and offers an
			// install action in green.
			if (down.getDownloadState() == MyOnClick.DOWNLOAD_STATE_SUCCESS) {
				ll_down.setVisibility(View.GONE);
				intro.setVisibility(View.VISIBLE);
				intro.setText(down.getContent());
				bt.setBackgroundResource(R.drawable.select_shape_green);
				current_progress.setText("-" + down.getSetCount());
				bt.setText("安装");
				bt.setTextColor(mContext.getResources().getColor(
						R.color.store_line_green));
				bt.setOnClickListener(new MyOnClick(mContext, MyOnClick.DOWNLOAD_STATE_SUCCESS, down, bt, view,
						down));
			} else if (down.getDownloadState() == MyOnClick.DOWNLOAD_STATE_INSTALLED) {
				bt.setText("打开");
				ll_down.setVisibility(View.GONE);
				intro.setVisibility(View.VISIBLE);
				intro.setText(down.getContent());
				current_progress.setText("-" + down.getSetCount());
				bt.setBackgroundResource(R.drawable.select_shape_blue);
				bt.setTextColor(mContext.getResources().getColor(
						R.color.store_line_blue));
				bt.setOnClickListener(new MyOnClick(mContext, MyOnClick.DOWNLOAD_STATE_INSTALLED, down, bt,
						view, down));
			} else if (down.getDownloadState() == 15) {
				ll_down.setVisibility(View.GONE);
				intro.setVisibility(View.VISIBLE);
				intro.setText(down.getContent());
				current_progress.setText("-" + down.getSetCount());
				bt.setText("更新");
				bt.setBackgroundResource(R.drawable.select_shape_blue);
				bt.setTextColor(mContext.getResources().getColor(
						R.color.store_line_blue));
				bt.setOnClickListener(new MyOnClick(mContext, MyOnClick.DOWNLOAD_DB, down, bt,
						view, down));
			} else {
				String fileSize = down.getFileSize();
				// A null size means no transfer reported a size, so the row is drawn as not yet
				// downloaded.
				if (fileSize == null) {
					ll_down.setVisibility(View.GONE);
					intro.setVisibility(View.VISIBLE);
					intro.setText(down.getContent());
					bt.setText("下载");
					bt.setBackgroundResource(R.drawable.select_shape_blue);
					bt.setTextColor(mContext.getResources().getColor(
							R.color.store_line_blue));
					bt.setOnClickListener(new MyOnClick(mContext, MyOnClick.DOWNLOAD_DB, down, bt,
							view, down));
				} else {
					// Otherwise the transfer was stopped partway. The row shows the percentage,
					// the byte counts, a paused label and a resume button.
					ll_down.setVisibility(View.VISIBLE);
					intro.setVisibility(View.GONE);
					TextView tsize = (TextView) view
							.findViewById(R.id.totalsize);
					TextView movie_file_size = (TextView) view
							.findViewById(R.id.movie_file_size);
					current_progress.setText(down.getPercentage());
					long currentSize = down.getCurrentProgress();
					String currentSizeText = Formatter
							.formatFileSize(mContext, currentSize);
					// A size string containing "null" is replaced, so the total reads "0.00B"
					// instead.
					if (fileSize.contains("null")) {
						fileSize = "0.00B";
					}
					tsize.setText(currentSizeText + "/" + fileSize);
					ProgressBar progressBar = (ProgressBar) view
							.findViewById(R.id.download_progressBar);
					long count = down.getProgressCount();
					// ProgressBar takes ints, so both long counts are cast. The fill is
					// currentSize out of the item's progress count.
					progressBar.setMax((int) count);
					progressBar.setProgress((int) currentSize);
					bt.setText("继续下载");
					movie_file_size.setText("已暂停");
					bt.setBackgroundResource(R.drawable.select_shape_blue);
					bt.setTextColor(mContext.getResources().getColor(
							R.color.store_line_blue));
					bt.setOnClickListener(new MyOnClick(mContext, MyOnClick.DOWNLOAD_DB, down, bt,
							view, down));
				}

			}
		} else {
			// Starts the transfer now. CallBackFuc receives this view and item, and the returned
			// DownloadFile is kept on the item.
			down.setDownloadFile(new DownloadFile().startDownloadFileByUrl(url,
					path, new CallBackFuc(view, down, mContext)));
		}

	}

	public OnDeleteTaskListener getOnDeleteTaskListener() {
		return onDeleteTaskListener;
	}

	public void setOnDeleteTaskListener(
			OnDeleteTaskListener onDeleteTaskListener) {
		this.onDeleteTaskListener = onDeleteTaskListener;
	}

}
