package com.valtetor.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.valtetor.flow.spf.OwnSharePreference;
import com.valtetor.flow.util.AES2;
import com.valtetor.flow.util.ActivityManager;
import com.valtetor.flow.view.LscPromptDialog;

import flowserver.ReplacementServer;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home screen's jobs: balance rings, flow detail, welcome gift, flow bank, points, push and exit. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
	private ReplacementServer server;

	@Before
	public void setUp() {
		server = TestServer.start();
		ActivityManager.getInstance().close();
	}

	/** The home screen of a signed-in subscriber, once its rings show the balance. */
	private static NewHomeActivity home(String phone) {
		TestApp.signIn(phone);
		NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
		assertTrue(TestApp.waitFor(() -> text(home, R.id.txt_left).length() > 0));
		return home;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** Waits for a prompt whose ok button reads okText. */
	private static LscPromptDialog prompt(String okText) {
		assertTrue(TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof LscPromptDialog
				&& ((LscPromptDialog) ShadowDialog.getLatestDialog()).ok.getText().toString().equals(okText)));
		return (LscPromptDialog) ShadowDialog.getLatestDialog();
	}

	/** The activity of the current tab. */
	private static Activity tab(TabeFlowActivity tabs) {
		return tabs.getLocalActivityManager().getCurrentActivity();
	}

	private static String started(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	/** The file's permissions as ls shows them, e.g. rw-r--r--. */
	private static String mode(File f) {
		try {
			return PosixFilePermissions.toString(Files.getPosixFilePermissions(f.toPath()));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** J6: the two rings from the server's balance; top_refresh queries it again. */
	@Test
	public void ringsShowTheBalanceAndRefresh() {
		NewHomeActivity home = home("18900000001");
		assertEquals("622.0M", text(home, R.id.txt_left));
		assertEquals("已用562.0M", text(home, R.id.txt_used));
		assertEquals("1.0G", text(home, R.id.TextView03));
		assertEquals("已用0.0K", text(home, R.id.TextView02));
		home.findViewById(R.id.top_refresh).performClick();
		assertEquals("正在刷新中...", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		assertTrue(TestApp.toast("页面流量刷新成功"));
	}

	/** J6, J13: a subscriber with one plan has an empty off-peak ring and no flow bank account. */
	@Test
	public void newSubscriberHasNoOffPeakRingAndNoBankAccount() {
		NewHomeActivity home = home("18900000002");
		assertEquals("400.0M", text(home, R.id.txt_left));
		assertEquals("0GB", text(home, R.id.TextView03));
		assertEquals("未订购流量", text(home, R.id.TextView02));
		assertTrue(TestApp.waitFor(() -> home.findViewById(R.id.tv_wj).getVisibility() == View.VISIBLE));
		assertEquals(View.GONE, home.findViewById(R.id.ll_l1).getVisibility());
	}

	/** J6: with another SIM than the one signed in, there is no balance, at start or on refresh. */
	@Test
	public void anotherSimGetsNoBalance() {
		Context app = TestApp.signIn("18900000001");
		shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId("460039999999999");
		NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
		assertTrue(TestApp.toast("获取手机号失败！"));
		home.findViewById(R.id.top_refresh).performClick();
		assertTrue(TestApp.toast("未查询到流量信息，请稍后再试！"));
		assertEquals("", text(home, R.id.txt_left));
	}

	/** J7: each ring opens the detail tabs on its category; the tabs list the server's resources. */
	@Test
	public void ringsOpenFlowDetailByCategory() {
		NewHomeActivity home = home("18900000001");
		home.findViewById(R.id.iv_progress).performClick();
		assertEquals(0, shadowOf(home).getNextStartedActivity().getIntExtra("tab", -1));
		home.findViewById(R.id.ImageView01).performClick();
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals(TabeFlowActivity.class.getName(), detail.getComponent().getClassName());
		TabeFlowActivity tabs = Robolectric.buildActivity(TabeFlowActivity.class, detail).setup().get();
		assertTrue(TestApp.waitFor(() -> tab(tabs) instanceof FlowDetailActivity));
		assertEquals(1, tabs.getTabHost().getCurrentTab());
		assertEquals("总流量1.0G,剩余流量1.0G", text(tabs, R.id.flowtxt));
		assertEquals("夜游包 闲时流量 已用0.0K,剩余1.0G 0.0%", row(tabs, 0));
		tabs.findViewById(R.id.tab3).performClick();
		assertTrue(TestApp.waitFor(() -> tabs.getTabHost().getCurrentTab() == 2));
		assertEquals("总流量1.0G,剩余流量924.0M", text(tabs, R.id.flowtxt));
		assertEquals("定向流量包 定向流量 已用100.0M,剩余924.0M 9.8%", row(tabs, 0));
	}

	/** The texts of one row of the current detail tab. */
	private static String row(TabeFlowActivity tabs, int i) {
		ListView list = tab(tabs).findViewById(R.id.lv_ty);
		View row = list.getAdapter().getView(i, null, list);
		StringBuilder b = new StringBuilder();
		for (int id : new int[] { R.id.tc_name, R.id.tc_name2, R.id.txt1, R.id.txt2, R.id.flow_proportion }) {
			b.append(((TextView) row.findViewById(id)).getText()).append(id == R.id.txt1 ? "" : " ");
		}
		return b.toString().trim();
	}

	/** J7: a category with no package, and a failed query; a second detail screen leaves the first one's tabs alone. */
	@Test
	public void flowDetailEmptyAndFailedTabs() {
		Context app = TestApp.signIn("18900000002");
		Intent offPeak = new Intent(app, TabeFlowActivity.class).putExtra("tab", 1);
		TabeFlowActivity tabs = Robolectric.buildActivity(TabeFlowActivity.class, offPeak).setup().get();
		assertTrue(TestApp.waitFor(() -> tab(tabs) instanceof FlowDetailActivity));
		assertEquals("暂未订购该类型套餐", text(tab(tabs), R.id.empty));

		shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId("460039999999999");
		TabeFlowActivity failed = Robolectric.buildActivity(TabeFlowActivity.class, offPeak).setup().get();
		assertTrue(TestApp.toast("查询失败"));
		assertEquals("数据加载失败", text(failed, R.id.flowtxt));
		assertEquals("抱歉，网络异常请稍后再试", text(tab(failed), R.id.empty));

		tabs.findViewById(R.id.tab3).performClick();
		assertEquals(2, tabs.getTabHost().getCurrentTab());
		assertEquals(1, failed.getTabHost().getCurrentTab());
	}

	/** J11: not yet taken, the gift is offered, claimed and ordered on the server; once taken, it is not offered. */
	@Test
	public void welcomeGiftIsOfferedOnceAndClaimed() {
		TestApp.signIn("18900000001");
		Robolectric.buildActivity(NewHomeActivity.class).setup();
		LscPromptDialog gift = prompt("立即领取");
		assertEquals("感谢使用微流量客户端，送上60MB流量作为见面礼，请笑纳。^_^", text(gift, R.id.msg_content));
		gift.ok.performClick();
		assertTrue(text(prompt("立即激活"), R.id.msg_content).startsWith("成功领取60MB省内流量"));
		assertTrue(server.products("18900000001").contains("1639646"));

		ShadowDialog.reset();
		Context app = TestApp.signIn("18900000003");
		Robolectric.buildActivity(NewHomeActivity.class).setup();
		assertTrue(TestApp.waitFor(() -> new OwnSharePreference(app).getFlowClaimed("18900000003")));
		assertNull(ShadowDialog.getLatestDialog());
	}

	/** J13: the flow bank's account line; ll_yh offers the bank app's install (the copy readable, not writable, by others), then opens it. */
	@Test
	public void flowBankAccountAndApp() throws Exception {
		NewHomeActivity home = home("18900000003");
		assertTrue(TestApp.waitFor(() -> text(home, R.id.tv_ll1).length() > 0));
		assertEquals("60.0M", text(home, R.id.tv_ll1));
		assertEquals("60.0M", text(home, R.id.tv_ll2));

		home.findViewById(R.id.ll_yh).performClick();
		File apk = new File(home.getFilesDir(), "bank.apk");
		assertTrue(Arrays.equals(home.getAssets().open("bank.apk").readAllBytes(), Files.readAllBytes(apk.toPath())));
		LscPromptDialog install = prompt("确定");
		assertEquals("请先安装流量银行！", text(install, R.id.msg_content));
		Files.setPosixFilePermissions(apk.toPath(), PosixFilePermissions.fromString("rw-------"));
		install.ok.performClick();
		assertTrue(TestApp.waitFor(() -> !mode(apk).equals("rw-------"))); // the app's chmod has run
		assertEquals("rw-r--r--", mode(apk));
		Intent view = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("file://" + apk.getPath(), view.getDataString());
		assertEquals("application/vnd.android.package-archive", view.getType());

		PackageInfo bank = new PackageInfo();
		bank.packageName = "com.soltator.microflow";
		bank.versionCode = 2;
		bank.applicationInfo = new ApplicationInfo();
		bank.applicationInfo.packageName = bank.packageName;
		shadowOf(home.getPackageManager()).installPackage(bank);
		home.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.soltator.microflow")));
		assertTrue(TestApp.toast("流量银行安装成功"));
		assertFalse(apk.exists());

		home.findViewById(R.id.ll_yh).performClick();
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals("com.soltator.microflow.activity.MainActivity", open.getComponent().getClassName());
		assertEquals(AES2.encrypt("YOUR_AES_KEY", "{\"phonenum\":\"18900000003\"}"), open.getStringExtra("param"));
	}

	/** J14 (home part) and the menu rows: the points from the server; the rows open their screens (ll_wf: PointsJobsTest). */
	@Test
	public void pointsOnHomeAndMenuRows() {
		NewHomeActivity home = home("18900000001");
		assertTrue(TestApp.waitFor(() -> text(home, R.id.tv_wf1).length() > 0));
		assertEquals("120微分", text(home, R.id.tv_wf1));
		assertEquals("20微分", text(home, R.id.tv_wf2));
		home.findViewById(R.id.ll_menu3).performClick();
		assertEquals(ElsPrivilegeActivity.class.getName(), started(home));
		home.findViewById(R.id.ll_menu4).performClick();
		assertEquals(IntegralActivity.class.getName(), started(home));
	}

	/**
	 * Records what the home screen hands to the push service. Registered for every test in
	 * robolectric.properties (with the stand-in's package instrumented), so that no second sandbox is made.
	 */
	@Implements(JPushInterface.class)
	public static class PushRecorder {
		static boolean initialised;
		static String alias;

		@Implementation
		protected static void init(Context context) {
			initialised = true;
		}

		@Implementation
		protected static void setAlias(Context context, String alias, TagAliasCallback callback) {
			PushRecorder.alias = alias;
		}
	}

	/** J28: the home screen starts push and sets the phone as its alias. */
	@Test
	public void pushIsStartedWithThePhoneAsAlias() {
		PushRecorder.initialised = false;
		PushRecorder.alias = null;
		TestApp.signIn("18900000001");
		Robolectric.buildActivity(NewHomeActivity.class).setup();
		assertTrue(PushRecorder.initialised);
		assertEquals("18900000001", PushRecorder.alias);
	}

	/** J30: back once warns, back again within 3 s closes the home screen. */
	@Test
	public void backTwiceExits() {
		NewHomeActivity home = home("18900000001");
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(home.isFinishing());
		assertFalse(ActivityManager.getInstance().has());
	}
}
