/*
 * Drives the app's web-page screens under Robolectric against a local replacement server, checking
 * them by the intents they start, the toasts and dialogs they show and the downloads they queue.
 * Each test signs a phone number in through TestApp and builds an activity. It then acts as the
 * user or as the page would: clicking banners, calling the WebView's client and download listener,
 * and invoking the object registered as "itcast". The helper started() pops Robolectric's queue of
 * started intents, so the assertions must follow the order of the clicks that caused them.
 */
package com.valtetor.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.valtetor.flow.TestApp.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.valtetor.flow.js.ContactPlugin;
import com.valtetor.flow.spf.OwnSharePreference;
import com.valtetor.flow.util.ActivityManager;
import com.valtetor.flow.util.DownloadReceiver;
import com.valtetor.flow.view.LscPromptDialog;

import flowserver.ReplacementServer;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

/** J27 web pages: the home banner, the pages' JavaScript bridge "itcast", the More screen's 翼支付 and 精彩活动 pages. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesJobsTest {
	/**
	 * Used both as the page that page() opens and as the expected target of banners and bridge
	 * calls, so several checks compare against it with a query suffix appended.
	 */
	private static final String PAGE = "http://203.0.113.10/app/wzll/hd_wap.html";
	private static final String APK = "http://203.0.113.10/ynjk/apk/hyou.apk";
	/**
	 * A link on a host other than PAGE's, used to check that the WebViewClient sends it to an
	 * outside viewer instead of loading it in the WebView.
	 */
	private static final String OUTSIDE = "http://hot.example/hd/Knowledge/android.html";
	/**
	 * Kept so a test can read back what the app did on the server, such as the products added for
	 * a phone after a bridge call.
	 */
	private ReplacementServer server;

	@Before
	public void setUp() {
		server = TestServer.start();
		ActivityManager.getInstance().close();
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so successive calls give successive
	 * starts, and it gives null once none are left.
	 */
	private static Intent started(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * An intent of null, meaning nothing was started, fails here with a NullPointerException
	 * rather than an assertion message.
	 */
	private static void assertPage(Intent page, String url, String title) {
		assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(url, page.getStringExtra("cur_url"));
		assertEquals(title, page.getStringExtra("title"));
	}

	/**
	 * getRequest takes the id the shadow gave the download; the first enqueued request gets id 0,
	 * which is why tests read request 0 after one download.
	 */
	private static ShadowDownloadManager downloads(Context c) {
		return shadowOf((DownloadManager) c.getSystemService(Context.DOWNLOAD_SERVICE));
	}

	/** The home banner: a page opens in WebActivity, an .apk is downloaded, a URL ending "=" gets the phone's Des3 token. */
	@Test
	public void homeBannerOpensPagesAndDownloads() {
		TestApp.signIn("18900000003");
		NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
		ViewPager pager = home.findViewById(R.id.pager1);
		// The adapter is polled because it can appear after setup() returns; reading it at once
		// could give null.
		assertTrue(TestApp.waitFor(() -> pager.getAdapter() != null));
		PagerAdapter banners = pager.getAdapter();
		assertEquals(3, banners.getCount());
		((View) banners.instantiateItem(pager, 0)).performClick();
		assertPage(started(home), PAGE, "微流量");
		((View) banners.instantiateItem(pager, 1)).performClick();
		// Item 1 starts no activity: the toast and the queued DownloadManager request for APK show
		// that it was downloaded rather than opened.
		assertEquals("开始下载文件", ShadowToast.getTextOfLatestToast());
		assertEquals(APK, shadowOf(downloads(home).getRequest(0)).getUri().toString());
		((View) banners.instantiateItem(pager, 2)).performClick();
		// The expected token is tied to the number signed in above, so signing in a different
		// number changes this string.
		assertPage(started(home), PAGE + "?token=S6BIXXCiml4IuKpK+0cW9Q==", "微流量");
	}

	/**
	 * Opens WebActivity with the same cur_url and title extras that the banners pass, and runs it
	 * through setup() so the WebView has loaded and the bridge is registered.
	 */
	private static WebActivity page(Context app) {
		Intent intent = new Intent(app, WebActivity.class).putExtra("cur_url", PAGE).putExtra("title", "微流量");
		return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
	}

	/**
	 * Reads back the object the activity registered on its WebView under "itcast"; the cast fails
	 * if an object of another type was registered.
	 */
	private static ContactPlugin itcast(WebActivity page) {
		return (ContactPlugin) shadowOf((WebView) page.findViewById(R.id.webview)).getJavascriptInterface("itcast");
	}

	/** Calls the page's bridge as the WebView does: on a thread of its own, not the UI thread. */
	private static void fromPage(Runnable call) throws InterruptedException {
		Thread bridge = new Thread(call);
		bridge.start();
		// join makes the call finish before the test checks its effects, while the call itself
		// still runs off the test's UI thread.
		bridge.join();
	}

	/**
	 * Waits until the newest dialog is an LscPromptDialog showing exactly this message, because a
	 * bridge call from another thread shows it later; the dialog is returned so the caller can
	 * press its buttons.
	 */
	private static LscPromptDialog prompt(String content) {
		assertTrue(TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof LscPromptDialog && content.equals(
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.msg_content)).getText().toString())));
		return (LscPromptDialog) ShadowDialog.getLatestDialog();
	}

	/** WebActivity: its page, refresh and page downloads; the page calls each bridge method by name. */
	@Test
	public void pageBridgeOpensScreensAndClaimsTheGift() throws Exception {
		Context app = TestApp.signIn("18900000001");
		WebActivity web = page(app);
		assertEquals("微流量", text(web, R.id.top_title));
		WebView view = web.findViewById(R.id.webview);
		assertEquals(PAGE, shadowOf(view).getLastLoadedUrl());
		web.findViewById(R.id.refresh).performClick();
		assertEquals(1, shadowOf(view).getReloadInvocations());
		// The listener is given an .apk, and WebActivity must answer by starting an ACTION_VIEW
		// intent for that URL.
		shadowOf(view).getDownloadListener().onDownloadStart(APK, "", "", "application/vnd.android.package-archive", 1);
		Intent download = started(web);
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(APK, download.getDataString());
		// A link on PAGE's host also returns true, but it is loaded in this WebView, so the last
		// loaded URL moves to the ?p=2 page.
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, PAGE + "?p=2"));
		assertEquals(PAGE + "?p=2", shadowOf(view).getLastLoadedUrl());
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, OUTSIDE));
		assertEquals(PAGE + "?p=2", shadowOf(view).getLastLoadedUrl()); // another site: handed to the browser, not loaded here with the bridge
		assertEquals(OUTSIDE, started(web).getDataString());

		String[] names = { "dg", "lq601", "lq60", "goShake", "goWeb", "receive", "gotoSubscribe", "gotoIntegralReg",
				"gotoTabeFlow" };
		// Every public overload with a listed name must carry @JavascriptInterface, because the
		// WebView exposes only annotated methods to the page's script.
		for (String name : names) {
			for (Method m : ContactPlugin.class.getMethods()) {
				if (m.getName().equals(name))
					assertTrue(name, m.isAnnotationPresent(JavascriptInterface.class));
			}
		}
		ContactPlugin itcast = itcast(web);
		// dg's argument must reach NewFlowOrderActivity as the int extra "type"; with the default
		// of 0 in getIntExtra, a missing extra fails the check.
		itcast.dg(1);
		Intent order = started(web);
		assertEquals(NewFlowOrderActivity.class.getName(), order.getComponent().getClassName());
		assertEquals(1, order.getIntExtra("type", 0));
		itcast.goShake();
		assertEquals(ShakeActivity.class.getName(), started(web).getComponent().getClassName());
		itcast.goWeb(PAGE + "?p=2");
		assertPage(started(web), PAGE + "?p=2", "微流量");
		// Unlike the calls above, lq601 and lq60 are made off the test thread, and their answers
		// are awaited as dialogs with prompt().
		fromPage(itcast::lq601);
		prompt("已领取，请进入流量银行查询！");

		fromPage(itcast::lq60);
		// Pressing OK on the success prompt must show the activation progress dialog, add product
		// 1639646 on the server for this number and send the jhsuccess broadcast.
		prompt("领取成功!").ok.performClick();
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog
				&& "激活业务受理大概需要5-20秒，请稍后......".equals(shadowOf((ProgressDialog) d).getMessage().toString())));
		assertTrue(server.products("18900000001").contains("1639646"));
		// get(0) assumes this is the first broadcast the application sent during the test.
		assertEquals("com.valtetor.flow.jhsuccess", shadowOf(web.getApplication()).getBroadcastIntents().get(0).getAction());
		// With the stored phone emptied, lq60 must refuse with a toast; it is called directly
		// because there is no dialog to wait for.
		new OwnSharePreference(app).setPhone("");
		itcast.lq60();
		assertEquals("请先登录再订购", ShadowToast.getTextOfLatestToast());

		String[] closing = { "receive", "gotoSubscribe", "gotoIntegralReg", "gotoTabeFlow" };
		Class<?>[] screens = { TabeOrderFlow2Activity.class, TabeOrderFlow2Activity.class, IntegralRegActivity.class,
				TabeFlowActivity.class };
		// Each method gets a fresh WebActivity because it finishes the page it runs on. screens[i]
		// is the activity expected for closing[i]; receive and gotoSubscribe both lead to
		// TabeOrderFlow2Activity.
		for (int i = 0; i < closing.length; i++) {
			WebActivity p = page(app);
			// Called by reflection from the name list, so each of these methods must take no
			// arguments.
			ContactPlugin.class.getMethod(closing[i]).invoke(itcast(p));
			assertTrue(closing[i], p.isFinishing());
			assertEquals(screens[i].getName(), started(p).getComponent().getClassName());
		}
	}

	/** The More screen's 翼支付 page (the isday panel, its APK button, page downloads) and 精彩活动 list. */
	@Test
	public void morePagesShowTheIsdayPanelAndTheActivityList() throws Exception {
		TestApp.signIn("18900000001");
		MoreFunctionActivity more = Robolectric.buildActivity(MoreFunctionActivity.class).setup().get();
		// The More screen's button only starts Web3Activity; the test builds that activity from
		// the recorded intent so that it gets the same extras.
		more.findViewById(R.id.more_web3).performClick();
		Intent web3Intent = started(more);
		Web3Activity web3 = Robolectric.buildActivity(Web3Activity.class, web3Intent).setup().get();
		assertEquals("翼支付", text(web3, R.id.top_title));
		assertEquals(PAGE, shadowOf((WebView) web3.findViewById(R.id.webview)).getLastLoadedUrl());
		// The rmd panel is polled because it becomes visible only after the request completes; the
		// load view must be gone by then.
		assertTrue(TestApp.waitFor(() -> web3.findViewById(R.id.rmd).getVisibility() == View.VISIBLE));
		assertEquals(View.GONE, web3.findViewById(R.id.load).getVisibility());
		web3.findViewById(R.id.down).performClick();
		Intent bestpay = started(web3);
		assertEquals(Intent.ACTION_VIEW, bestpay.getAction());
		assertEquals("http://apps.example/hd/Bestpay/BestpayV3.6.5_20140928_2_A_common.apk", bestpay.getDataString());
		WebView view = web3.findViewById(R.id.webview);
		// Same rule as in WebActivity: an outside link returns true, leaves the loaded page at
		// PAGE and starts a viewer intent.
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, OUTSIDE));
		assertEquals(PAGE, shadowOf(view).getLastLoadedUrl());
		assertEquals(OUTSIDE, started(web3).getDataString());
		// Here the page download must be queued with DownloadManager, titled with its URL, and its
		// id, 0 as the first request, recorded in DownloadReceiver.ids.
		shadowOf((WebView) web3.findViewById(R.id.webview)).getDownloadListener().onDownloadStart(APK, "", "hyou.apk",
				"application/vnd.android.package-archive", 1);
		assertEquals(APK, shadowOf(downloads(web3).getRequest(0)).getTitle().toString());
		assertTrue(DownloadReceiver.ids.contains(0L));

		// After this call the test server cannot be reached, so a new Web3Activity built from the
		// same intent must show the timeout text and keep rmd hidden.
		TestServer.unreachable();
		Web3Activity failed = Robolectric.buildActivity(Web3Activity.class, web3Intent).setup().get();
		assertTrue(TestApp.waitFor(() -> text(failed, R.id.load).equals("请求超时，请稍后重试！")));
		assertEquals(View.GONE, failed.findViewById(R.id.rmd).getVisibility());

		ActareActivity actare = TestApp.open(more, R.id.more_actare, ActareActivity.class);
		assertEquals("精彩活动", text(actare, R.id.top_title));
		ListView list = actare.findViewById(R.id.act_list);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("包下世界杯 这样看才爽",
				((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.act_title)).getText().toString());
		// Position 1 is the item whose title is checked above; it must open its page with the
		// list's title 精彩活动.
		list.performItemClick(null, 1, 1);
		assertPage(started(actare), "http://hot.yn.189.cn/hd/sjb/index.html", "精彩活动");
	}
}
