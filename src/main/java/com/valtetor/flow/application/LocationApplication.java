/*
 * Process-wide state created once in onCreate: a location client bound to the application, and the
 * global ImageLoader initialised with default settings, which must happen before any ImageLoader
 * display call. It also holds two download items that screens read or set through the accessors.
 */
package com.valtetor.flow.application;

import android.app.Application;

import com.baidu.location.LocationClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.valtetor.flow.listener.DownloadMovieItem;

/**
 * 应用全局状态：定位客户端、图片加载器和下载任务
 */
public class LocationApplication extends Application {
	/**
	 * 定位客户端，LocalFlowTask设置参数并启动
	 */
	public LocationClient mLocationClient;
	/**
	 * 等待开始下载的任务，下载界面收到"download"广播时取出
	 */
	private DownloadMovieItem startDownloadMovieItem;
	/**
	 * 最近一次改变状态（开始、完成、失败、删除）的下载任务
	 */
	private DownloadMovieItem downloadSuccess;

	@Override
	public void onCreate() {
		super.onCreate();
		mLocationClient = new LocationClient(this);
		ImageLoader.getInstance().init(
				ImageLoaderConfiguration.createDefault(this));
	}

	public DownloadMovieItem getStartDownloadMovieItem() {
		return startDownloadMovieItem;
	}

	public void setDownloadSuccess(DownloadMovieItem downloadSuccess) {
		this.downloadSuccess = downloadSuccess;
	}
}
