package cn.osndroid.cttms.util.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.os.Handler;
import android.os.Looper;

import cn.osndroid.cttms.model.HttpRequest;
import cn.osndroid.cttms.model.HttpResponse;

/**
 * Stand-in for the cttms HTTP helper library (not served by any registry): a GET with
 * HttpURLConnection (so the JVM's proxy setting applies) on a worker thread, answered to the
 * listener on the main thread; a failed request answers an empty body.
 */
public class HttpUtils {

	public static abstract class HttpListener {
		protected abstract void onPostGet(HttpResponse httpResponse);
	}

	public static void httpGet(final HttpRequest request,
			final HttpListener listener) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final HttpResponse response = new HttpResponse(get(request
						.getUrl()));
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onPostGet(response);
					}
				});
			}
		}).start();
	}

	private static String get(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, len);
			}
			in.close();
			return bytes.toString("UTF-8");
		} catch (IOException e) {
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
