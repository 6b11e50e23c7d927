/*
 * Exercises the points screens against TestServer: the hub opened from the home tile, the points
 * query with its spent and earned history pages, the failure paths, and the activity list whose
 * wheel row opens a web page. The history helper opens a ReducePointActivity from a query-screen
 * row and waits for rows to appear. row joins a row's content and time with a bar, so one prefix
 * check covers both.
 */
package com.valtetor.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.valtetor.flow.TestApp.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valtetor.flow.util.ActivityManager;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The points hub from the home screen; J14 points query and history; the points wheel (ActareActivity type 2). */
@RunWith(RobolectricTestRunner.class)
public class PointsJobsTest {
	@Before
	public void setUp() {
		TestServer.start();
		ActivityManager.getInstance().close();
	}

	/** The rows of a history page once the server's answer is in. */
	private static ListView history(Activity inq, int row) {
		ReducePointActivity page = TestApp.open(inq, row, ReducePointActivity.class);
		ListView list = page.findViewById(R.id.lv_xh);
		assertTrue(TestApp.waitFor(() -> list.getChildCount() > 0));
		return list;
	}

	private static String row(ListView list, int i) {
		View v = list.getChildAt(i);
		return ((TextView) v.findViewById(R.id.content)).getText() + "|" + ((TextView) v.findViewById(R.id.time)).getText();
	}

	@Test
	public void homeTileOpensTheHubWhosePointsQueryShowsTheServersPointsAndHistory() {
		TestApp.signIn("18900000001");
		NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
		IntegralActivity hub = TestApp.open(home, R.id.ll_wf, IntegralActivity.class);
		IntegralInqActivity inq = TestApp.open(hub, R.id.integral_inq, IntegralInqActivity.class);
		// 120 available is 100 + 50 earned minus 30 spent. Month added counts the 50 only when 3
		// days ago falls in the current month, and is 0 otherwise.
		assertTrue(TestApp.waitFor(() -> text(inq, R.id.available_integral).equals("120")));
		// seed: 100 earned 40 days ago, 50 earned 3 days ago, 30 spent, 20 expiring this month
		assertEquals(LocalDate.now().minusDays(3).getMonth() == LocalDate.now().getMonth() ? "50" : "0",
				text(inq, R.id.month_added_integral));
		assertEquals("20", text(inq, R.id.expired_integral));

		ListView spent = history(inq, R.id.integral_xh);
		assertEquals(1, spent.getCount());
		// The spent history holds one row, the 30-point exchange.
		assertTrue(row(spent, 0).startsWith("兑换话费\n消耗积分:30分|"));
		ListView earned = history(inq, R.id.integral_sc);
		assertEquals(2, earned.getCount());
		// Earned rows come newest first: the 50 from 3 days ago, then the 100 from 40 days ago.
		assertTrue(row(earned, 0).startsWith("每日签到\n收入积分:50分|"));
		assertTrue(row(earned, 1).startsWith("订购通用流量包10元\n收入积分:100分|"));
	}

	@Test
	public void noNetworkAndTimeoutShowTheirMessagesAndNoHistoryShowsTheEmptyView() {
		Application app = TestApp.signIn("18900000002");
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		android.net.NetworkInfo online = cm.getActiveNetworkInfo();
		// Removing the active network makes the query screen toast the connection message when it
		// is built.
		shadowOf(cm).setActiveNetworkInfo(null);
		IntegralInqActivity inq = Robolectric.buildActivity(IntegralInqActivity.class).setup().get();
		assertTrue(TestApp.toast("请检查网络是否连接"));

		shadowOf(cm).setActiveNetworkInfo(online);
		// Back online but with the server unreachable, refresh times out, and a history page then
		// shows 请求异常！ in its empty view.
		TestServer.unreachable();
		inq.findViewById(R.id.refresh).performClick();
		assertTrue(TestApp.toast("请求超时,稍后重试"));
		ReducePointActivity failed = TestApp.open(inq, R.id.integral_xh, ReducePointActivity.class);
		assertTrue(TestApp.waitFor(() -> text(failed, R.id.empty).equals("请求异常！")));

		TestServer.start();
		// This user has no history, so the empty view shows and the list is hidden.
		ReducePointActivity page = TestApp.open(inq, R.id.integral_xh, ReducePointActivity.class);
		assertTrue(TestApp.waitFor(() -> page.findViewById(R.id.empty).getVisibility() == View.VISIBLE));
		assertEquals(View.GONE, page.findViewById(R.id.lv_xh).getVisibility());
	}

	@Test
	public void hubWheelRowOpensThePageWithTheDes3TokenOfThePhone() throws Exception {
		Application app = TestApp.signIn("18900000001");
		IntegralActivity hub = Robolectric.buildActivity(IntegralActivity.class).setup().get();
		ActareActivity wheel = TestApp.open(hub, R.id.integral_act, ActareActivity.class);
		ListView list = wheel.findViewById(R.id.act_list);
		// The activity list comes from the server, and exactly one row is expected.
		assertTrue(TestApp.waitFor(() -> list.getChildCount() == 1));
		assertEquals("微分欢乐大转盘", ((TextView) list.getChildAt(0).findViewById(R.id.act_title)).getText().toString());

		// The wheel row opens WebActivity with a cur_url whose phone parameter is the phone
		// encrypted with DESede/CBC/PKCS5Padding, using the SECRETKEY meta-data key and the fixed
		// 8-byte IV, then Base64-encoded. Decrypting it here must give the phone back.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent web = shadowOf(wheel).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		String url = web.getStringExtra("cur_url");
		String prefix = "http://hot.yn.189.cn/zmdzp?phone=";
		assertTrue(url.startsWith(prefix));
		String key = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA)
				.metaData.getString("SECRETKEY");
		Cipher des3 = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		des3.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "DESede"),
				new IvParameterSpec("01234567".getBytes(StandardCharsets.UTF_8)));
		assertEquals("18900000001", new String(des3.doFinal(Base64.getDecoder().decode(url.substring(prefix.length()))),
				StandardCharsets.UTF_8));
	}
}
