/*
 * Drives the More screen through Robolectric against a test server. Each test signs in, builds the
 * screen and presses its rows, then checks dialogs, toasts, started intents, stored preferences
 * and the ongoing notification. setUp starts the server and closes the activities tracked by
 * ActivityManager, so screens left by an earlier test do not interfere. The ongoing helper reads
 * the notification posted under the app_name id, which lets the log-out and toggle tests see the
 * status-bar monitor appear and vanish. The ranking test installs UidTraffic as the TrafficStats
 * shadow and fills its per-uid byte map through the app helper before the ranking screen reads it.
 */
package com.valtetor.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.valtetor.flow.TestApp.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Process;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valtetor.flow.spf.OwnSharePreference;
import com.valtetor.flow.spf.Remind3gSharePreference;
import com.valtetor.flow.util.ActivityManager;
import com.valtetor.flow.view.LscPromptDialog;
import com.valtetor.flow.view.LscTwoCodeDialog;
import com.valtetor.flow.view.LscWaringDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTrafficStats;

/** The More screen's jobs: log out, warning threshold, notification bar, share, QR code, about, messages, traffic ranking. */
@RunWith(RobolectricTestRunner.class)
public class MoreJobsTest {
	@Before
	public void setUp() {
		TestServer.start();
		// Closing the tracked activity stack means checks such as home.isFinishing in the log-out
		// test see only screens built in this test.
		ActivityManager.getInstance().close();
	}

	/**
	 * Signs the phone in before building, so setup(), which runs create, start and resume, finds
	 * the stored account.
	 */
	private static MoreFunctionActivity more(String phone) {
		TestApp.signIn(phone);
		return Robolectric.buildActivity(MoreFunctionActivity.class).setup().get();
	}

	/**
	 * Looks the notification up by the id R.string.app_name in the shadow NotificationManager;
	 * null means nothing is posted under that id.
	 */
	private static Notification ongoing(Context app) {
		return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(R.string.app_name);
	}

