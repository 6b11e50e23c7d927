package com.valtetor.flow.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 网络图片加载：先显示占位图，在后台线程下载图片，缓存在内存中，在主线程显示
 */
public class ImageLoader {
	private static LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(30);

	private Handler handler = new Handler(Looper.getMainLooper());
	// 每个ImageView最后要显示的地址（视图被复用时丢弃旧图片）
	private Map<ImageView, String> views = new WeakHashMap<ImageView, String>();
	private int stub_id;

	public ImageLoader(Context context) {
	}

	/**
	 * 设置加载中和加载失败时显示的图片
	 */
	public void setStub_id(int stub_id) {
		this.stub_id = stub_id;
	}

	public void displayImage(final String url, final ImageView imageView) {
		views.put(imageView, url);
		Bitmap bitmap = url == null ? null : cache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		if (stub_id != 0) {
			imageView.setImageResource(stub_id);
		}
		if (url == null || url.length() == 0) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap b = load(url);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (b != null && url.equals(views.get(imageView))) {
							imageView.setImageBitmap(b);
						}
					}
				});
			}
		}).start();
	}

	private static Bitmap load(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url)
					.openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			try {
				InputStream in = conn.getInputStream();
				Bitmap b = BitmapFactory.decodeStream(in);
				in.close();
				if (b != null) {
					cache.put(url, b);
				}
				return b;
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
