/*
 * Passes each display call to the shared Universal Image Loader with its own options, which always
 * cache in memory; displayImage depends on that loader having been initialised first.
 */
package com.valtetor.flow.util;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 网络图片加载：交给LocationApplication初始化的Universal Image Loader，缓存在内存中
 */
public class ImageLoader {
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).build();

	public ImageLoader(Context context) {
	}

	/**
	 * 设置加载中和加载失败时显示的图片
	 */
	public void setStub_id(int stub_id) {
		// Options are immutable, so a new set is cloned from the old one; the stub covers loading,
		// an empty URI and failure, and only calls made afterwards use it.
		options = new DisplayImageOptions.Builder().cloneFrom(options)
				.showImageOnLoading(stub_id).showImageForEmptyUri(stub_id)
				.showImageOnFail(stub_id).build();
	}

	public void displayImage(String url, ImageView imageView) {
		com.nostra13.universalimageloader.core.ImageLoader.getInstance()
				.displayImage(url, imageView, options);
	}
}
