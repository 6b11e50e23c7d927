/*
 * Hosts a single WebView page whose address and header title arrive as Intent extras, with a
 * refresh button and a JavaScript bridge object. onCreate wires the settings, a client that keeps
 * same-host and non-http links inside the view while sending other http links to an external app,
 * a chrome client that drives the progress bar and serves popup windows, and a download listener
 * that hands files off by ACTION_VIEW. The back key walks page history before closing, and
 * onDestroy tears the WebView down.
 */
package com.valtetor.flow;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.valtetor.flow.js.ContactPlugin;

public class WebActivity extends BasisActivity {
	private WebView mWebView = null;
	protected PopupWindow popup;
	private ProgressBar pb = null;
	private String url = null;
	final int sendMMSSuccess = 0;
	final int sendMMSFail = 1;
	String title = "";
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webview_layout);
		// initView must run first: it stores the "title" extra in the title field that the zoom
		// check below reads, and sets up the header views that the refresh click relies on.
		initView();
		
		if (getIntent().getStringExtra("cur_url") != null) {
			url = getIntent().getStringExtra("cur_url");
		}
		mWebView = (WebView) findViewById(R.id.webview);
		pb = (ProgressBar) findViewById(R.id.pb);
		pb.incrementProgressBy(1); 
		mWebView.getSettings().setAllowFileAccess(true);
	    mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setSupportMultipleWindows(false);
		mWebView.getSettings().setJavaScriptEnabled(true);
		if(title!=null && title.contains("流量计算器")){
			mWebView.getSettings().setBuiltInZoomControls(false); //关闭缩放
		}
		
		// Scripts in any page loaded in this view can reach the ContactPlugin methods through the
		// global name itcast.
		mWebView.addJavascriptInterface(new ContactPlugin(WebActivity.this),
				"itcast");
		mWebView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Hosts are compared against the address this activity started with, so with start
				// host A a link to A or a non-http scheme stays in the WebView, while an http link
				// to host B leaves the app; returning true stops the WebView from loading the link
				// on its own.
				if (!url.startsWith("http") || TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(WebActivity.this.url).getHost()))
					view.loadUrl(url);
				else // 其他网站的页面用系统的浏览器打开，不带JS插件
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return true;
			}
		});
		mWebView.loadUrl(url);
		mWebView.setWebChromeClient(new WebChromeClient(){
			
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar is shown again on every update because a later navigation starts after
				// an earlier one hid it at 100.
				pb.setVisibility(View.VISIBLE);
				pb.setProgress(newProgress);
				if(newProgress >= 100){
					pb.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, newProgress);
			}
			
			@Override
			public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
				 WebView childView;
				// The child view shares this chrome client and has JavaScript on; handing it back
				// through the message's WebViewTransport and sending the message lets the WebView
				// finish opening the new window.
				childView = new WebView(WebActivity.this);
				WebSettings webSetting = childView.getSettings();
				webSetting.setJavaScriptEnabled(true);
				childView.setWebChromeClient(this);
				WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
				transport.setWebView(childView);
				resultMsg.sendToTarget();
				return true;
			}
			
		});
		mWebView.setDownloadListener(new DownloadListener() {  
		    @Override
		    public void onDownloadStart(String url, 
		                                String userAgent, 
		                                String contentDisposition,
		                                String mimetype,
		                                long contentLength) {  
				// Downloads are not fetched here; the URL goes to whatever app answers ACTION_VIEW
				// for it.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
		    }  
		});
	}

	@Override
	protected void initView() {
		super.initView();
		goGONE();
		title = getIntent().getStringExtra("title");
		top_title.setText(title);
		refresh.setVisibility(View.VISIBLE);
		refresh.setOnClickListener(this);
	     
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through WebView history and closes the activity only once no earlier page
		// remains; either way the key is handled here and not passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mWebView.canGoBack()) { 
				mWebView.goBack();
			} else {
				finish(); 
			}
			return false; 
		}
		return super.onKeyDown(keyCode, event); 
	}
    @Override
    public void onClick(View v) {
    	super.onClick(v);
    	switch (v.getId()) {
		case R.id.refresh:
			// Reloads the page currently shown, not the starting url, so navigation inside the
			// view is kept.
			mWebView.reload();
			break;

		default:
			break;
		}
    }
	@Override
	protected void onDestroy() {
		if (null != mWebView) {
			// The WebView is hidden and destroyed before super.onDestroy so it stops rendering and
			// releases its resources while the activity still exists.
			mWebView.setVisibility(View.GONE);
			mWebView.destroy();
		}
		
		super.onDestroy();
	}
}