	/** J5: from the home screen's More, the account is logged out only after the prompt's ok. */
	@Test
	public void logOutClearsTheAccountAndReturnsToLogin() {
		Context app = TestApp.signIn("18900000001");
		NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
		MoreFunctionActivity more = TestApp.open(home, R.id.top_more, MoreFunctionActivity.class);
		// The header masks the middle four digits: 18900000001 shows as 189****0001.
		assertEquals("189****0001", text(more, R.id.txt_phonenum));
		// The ongoing notification appears some time after the screens come up, so the later
		// assertNull only means something once it has been seen here.
		assertTrue(TestApp.waitFor(() -> ongoing(app) != null));

		// The qh row brings up the log-out prompt; dismissing it with cancle must leave the stored
		// phone untouched.
		more.findViewById(R.id.qh).performClick();
		LscPromptDialog prompt = (LscPromptDialog) ShadowDialog.getLatestDialog();
		assertEquals("你确定要注销当前的帐号?", ((TextView) prompt.findViewById(R.id.msg_content)).getText().toString());
		prompt.cancle.performClick();
		assertFalse(prompt.isShowing());
		assertEquals("18900000001", new OwnSharePreference(app).getPhone());

		// The second attempt goes through the phone-number row, which brings up the same prompt,
		// and confirms with ok.
		more.findViewById(R.id.more_phonenum).performClick();
		((LscPromptDialog) ShadowDialog.getLatestDialog()).ok.performClick();
		// A progress dialog shows while logging out, and the screen finishes only when that work
		// ends, hence the wait.
		assertEquals("正在注销中...", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		assertTrue(TestApp.waitFor(more::isFinishing));
		// Log-out starts LoginActivity, stores an empty phone, removes the ongoing notification
		// and finishes the home screen as well.
		assertEquals(LoginActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", new OwnSharePreference(app).getPhone());
		assertNull(ongoing(app));
		assertTrue(home.isFinishing());
	}

	/** J24: the warning threshold takes 1 to 100 only, is stored and shown on the row. */
	@Test
	public void warningThresholdIsCheckedStoredAndShown() {
		MoreFunctionActivity more = more("18900000001");
		// Before any change the row shows the stored threshold of 80.
		assertEquals("(预警区间80%)", text(more, R.id.home_set_GV_Waring));
		more.findViewById(R.id.more_setyj).performClick();
		LscWaringDialog dialog = (LscWaringDialog) ShadowDialog.getLatestDialog();
		assertEquals("设置预警值", ((TextView) dialog.findViewById(R.id.msg_title)).getText().toString());
		EditText edit = dialog.findViewById(R.id.dialog_waring_edit);
		assertEquals("80", edit.getText().toString());

		// Each pair is an input and the toast it must give while the dialog stays open: empty, 0
		// and 101 outside the 1 to 100 range, and 99999999999, which is above int's maximum of
		// 2147483647 and gets the invalid-number message instead of the range one.
		String[][] wrong = { { "", "不能为空哦~~" }, { "0", "输入范围为0到100。(不包含0)" },
				{ "101", "输入范围为0到100。(不包含0)" }, { "99999999999", "请输入有效的数字" } };
		for (String[] w : wrong) {
			edit.setText(w[0]);
			dialog.ok.performClick();
			assertEquals(w[1], ShadowToast.getTextOfLatestToast());
			assertTrue(dialog.isShowing());
		}
		// 100, the upper bound, is accepted, closes the dialog, is stored through
		// Remind3gSharePreference and is shown on the row.
		edit.setText("100");
		dialog.ok.performClick();
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isShowing());
		assertEquals(100, new Remind3gSharePreference(more).getRemind_3g());
		assertEquals("(预警区间100%)", text(more, R.id.home_set_GV_Waring));
	}

	/** J24: the toggle puts up and takes down the ongoing notification; without a login it refuses. */
	@Test
	public void notificationBarToggle() {
		MoreFunctionActivity more = more("18900000001");
		CheckBox toggle = more.findViewById(R.id.toggle_notification);
		// For a signed-in user the toggle starts checked.
		assertTrue(toggle.isChecked());
		// Unchecking stores false for the main-notification preference and toasts that monitoring
		// is off.
		toggle.performClick();
		assertEquals("通知栏监控已关闭", ShadowToast.getTextOfLatestToast());
		assertFalse(new Remind3gSharePreference(more).getOpenMainNotification());

		// Checking again posts the notification a little later, with FLAG_ONGOING_EVENT set.
		toggle.performClick();
		assertTrue(TestApp.waitFor(() -> ongoing(more) != null));
		assertTrue((ongoing(more).flags & Notification.FLAG_ONGOING_EVENT) != 0);
		// A third click removes it at once, with no wait needed.
		toggle.performClick();
		assertNull(ongoing(more));

		// Clearing OwnSharePreference signs the user out; a screen built afterwards refuses the
		// toggle with the not-logged-in toast.
		new OwnSharePreference(more).clear();
		MoreFunctionActivity signedOut = Robolectric.buildActivity(MoreFunctionActivity.class).setup().get();
		signedOut.findViewById(R.id.toggle_notification).performClick();
		assertEquals("对不起，您还没有登录，无法操作！", ShadowToast.getTextOfLatestToast());
	}

	/** J25: share opens Android's chooser with the title, text and picture; the QR code shows in its dialog. */
	@Test
	public void shareAndQrCode() {
		MoreFunctionActivity.SHARE_IMAGE = ""; // static: left by an earlier test's screen
		MoreFunctionActivity more = more("18900000001");
		// The screen writes the share picture to a file and records its path in SHARE_IMAGE; once
		// that file has content, the intent below can point at it.
		assertTrue(TestApp.waitFor(() -> new File(MoreFunctionActivity.SHARE_IMAGE).length() > 0));
		more.findViewById(R.id.more_share).performClick();
		// Share starts a chooser whose EXTRA_INTENT is an ACTION_SEND carrying the subject, text
		// that begins with the download url string, and the picture's file Uri as EXTRA_STREAM.
		Intent chooser = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("微流量", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(more.getString(R.string.downurl)));
		assertEquals(Uri.fromFile(new File(MoreFunctionActivity.SHARE_IMAGE)),
				send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));

		// The QR row shows LscTwoCodeDialog; its ok closes it.
		more.findViewById(R.id.more_code).performClick();
		LscTwoCodeDialog code = (LscTwoCodeDialog) ShadowDialog.getLatestDialog();
		assertTrue(code.isShowing());
		code.ok.performClick();
		assertFalse(code.isShowing());
	}

