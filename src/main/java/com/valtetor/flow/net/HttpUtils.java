/*
 * Sends form POSTs and plain GETs over HttpURLConnection and returns the whole response body as a
 * UTF-8 string. Both public methods share read, and both turn any exception into null, including
 * an error status that makes getInputStream throw.
 */
package com.valtetor.flow.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

/**
 * 各Dao的网络请求。HttpURLConnection使用JVM的代理设置（http.proxyHost / http.proxyPort）。
 */
public class HttpUtils {

	/**
	 * 以表单（UTF-8）提交参数
	 * @param post 请求地址
	 * @param params 参数
	 * @return 返回的内容，失败时为null
	 */
	public String sendPost(HttpPost post, List<BasicNameValuePair> params) {
		try {
			HttpURLConnection conn = (HttpURLConnection) post.getURI().toURL()
					.openConnection();
			conn.setRequestMethod("POST");
			// Output must be enabled before getOutputStream, which otherwise throws; the body is
			// the params percent-encoded as name=value pairs joined by &.
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			new UrlEncodedFormEntity(params, "UTF-8").writeTo(out);
			out.close();
			return read(conn.getInputStream());
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * GET请求
	 * @param url 地址
	 * @param timeout 连接和读取的超时（毫秒）
	 * @return 返回的内容，失败时为null
	 */
	public String getUrlContent(String url, int timeout) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url)
					.openConnection();
			// Both timeouts are in milliseconds and apply to connecting and to each read
			// separately; 0 waits without limit, and a negative value throws, so the call returns
			// null.
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			return read(conn.getInputStream());
		} catch (Exception e) {
			return null;
		}
	}

	private String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, len);
		}
		in.close();
		// Decoding waits until all bytes are collected, so a multi-byte UTF-8 character split
		// across two 4096-byte reads still decodes correctly.
		return bytes.toString("UTF-8");
	}
}
