/*
 * Shows the page from the "cur_url" extra in a WebView with a progress bar, a JavaScript bridge
 * named "itcast" and downloads through the system DownloadManager. Links to the same host or with
 * a non-http scheme load in place, and other http links open in an external viewer. A background
 * status query, started from initView, either reveals the rmd bar, hides it or shows a timeout
 * message. Refresh repeats that query and reloads the page.
 */
package com.valtetor.flow;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valtetor.flow.js.ContactPlugin;
import com.valtetor.flow.net.AccountDao;
import com.valtetor.flow.util.DownloadReceiver;

import java.util.HashMap;
import java.util.Map;

public class Web3Activity extends BasisActivity {

	/**
	 * 内容区域
	 */
	private WebView mWebView = null;// 承载web view
	private ProgressBar pb = null;// 进度条
	private String url = null;
	private RelativeLayout rmd;
	private TextView load;
	private Button down;
	protected PopupWindow popup;
	final int sendMMSSuccess = 0;
	final int sendMMSFail = 1;
	String title = "";
	/**
	 * Written by the load thread and read by the handler after message 1, which is posted once the
	 * write is done.
	 */
	String result = "";
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// "ok" is tested before "no", so a reply containing both counts as enabled.
				if (result.contains("ok")) {//已开启流量计费
					load.setVisibility(View.GONE);
					rmd.setVisibility(View.VISIBLE);
				} else if (result.contains("no")) {
					load.setVisibility(View.GONE);
					rmd.setVisibility(View.GONE);
				} else {// 请求出错，或者超时
					load.setVisibility(View.VISIBLE);
					load.setText("请求超时，请稍后重试！");
					rmd.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}
	};

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webview_layout2);
		// initView runs first because it sets title, which the zoom check below reads, and it
		// starts the status query.
		initView();
		if (getIntent().getStringExtra("cur_url") != null)
			url = getIntent().getStringExtra("cur_url");
		mWebView = (WebView) findViewById(R.id.webview);

		pb = (ProgressBar) findViewById(R.id.pb);
		pb.incrementProgressBy(1);
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setSupportMultipleWindows(false);
		mWebView.getSettings().setJavaScriptEnabled(true);
		if (title != null && title.contains("流量计算器")) // 流量计算器页面关闭缩放控件
			mWebView.getSettings().setBuiltInZoomControls(false);
		// 插件名与页面JS中使用的对象名对应
		mWebView.addJavascriptInterface(new ContactPlugin(this), "itcast");

		// Always returns true, so the client itself decides where each link loads. A link to a
		// different host than the starting page goes to ACTION_VIEW.
		mWebView.setWebViewClient(new WebViewClient() {// 本站的页面在本WebView中打开，其他网站的页面用系统的浏览器
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!url.startsWith("http") || TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(Web3Activity.this.url).getHost()))
					view.loadUrl(url);
				else
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return true;
			}
		});
		mWebView.loadUrl(url);

		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// The bar is shown on every progress change and hidden once progress reaches 100.
				pb.setVisibility(View.VISIBLE);
				pb.setProgress(progress);
				if (progress >= 100)
					pb.setVisibility(View.GONE);
				super.onProgressChanged(view, progress);
			}

			@Override
			public boolean onCreateWindow(WebView view, boolean isDialog,
					boolean isUserGesture, Message resultMsg) {
				// A new WebView with JavaScript is handed back through the WebViewTransport, and
				// sendToTarget completes the window request.
				WebView childView = new WebView(Web3Activity.this);
				WebSettings ws = childView.getSettings();
				ws.setJavaScriptEnabled(true);
				childView.setWebChromeClient(this);
				WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
				transport.setWebView(childView);
				resultMsg.sendToTarget();

				return true;
			}

		});
		// 点击下载链接用系统自带的下载器下载
		mWebView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				Map<String, String> info = new HashMap<String, String>();
				info.put("URL", url);
				// The URL doubles as the download title.
				info.put("Name", url);
				info.put("Desc", contentDisposition);
				download(context, info);
			}
		});
	}

	/**
	 * 用系统下载管理器下载文件
	 * 
	 * @param context
	 * @param info
	 */
	public static void download(Context context, Map<String, String> info) {
		// An empty URL only shows a toast. Otherwise the request is enqueued, its id is added to
		// the shared DownloadReceiver.ids, and a new receiver is registered for completion events,
		// one per download.
		DownloadManager downMgr = (DownloadManager) context
				.getSystemService(Context.DOWNLOAD_SERVICE);
		String urlStr = info.get("URL");
		if (TextUtils.isEmpty(urlStr)) {
			Toast.makeText(context, "数据异常！", Toast.LENGTH_LONG).show();
		} else {
			Uri uri = Uri.parse(urlStr);
			DownloadManager.Request req = new DownloadManager.Request(uri);
			req.setShowRunningNotification(true);
			req.setVisibleInDownloadsUi(true);
			req.setTitle(info.get("Name"));
			req.setDescription(info.get("Desc"));
			long id = downMgr.enqueue(req);
			DownloadReceiver.ids.add(id);
			IntentFilter intentFilter = new IntentFilter(
					DownloadManager.ACTION_DOWNLOAD_COMPLETE);
			context.registerReceiver(new DownloadReceiver(urlStr),
					intentFilter);
		}
	}

	@Override
	protected void initView() {
		super.initView();
		goGONE();
		title = getIntent().getStringExtra("title");
		top_title.setText(title);
		down = (Button) findViewById(R.id.down);
		rmd = (RelativeLayout) findViewById(R.id.rmd);
		load = (TextView) findViewById(R.id.load);
		refresh.setVisibility(View.VISIBLE);
		refresh.setOnClickListener(this);
		down.setOnClickListener(this);
		load();
	}

	/**
	 * Posts message 1 after every query, whatever the answer, so the handler always updates the
	 * status views.
	 */
	private void load() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				AccountDao accountDao = new AccountDao();
				result = String.valueOf(accountDao.isOpenDay());// 无应答(null)时走请求超时的分支
				handler.sendEmptyMessage(1);
			}
		});
		thread.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to the previous page when there is one and otherwise finishes; both cases
		// consume the key.
		boolean under_back = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mWebView.canGoBack()) {
				mWebView.goBack();
				under_back = false;
			} else {
				finish();
				under_back = false;
			}
		} else {
			under_back = super.onKeyDown(keyCode, event);
		}
		return under_back;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.refresh:
			// Refreshes the status query and the page together.
			load();
			mWebView.reload();
			break;
		// Opens a fixed package link in whatever app handles ACTION_VIEW.
		case R.id.down:
			// 用通用程序打开下载
			Uri uri = Uri
					.parse("http://apps.example/hd/Bestpay/BestpayV3.6.5_20140928_2_A_common.apk");
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Hidden first, then destroyed, and skipped when the WebView was never created.
		if (mWebView != null) {
			mWebView.setVisibility(View.GONE);
			mWebView.destroy();// 释放webview
		}
		super.onDestroy();
	}

}