	/** J23 and J29: about shows the version name; the message center opens with its title. */
	@Test
	public void aboutAndMessageCenter() {
		MoreFunctionActivity more = more("18900000001");
		// Each row starts a screen that open returns built, so its fields can be read straight
		// away.
		assertEquals("版本信息：V2.7", text(TestApp.open(more, R.id.more_about, AboutActivity.class), R.id.version));
		assertEquals("消息中心", text(TestApp.open(more, R.id.more_message, MessageCenterActivity.class), R.id.top_title));
	}

	/**
	 * Installs a package in the shadow PackageManager with the given uid and flags, and with its
	 * source path set to apk so the screen can read a size. It then records rx and tx bytes for
	 * that uid in UidTraffic.
	 */
	private static void app(MoreFunctionActivity more, File apk, String pkg, int uid, int flags, long rx, long tx) {
		PackageInfo p = new PackageInfo();
		p.packageName = pkg;
		p.applicationInfo = new ApplicationInfo();
		p.applicationInfo.packageName = pkg;
		p.applicationInfo.nonLocalizedLabel = pkg;
		p.applicationInfo.uid = uid;
		p.applicationInfo.flags = flags;
		p.applicationInfo.publicSourceDir = apk.getPath();
		shadowOf(more.getPackageManager()).installPackage(p);
		UidTraffic.bytes.put(uid, new long[] { rx, tx });
	}

	/** The device's per-app traffic counters, which Robolectric leaves unsupported. */
	@Implements(TrafficStats.class)
	public static class UidTraffic extends ShadowTrafficStats {
		/**
		 * Holds {rx, tx} per uid, filled by the app helper and read by the two shadow methods.
		 */
		static final Map<Integer, long[]> bytes = new HashMap<>();

		@Implementation
		protected static long getUidRxBytes(int uid) {
			// A uid with no entry reports -1, the value TrafficStats uses for unsupported.
			return bytes.getOrDefault(uid, new long[] { -1, -1 })[0];
		}

		@Implementation
		protected static long getUidTxBytes(int uid) {
			return bytes.getOrDefault(uid, new long[] { -1, -1 })[1];
		}
	}

	/** J26: installed apps of the user with at least 1 KB of traffic, the most first. */
	@Test
	@Config(shadows = UidTraffic.class)
	public void trafficRankingListsUserAppsByTraffic() throws Exception {
		MoreFunctionActivity more = more("18900000001");
		File apk = new File(more.getCacheDir(), "app.apk");
		// A file of 3 × 1024 × 1024 zero bytes, which is why every row's size reads 3.0M.
		Files.write(apk.toPath(), new byte[3 * 1024 * 1024]);
		// org.small has 2048 + 1024 = 3072 bytes (3k) and org.big has 10240 + 5120 = 15360 (15k).
		// org.none has 1023 bytes each way, under 1 KB in each direction, and is left out.
		// org.system carries FLAG_SYSTEM and is left out despite its 99 KB.
		app(more, apk, "org.small", Process.FIRST_APPLICATION_UID + 1, 0, 2048, 1024);
		app(more, apk, "org.big", Process.FIRST_APPLICATION_UID + 2, 0, 10 * 1024, 5 * 1024);
		app(more, apk, "org.none", Process.FIRST_APPLICATION_UID + 3, 0, 1023, 1023);
		app(more, apk, "org.system", Process.FIRST_APPLICATION_UID + 4, ApplicationInfo.FLAG_SYSTEM, 99 * 1024, 0);
		ControlLlphActivity ranking = TestApp.open(more, R.id.more_fpl, ControlLlphActivity.class);
		ListView list = ranking.findViewById(R.id.list_app);
		// The list gets its adapter only after loading finishes, so wait for it.
		assertTrue(TestApp.waitFor(() -> list.getAdapter() != null));
		assertEquals("流量排行(2g/3g)", text(ranking, R.id.top_title));
		// Two rows remain, with org.big first because it has more traffic.
		assertEquals(2, list.getAdapter().getCount());
		String[][] rows = { { "org.big", "后台流量:15k" }, { "org.small", "后台流量:3k" } };
		for (int i = 0; i < rows.length; i++) {
			// With a null convertView, getView inflates a new row, so rows can be checked without
			// laying the list out.
			android.view.View row = list.getAdapter().getView(i, null, list);
			assertEquals(rows[i][0], ((TextView) row.findViewById(R.id.app_name)).getText().toString());
			assertEquals(rows[i][1], ((TextView) row.findViewById(R.id.app_flow)).getText().toString());
			assertEquals("3.0M", ((TextView) row.findViewById(R.id.app_size)).getText().toString());
		}
	}
}
