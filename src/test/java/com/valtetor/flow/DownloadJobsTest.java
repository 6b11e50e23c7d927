/*
 * Robolectric tests that sign in, open the download screens from the home screen's tiles and drive
 * them end to end against the test server. They cover downloading, pausing, resuming, failure and
 * retry, opening or updating installed apps, deleting a task, and the more and privilege buttons.
 * Each check goes through the visible row labels and toasts, the downloadState and filePath
 * columns of download4.db, and the downloaded file's length and bytes.
 */
package com.valtetor.flow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtetor.flow.util.ActivityManager;

import flowserver.ReplacementServer;

import java.io.File;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J20 the app and game download screens (and J12's privilege button on the app screen). */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {
	private static final String READER = "阅读助手", WEATHER = "天气预报";
	/**
	 * 32 × 1024 = 32768 bytes, the size every downloaded apk must have, shown on the rows as 32KB.
	 */
	private static final int APK_BYTES = 32 * 1024;
	/**
	 * Kept so a test can point http.proxyPort back at this server's port.
	 */
	private ReplacementServer server;

	@Before
	public void setUp() {
		server = TestServer.start();
		// Finishes and forgets activities registered by earlier tests, so registrations never
		// carry over from one test into the next.
		ActivityManager.getInstance().close();
	}

	/** The download screen that the home screen's tile opens, once its list has come. */
	@SuppressWarnings("unchecked")
	private static BaseActivity open(String phone, int tile) throws Exception {
		// Signs in as the given number before the home screen is built, so the screen opens for
		// that account.
		TestApp.signIn(phone);
		NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
		home.findViewById(tile).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		// The tile's intent names the screen's class, and building the screen from that intent
		// keeps any extras the tile set.
		Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		BaseActivity screen = (BaseActivity) Robolectric.buildActivity(c, next).setup().get();
		LinearLayout list = screen.findViewById(R.id.download_listview_lin);
		// Each list must show exactly two rows once loaded, or the wait fails the test.
		assertTrue(TestApp.waitFor(() -> list.getChildCount() == 2));
		return screen;
	}

	/** The row of the app named name. */
	private static View row(Activity screen, String name) {
		LinearLayout list = screen.findViewById(R.id.download_listview_lin);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Names must match exactly; row returns null when no row matches, which the delete
			// test relies on.
			if (text(row, R.id.movie_name_item).equals(name))
				return row;
		}
		return null;
	}

	/** Every row shows the server's icon (72 px wide, where the placeholder is 48). */
	private static boolean iconsShown(Activity screen) {
		LinearLayout list = screen.findViewById(R.id.download_listview_lin);
		for (int i = 0; i < list.getChildCount(); i++) {
			ImageView icon = list.getChildAt(i).findViewById(R.id.movie_headimage);
			// The width tells a loaded server icon from the placeholder; a drawable that is not a
			// bitmap counts as not shown.
			if (!(icon.getDrawable() instanceof BitmapDrawable)
					|| ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() != 72)
				return false;
		}
		return true;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static Button button(View row) {
		return row.findViewById(R.id.stop_download_bt);
	}

	/** The download4.db row of the app: {downloadState, filePath}, or null. */
	private static String[] dbRow(String name) {
		File f = RuntimeEnvironment.getApplication().getDatabasePath("download4.db");
		// Opens a fresh read-only connection on each call and closes it with its cursor, so
		// nothing stays open between checks.
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(f.getPath(), null, SQLiteDatabase.OPEN_READONLY);
				Cursor c = db.rawQuery("SELECT downloadState, filePath FROM downloadtask4 WHERE movieName=?",
						new String[] { name })) {
			return c.moveToFirst() ? new String[] { c.getString(0), c.getString(1) } : null;
		}
	}

	/** Taps the row's button and waits for the download to end with 安装; returns the file. */
	private static File download(View row, String name) {
		button(row).performClick();
		// Waits for the label 安装, then takes the path from the database row and checks that all
		// 32768 bytes arrived.
		assertTrue(TestApp.waitFor(() -> button(row).getText().toString().equals("安装")));
		File apk = new File(dbRow(name)[1]);
		assertEquals(APK_BYTES, apk.length());
		return apk;
	}

	/** An app installed on the device, with a launcher activity pkg.Main. */
	private static void install(String pkg, int versionCode) {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		PackageInfo p = new PackageInfo();
		p.packageName = pkg;
		p.versionCode = versionCode;
		p.applicationInfo = new ApplicationInfo();
		p.applicationInfo.packageName = pkg;
		// Registers the package so version lookups find it, plus a launcher activity so opening it
		// resolves to pkg.Main.
		shadowOf(pm).installPackage(p);
		ResolveInfo main = new ResolveInfo();
		main.activityInfo = new ActivityInfo();
		main.activityInfo.packageName = pkg;
		main.activityInfo.name = pkg + ".Main";
		shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), main);
	}

	@Test
	public void listsDownloadAndInstallFromBothScreens() throws Exception {
		BaseActivity apps = open("18900000001", R.id.fl_menu1);
		assertEquals("热门应用", text(apps.getWindow().getDecorView(), R.id.top_title));
		View reader = row(apps, READER);
		// Before anything starts, rows show the size, the description and a 下载 button.
		assertEquals("安装包大小：32KB", text(reader, R.id.intro));
		assertEquals("-海量图书免费读", text(reader, R.id.current_progress));
		assertEquals("下载", button(reader).getText().toString());
		assertTrue(TestApp.waitFor(() -> iconsShown(apps)));

		File apk = download(reader, READER);
		assertTrue(ShadowToast.showedToast(READER + "：开始下载"));
		assertTrue(ShadowToast.showedToast("一个任务下载完成"));
		assertEquals("下载完成", text(reader, R.id.current_progress));
		assertTrue(apk.getPath().startsWith(Environment.getExternalStorageDirectory().getPath()));
		// The saved file must equal, byte for byte, a fresh fetch of the same apk from the test
		// server.
		assertArrayEquals(new URL("http://203.0.113.10/vsm/apk/reader.apk").openStream().readAllBytes(),
				Files.readAllBytes(apk.toPath()));
		// A finished task's row holds downloadState 6.
		assertEquals("6", dbRow(READER)[0]);

		// Tapping 安装 must start an ACTION_VIEW of the saved file as an Android package archive.
		button(reader).performClick();
		assertTrue(TestApp.toast(READER + "开始安装!"));
		Intent installer = shadowOf(apps).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertEquals(apk.getPath(), installer.getData().getPath());

		BaseActivity games = open("18900000001", R.id.fl_menu2);
		assertEquals("热门游戏", text(games.getWindow().getDecorView(), R.id.top_title));
		assertEquals("安装包大小：32KB", text(row(games, "开心消消"), R.id.intro));
		download(row(games, "极速赛车"), "极速赛车");

		// the list opened again comes with the rows of the database
		BaseActivity again = open("18900000001", R.id.fl_menu2);
		// Reopened, a finished row shows 安装 and its description again, while an untouched row
		// still shows 下载.
		assertEquals("安装", button(row(again, "极速赛车")).getText().toString());
		assertEquals("-竞速赛车游戏", text(row(again, "极速赛车"), R.id.current_progress));
		assertEquals("下载", button(row(again, "开心消消")).getText().toString());
	}

	@Test
	public void pauseResumeAndRetryAfterAFailure() throws Exception {
		BaseActivity apps = open("18900000001", R.id.fl_menu1);
		Button jh = apps.findViewById(R.id.jh);
		// Waits for the privilege query to answer before any download starts.
		assertTrue(TestApp.waitFor(() -> !jh.getText().toString().equals("查询中...")));
		assertTrue(TestApp.waitFor(() -> iconsShown(apps))); // nothing else on the way
		View reader = row(apps, READER);

		CountDownLatch gate = new CountDownLatch(1);
		// The latch goes to slowNetwork and is released only after the pause, so the download is
		// still running when it is paused.
		TestServer.slowNetwork(gate);
		button(reader).performClick();
		assertTrue(TestApp.waitFor(() -> button(reader).getText().toString().equals("暂停")));
		assertTrue(text(reader, R.id.current_progress), text(reader, R.id.current_progress).matches("\\d+%"));
		assertTrue(text(reader, R.id.movie_file_size).endsWith("/s"));
		assertEquals(View.VISIBLE, reader.findViewById(R.id.ll_down).getVisibility());
		// While running, the row holds downloadState 2.
		assertEquals("2", dbRow(READER)[0]);

		button(reader).performClick();
		assertTrue(TestApp.toast(READER + ":暂停"));
		assertEquals("继续下载", button(reader).getText().toString());
		gate.countDown();
		File apk = new File(dbRow(READER)[1]);
		assertTrue(TestApp.waitFor(() -> apk.length() > 0));
		// A pause must hold even if data still arrives: after half a second and an idle main
		// looper the label is unchanged and the file is short of 32768 bytes.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("继续下载", button(reader).getText().toString());
		assertTrue(apk.length() < APK_BYTES);

		button(reader).performClick();
		// Resuming switches the label to 暂停 at once, without waiting, and the finished file must
		// then match the server's bytes.
		assertEquals("暂停", button(reader).getText().toString());
		assertTrue(TestApp.waitFor(() -> button(reader).getText().toString().equals("安装")));
		assertArrayEquals(new URL("http://203.0.113.10/vsm/apk/reader.apk").openStream().readAllBytes(),
				Files.readAllBytes(apk.toPath()));

		// no network: the download fails, 重试 starts it again; opened again, the screen offers to go on
		View weather = row(apps, WEATHER);
		TestServer.unreachable();
		button(weather).performClick();
		assertTrue(TestApp.waitFor(() -> button(weather).getText().toString().equals("重试")));
		assertTrue(TestApp.toast(WEATHER + "：下载失败!可能是网络超时或内存卡空间不足"));
		assertEquals("下载失败", text(weather, R.id.current_progress));
		// A failed task's row holds downloadState 5.
		assertEquals("5", dbRow(WEATHER)[0]);
		button(weather).performClick();
		assertTrue(ShadowToast.showedToast(WEATHER + "：重新开始这个任务"));
		// With the server still unreachable, the retried task fails again and the button returns.
		assertTrue(TestApp.waitFor(() -> button(weather).getVisibility() == View.VISIBLE
				&& button(weather).getText().toString().equals("重试")));
		// Points the proxy port back at the test server so the reopened screen's requests go
		// through.
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));

		View again = row(open("18900000001", R.id.fl_menu1), WEATHER);
		assertEquals("继续下载", button(again).getText().toString());
		// Reopened, the failed row is offered as paused rather than as failed.
		assertEquals("已暂停", text(again, R.id.movie_file_size));
		button(again).performClick();
		assertTrue(TestApp.waitFor(() -> button(again).getText().toString().equals("安装")));
		assertEquals(APK_BYTES, new File(dbRow(WEATHER)[1]).length());
	}

	@Test
	public void installedAppsOpenOrUpdate() throws Exception {
		install("com.example.weather", 5);
		BaseActivity apps = open("18900000001", R.id.fl_menu1);
		View weather = row(apps, WEATHER);
		assertEquals("打开", button(weather).getText().toString());
		button(weather).performClick();
		// An installed app's button reads 打开 and launches its pkg.Main activity.
		assertEquals("com.example.weather.Main", shadowOf(apps).getNextStartedActivity().getComponent().getClassName());

		// an older version than the one downloaded (3): 更新 fetches it again, which the server finds complete
		File apk = download(row(apps, READER), READER);
		install("com.example.reader", 2);
		BaseActivity again = open("18900000001", R.id.fl_menu1);
		View reader = row(again, READER);
		// With version 2 installed the button reads 更新, and the fresh fetch leaves the file at its
		// full length.
		assertEquals("更新", button(reader).getText().toString());
		button(reader).performClick();
		assertTrue(TestApp.waitFor(() -> button(reader).getText().toString().equals("安装")));
		assertEquals("下载完成", text(reader, R.id.current_progress));
		assertEquals(APK_BYTES, apk.length());
		assertEquals("com.example.reader.Main", shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void deleteRemovesRowFileAndRecord() throws Exception {
		BaseActivity apps = open("18900000001", R.id.fl_menu1);
		View reader = row(apps, READER);
		File apk = download(reader, READER);
		reader.findViewById(R.id.delete_movie).performClick();
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		// Deleting first asks for confirmation, naming the app.
		assertEquals("删除" + READER + "?", shadowOf(prompt).getMessage().toString());
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the deletion finish before the row, the file and the
		// database record are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(row(apps, READER));
		assertFalse(apk.exists());
		assertNull(dbRow(READER));
	}

	@Test
	public void moreLinksAndThePrivilegeButton() throws Exception {
		BaseActivity apps = open("18900000001", R.id.fl_menu1);
		Button jh = apps.findViewById(R.id.jh);
		// For this account the privilege button ends as 未激活 and enabled, and tapping it opens
		// ActivateActivity.
		assertTrue(TestApp.waitFor(() -> jh.getText().toString().equals("未激活")));
		assertTrue(jh.isEnabled());
		jh.performClick();
		assertEquals(ActivateActivity.class.getName(), shadowOf(apps).getNextStartedActivity().getComponent().getClassName());
		apps.findViewById(R.id.more).performClick();
		Intent more = shadowOf(apps).getNextStartedActivity();
		WebActivity web = Robolectric.buildActivity(WebActivity.class, more).setup().get();
		// The apps screen's more button opens a web screen titled 热门应用 that loads a fixed listing
		// page.
		assertEquals("热门应用", text(web.getWindow().getDecorView(), R.id.top_title));
		assertEquals("http://portal.np.mobilem.360.cn/apptab.php?tabtype=new&from=chinanet_yn",
				shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

		BaseActivity games = open("18900000001", R.id.fl_menu2);
		games.findViewById(R.id.more).performClick();
		Intent gamesMore = shadowOf(games).getNextStartedActivity();
		// The games screen passes its title and its page to the web screen in the title and
		// cur_url extras.
		assertEquals("热门游戏", gamesMore.getStringExtra("title"));
		assertEquals("http://portal.np.mobilem.360.cn/gametab.php?tabtype=new&from=chinanet_yn",
				gamesMore.getStringExtra("cur_url"));

		// A different account gets 已激活, with the button disabled.
		BaseActivity active = open("18900000003", R.id.fl_menu1);
		Button jh3 = active.findViewById(R.id.jh);
		assertTrue(TestApp.waitFor(() -> jh3.getText().toString().equals("已激活")));
		assertFalse(jh3.isEnabled());
	}

	/** Left before the privilege query answers: the screen closes its loading dialog; the failed answers land quietly. */
	@Test
	public void leavingBeforeTheAnswerClosesTheLoadingDialog() throws Exception {
		TestApp.signIn("18900000001");
		BaseActivity apps;
		try (ServerSocket silent = new ServerSocket(0)) { // takes the connections and never answers
			// Pointing the proxy at this port keeps the privilege query pending, so the loading
			// dialog is still showing.
			System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
			ActivityController<NewDownloadManagerActivity> screen = Robolectric.buildActivity(NewDownloadManagerActivity.class).setup();
			apps = screen.get();
			Dialog loading = ShadowDialog.getLatestDialog();
			assertTrue(loading.isShowing());
			// Destroying the screen while the query hangs must dismiss its dialog.
			screen.pause().stop().destroy();
			assertFalse(loading.isShowing());
		}
		// Closing the socket at the end of the try block makes the hanging requests fail; the
		// destroyed screen still shows 加载失败, hides txt_load and toasts the network error.
		assertTrue(TestApp.waitFor(() -> TestApp.text(apps, R.id.jh).equals("加载失败")
				&& apps.findViewById(R.id.txt_load).getVisibility() == View.GONE));
		assertEquals("网络异常，请重新尝试", ShadowToast.getTextOfLatestToast());
	}
}
