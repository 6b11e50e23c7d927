/*
 * Callback contract for deleting a download task, given the tapped view and that task's item.
 */
package com.valtetor.flow.listener;

import android.view.View;

/**
 * 删除某个任务的监听器
 */
public interface OnDeleteTaskListener {
	public void onDelete(View v,DownloadMovieItem fileInfo);
}
