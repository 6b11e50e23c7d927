package com.erp.duandianxc;

/**
 * 下载进度监听
 */
public interface DownloadProgressListener {
	/**
	 * 下载进度实时监听
	 * @param size：当前下载的文件块总和
	 */
	public void onDownloadSize(int size);
}
