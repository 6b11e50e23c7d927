/*
 * Checks the update flow on the About screen against the server's update file. A test sets a newer
 * version and whether it is forced, presses the check button and answers the offer dialog. It then
 * follows the download to the install intent, comparing the saved file byte for byte with what the
 * server serves. Other tests cover a download that fails at once or after a partial answer, and a
 * check with no network or an unreachable server. setUp reseeds the server, clears the static exit
 * flag and marks external storage as mounted, where the APK is expected.
 */
package com.valtetor.flow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;

import com.valtetor.flow.util.ActivityManager;

import flowserver.ReplacementServer;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J21 update check: About's button reads the server's update file; a newer version is downloaded and offered for install. */
@RunWith(RobolectricTestRunner.class)
public class UpdateJobTest {
	private ReplacementServer server;

	@Before
	public void setUp() {
		server = TestServer.start();
		ActivityManager.getInstance().close();
		// The flag is static and becomes true after a finished download, so it is cleared here for
		// the decline and install checks to see only this test's effect.
		SplashActivity.isExsit = false;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** About, reached from the More screen. */
	private static AboutActivity about() {
		TestApp.signIn("18900000001");
		MoreFunctionActivity more = Robolectric.buildActivity(MoreFunctionActivity.class).setup().get();
		return TestApp.open(more, R.id.more_about, AboutActivity.class);
	}

	/** Presses the button and waits for the offer of a new version. */
	private static AlertDialog offer(AboutActivity about) {
		// Resetting the dialog record makes the wait match only an AlertDialog shown after this
		// click, not an offer from an earlier call.
		ShadowDialog.reset();
		about.checkUpdate.performClick();
		assertTrue(TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
		AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("有新的版本", shadowOf(offer).getTitle().toString());
		assertEquals("修复已知问题，提升稳定性。", shadowOf(offer).getMessage().toString());
		// The offer is not cancelable, so back or an outside touch cannot close it and one of its
		// buttons must be pressed.
		assertFalse(shadowOf(offer).isCancelable());
		return offer;
	}

	/** The install prompt for the downloaded file, which holds the server's APK. */
	private void installed(AboutActivity about) throws Exception {
		// The intent is only peeked during the wait, so the next line still receives it.
		assertTrue(TestApp.waitFor(() -> shadowOf(about).peekNextStartedActivity() != null));
		Intent install = shadowOf(about).getNextStartedActivity();
		File apk = new File(Environment.getExternalStorageDirectory(), "com.valtetor.flow.apk");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The install intent points at the downloaded file with a file URI and the package-archive
		// type.
		assertEquals("file://" + apk.getPath(), install.getDataString());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The expected bytes are read from the server's own port, so the comparison fails if the
		// download was cut short or altered.
		byte[] served = new URL("http://127.0.0.1:" + server.getPort() + "/ynjk/apk/flow.apk").openStream().readAllBytes();
		assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
		assertTrue(SplashActivity.isExsit);
	}

	/** Up to date, then a newer version: declined, then accepted, downloaded with progress and offered for install. */
	@Test
	public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
		AboutActivity about = about();
		about.checkUpdate.performClick();
		// The checking toast is read without waiting, so it must be shown on the click itself.
		assertEquals("正在检测中...", ShadowToast.getTextOfLatestToast());
		// With the seeded update file the app's version is current, so the first check only
		// toasts.
		assertTrue(TestApp.toast("您已经是最新版本了。"));

		// Version 28 with must 01 is newer than the app and optional, so the offer shows both
		// buttons.
		server.setUpdate(28, "01");
		AlertDialog offer = offer(about);
		assertEquals("下次再说", offer.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertTrue(TestApp.toast("您取消了更新"));
		// Declining leaves the exit flag false, unlike a completed download.
		assertFalse(SplashActivity.isExsit);

		offer = offer(about);
		assertEquals("现在更新", offer.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("正在下载更新", shadowOf(progress).getMessage().toString());
		assertEquals("正在下载最新版本...", ShadowToast.getTextOfLatestToast());
		installed(about);
		// Progress is read after the install intent is seen, so it must have reached 100 by the
		// time the download completed.
		assertEquals(100, progress.getProgress());
	}

	/** A forced update (must 00) offers only "更新", which downloads and installs. */
	@Test
	public void forcedUpdateOffersOnlyUpdate() throws Exception {
		server.setUpdate(28, "00");
		AboutActivity about = about();
		AlertDialog offer = offer(about);
		// A forced offer hides the decline button, so only the update path remains.
		assertEquals(View.GONE, offer.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		assertEquals("更新", offer.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		installed(about);
	}

	/** The download fails, at once or when the connection ends before the whole file: the progress closes, nothing is installed. */
	@Test
	public void failedDownloadInstallsNothing() throws Exception {
		server.setUpdate(28, "01");
		AboutActivity about = about();
		File apk = new File(Environment.getExternalStorageDirectory(), "com.valtetor.flow.apk");
		offer(about);
		// The proxy is pointed at a closed port only after the offer is shown, so the check
		// succeeds and only the download fails.
		TestServer.unreachable();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(TestApp.toast("网络出现异常，下载失败。"));
		// After the failure toast, the progress dialog must already be closed.
		assertFalse(progress.isShowing());

		// Pointing the proxy back at the server lets the second check reach the update file.
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		offer(about);
		// The latch is already at zero, so the slow proxy passes the first 16 KB and then drops
		// the connection, leaving a partial answer.
		TestServer.slowNetwork(new CountDownLatch(0));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(TestApp.toast("网络出现异常，下载失败。"));
		// The file holds some bytes but fewer than 32 KB, so the partial answer was written, and
		// no install intent follows.
		assertTrue(apk.length() > 0 && apk.length() < 32 * 1024);
		assertNull(shadowOf(about).getNextStartedActivity());
	}

	/** Without a network, and when the server cannot be reached. */
	@Test
	public void checkFailures() throws Exception {
		AboutActivity about = about();
		ConnectivityManager cm = about.getSystemService(ConnectivityManager.class);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		about.checkUpdate.performClick();
		// With no active network, the check toasts at once, without a wait.
		assertEquals("请检查网络是否连接", ShadowToast.getTextOfLatestToast());

		shadowOf(cm).setActiveNetworkInfo(network);
		TestServer.unreachable();
		about.checkUpdate.performClick();
		// An unreachable server gives a different toast from a missing network.
		assertTrue(TestApp.toast("请求失败，稍后重试！"));
	}
}
