/*
 * Shows a welcome guide made of a paged scroll layout with a circle indicator. Three buttons queue
 * app downloads through the system DownloadManager by calling down, and the fourth leaves the
 * guide for the home or login screen, depending on the result extra read in onCreate.
 */
package com.valtetor.flow;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.Toast;

import com.valtetor.flow.view.CirclePageIndicator;
import com.valtetor.flow.view.NavScrollLayout;

/**
 * 欢迎引导页
 * 
 */
public class NavgActivity extends Activity {
	private CirclePageIndicator mIndicator1;
	private NavScrollLayout mScrollLayout;
	private Button startBtn1, startBtn2, startBtn3, startBtn4;
	private Context context;
	/**
	 * Copied from the launching intent; only "success" and "fail" lead anywhere, and any other
	 * value, including null, leaves the fourth button with no effect.
	 */
	private String result = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_navg);
		context = NavgActivity.this;
		result = getIntent().getStringExtra("result");
		initNavgView();
	}

	private void initNavgView() {
		mIndicator1 = (CirclePageIndicator) findViewById(R.id.indicator1);
		mScrollLayout = (NavScrollLayout) findViewById(R.id.ScrollLayout);
		startBtn1 = (Button) findViewById(R.id.startBtn1);
		startBtn2 = (Button) findViewById(R.id.startBtn2);
		startBtn3 = (Button) findViewById(R.id.startBtn3);
		startBtn4 = (Button) findViewById(R.id.startBtn4);
		startBtn1.setOnClickListener(onClick);
		startBtn2.setOnClickListener(onClick);
		startBtn3.setOnClickListener(onClick);
		startBtn4.setOnClickListener(onClick);
		// Binds the indicator to the scroll layout with a page count of 3.
		mIndicator1.bindScrollLayout(mScrollLayout, 3);
	}

	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.startBtn1:// 网易云音乐
				down("http://shouji.360tpcdn.com/150707/3c8d3c063b4d08fc981af8a76ec1002a/com.netease.cloudmusic_53.apk",
						"网易新闻");

				break;
			case R.id.startBtn2:

				down("http://203.0.113.10/ynjk/apk/hyou.apk", "嗨游");

				break;
			case R.id.startBtn3:
				down("http://203.0.113.10/ynjk/apk/pengpeng.apk", "碰碰");
				break;
			case R.id.startBtn4:
				// equals is called on the literal, so a null result fails both tests; finish
				// removes the guide from the back stack.
				if ("success".equals(result)) {
					Intent intent = new Intent(context, NewHomeActivity.class);
					context.startActivity(intent);
					finish();
				} else if ("fail".equals(result)) {
					Intent intent = new Intent(context, LoginActivity.class);
					context.startActivity(intent);
					finish();
				}
				break;
			}
		}
	};

	// DM下载
	public void down(String url, String fname) {
		// Builds a request that may run over mobile or Wi-Fi, is titled with fname and is shown in
		// notifications both during and after the download, then enqueues it; the returned id is
		// not kept, so progress is left to the system UI.
		DownloadManager dowloadmanager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		Uri uri = Uri.parse(url);
		// Constructs a new DownloadManager.Request for a given URI.
		DownloadManager.Request request = new DownloadManager.Request(uri);
		// Sets the MIME type of the data being downloaded. 获取扩展文件类型
		MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
		// The MIME type is looked up from the URL's file extension, and the lookup returns null
		// when the extension is unknown.
		String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap
				.getFileExtensionFromUrl(url));
		request.setMimeType(mimeString);

		// 允许移动网络和WiFi下载
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
				| DownloadManager.Request.NETWORK_WIFI);
		request.setShowRunningNotification(true);
		request.setTitle(fname);// 这样让下载文件显示的标题为软件名字
		// 下载中及完成后都显示通知
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		request.setVisibleInDownloadsUi(true);

		// enqueue returns at once, so the toast confirms only that the download was queued, not
		// that it finished.
		dowloadmanager.enqueue(request);
		String msg = "开始下载文件" + fname;
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
