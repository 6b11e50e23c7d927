/*
 * Runs the app's launch path from the manifest's launcher activity. The splash screen is idled
 * until it starts the guide, whose result extra tells whether a phone is stored for the current
 * SIM. The guide's start button then leads to login or to home. A second launch in the first test
 * goes straight to login, so the first run leaves a mark the splash reads. The guide's download
 * buttons are checked through the requests queued in the shadow download manager.
 */
package com.valtetor.flow;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

/** The start from the launcher: splash, the first-run guide and where its buttons lead. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private Application app;

	@Before
	public void setUp() {
		TestServer.start();
		app = RuntimeEnvironment.getApplication();
	}

	/** Starts the manifest's launcher activity as the launcher does and returns the screen it opens. */
	private Intent launch() throws Exception {
		// The intent comes from the package manager as a system launcher would build it, so the
		// test follows whichever activity the manifest marks as the launcher.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity splash = Robolectric.buildActivity(cls, intent).setup().get();
		// Up to 200 rounds of 100 ms of main-looper time, about 20 s of the app's time, each with
		// a 20 ms real pause for worker threads; the first started activity ends the wait.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent next = shadowOf(splash).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("the launcher opened no screen");
	}

	private String pressStart(Intent guide) {
		NavgActivity navg = Robolectric.buildActivity(NavgActivity.class, guide).setup().get();
		navg.findViewById(R.id.startBtn4).performClick();
		// Only the class name of the screen the button starts is returned; that screen is never
		// built.
		return shadowOf(navg).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void withoutPhoneTheGuideLeadsToLoginAndLaterRunsSkipIt() throws Exception {
		Intent guide = launch();
		assertEquals(NavgActivity.class.getName(), guide.getComponent().getClassName());
		// Without a stored phone, the splash hands the guide fail, and the start button then leads
		// to login.
		assertEquals("fail", guide.getStringExtra("result"));
		assertEquals(LoginActivity.class.getName(), pressStart(guide));
		// The second launch skips the guide and opens login directly.
		assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());
	}

	@Test
	public void withThePhoneOfThisSimTheGuideLeadsHome() throws Exception {
		// Storing a phone together with the SIM's IMSI is what makes the splash pass success.
		TestApp.signIn("18900000001");
		Intent guide = launch();
		assertEquals(NavgActivity.class.getName(), guide.getComponent().getClassName());
		assertEquals("success", guide.getStringExtra("result"));
		assertEquals(NewHomeActivity.class.getName(), pressStart(guide));
	}

	@Test
	public void guideButtonsEnqueueDownloads() {
		NavgActivity navg = Robolectric.buildActivity(NavgActivity.class).setup().get();
		// Buttons and names are paired by index, and each click must toast the start of its own
		// download.
		int[] buttons = { R.id.startBtn1, R.id.startBtn2, R.id.startBtn3 };
		String[] names = { "网易新闻", "嗨游", "碰碰" };
		for (int i = 0; i < buttons.length; i++) {
			navg.findViewById(buttons[i]).performClick();
			assertEquals("开始下载文件" + names[i], ShadowToast.getTextOfLatestToast());
		}
		ShadowDownloadManager downloads = shadowOf((DownloadManager) navg.getSystemService(Context.DOWNLOAD_SERVICE));
		List<String> titles = new ArrayList<>();
		// Request ids are probed from 0 until as many requests as the shadow counts are found,
		// bounded at 100. Titles are collected in id order, so the expected order matches the
		// clicks only when ids rise with each enqueue.
		for (long id = 0; id < 100 && titles.size() < downloads.getRequestCount(); id++) {
			DownloadManager.Request request = downloads.getRequest(id);
			if (request != null) {
				titles.add(shadowOf(request).getTitle() + " " + shadowOf(request).getUri());
			}
		}
		assertEquals(List.of("网易新闻 http://shouji.360tpcdn.com/150707/3c8d3c063b4d08fc981af8a76ec1002a/com.netease.cloudmusic_53.apk",
				"嗨游 http://203.0.113.10/ynjk/apk/hyou.apk", "碰碰 http://203.0.113.10/ynjk/apk/pengpeng.apk"), titles);
	}
}
