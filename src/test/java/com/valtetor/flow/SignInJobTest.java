/*
 * Checks the daily sign-in screen against the server's seeded sign-in days. It covers the
 * consecutive-day count, the month header and which calendar cells are marked, then a sign-in
 * whose dialog, once dismissed, shows the reloaded count and today's cell. A second test covers a
 * subscriber with no sign-ins, a missing network, an unreachable server, and a pending dialog
 * closed with its screen. A third builds the calendar screen alone. The helpers marked and
 * thisMonth turn the grid and day offsets into day-of-month sets, so the expectations hold on any
 * date.
 */
package com.valtetor.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.valtetor.flow.TestApp.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.valtetor.flow.calendar.CalendarActivity;
import com.valtetor.flow.util.ActivityManager;

import java.time.LocalDate;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** J15 daily sign-in: the server's sign-in list as a count and a month grid; 签到 and its answer. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobTest {
	@Before
	public void setUp() {
		TestServer.start();
		ActivityManager.getInstance().close();
	}

	/** The days of the shown month whose cells are marked. */
	private static Set<Integer> marked(Activity a) {
		GridView grid = a.findViewById(R.id.gridViewID);
		// The cells are filled after the screen loads, so the wait keeps an empty grid from
		// passing as a month with no marked days.
		assertTrue(TestApp.waitFor(() -> grid.getChildCount() > 0));
		Set<Integer> days = new TreeSet<Integer>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			TextView cell = (TextView) grid.getChildAt(i);
			// A cell counts as marked when its background colour is anything but transparent. Each
			// child must be a TextView with a ColorDrawable background and numeric text, or the
			// cast or parse throws.
			if (((ColorDrawable) cell.getBackground()).getColor() != Color.TRANSPARENT) {
				days.add(Integer.parseInt(cell.getText().toString()));
			}
		}
		return days;
	}

	/** The days of this month among the given numbers of days ago. */
	private static Set<Integer> thisMonth(int... daysAgo) {
		Set<Integer> days = new TreeSet<Integer>();
		for (int ago : daysAgo) {
			LocalDate d = LocalDate.now().minusDays(ago);
			// Days that fall in the previous month are dropped, because the grid shows only the
			// current month. For example, on the 2nd, offsets 1, 2, 3 and 6 give only {1}.
			if (d.getMonth() == LocalDate.now().getMonth()) days.add(d.getDayOfMonth());
		}
		return days;
	}

	@Test
	public void hubOpensTheSignInWhichMarksTheServersDaysAndASuccessReloadsThem() {
		TestApp.signIn("18900000001");
		IntegralActivity hub = Robolectric.buildActivity(IntegralActivity.class).setup().get();
		IntegralRegActivity reg = TestApp.open(hub, R.id.integral_reg, IntegralRegActivity.class);
		assertTrue(TestApp.waitFor(() -> text(reg, R.id.txt_num).equals("您已连续签到3天")));
		// The header is the year, 年, the month number without padding, 月 and a tab, so the third
		// month reads 3月, not 03月.
		assertEquals(LocalDate.now().getYear() + "年" + LocalDate.now().getMonthValue() + "月\t", text(reg, R.id.toptext));
		// The marked days come only from the server's seed for this subscriber, so any change to
		// that seed changes this set.
		assertEquals(thisMonth(1, 2, 3, 6), marked(reg)); // seed: signed in 1, 2, 3 and 6 days ago

		reg.findViewById(R.id.btn_qd).performClick();
		assertTrue(TestApp.waitFor(() -> !TestApp.dialogText().isEmpty()));
		// The dialog text is read only once it is non-empty, because dialogText returns "" while
		// another dialog is the latest.
		assertEquals("签到成功，获得5微分", TestApp.dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		// The count moves from 3 to 4 because the seeded run covers yesterday and the two days
		// before it, and today's sign-in extends that run.
		assertTrue(TestApp.waitFor(() -> text(reg, R.id.txt_num).equals("您已连续签到4天")));
		assertEquals(thisMonth(0, 1, 2, 3, 6), marked(reg));
	}

	@Test
	public void newSubscriberHasNotSignedInAndFailuresShowTheirMessages() {
		// The second seeded subscriber has no sign-in days, so the count reads 您尚未签到 and no cell
		// is marked.
		Application app = TestApp.signIn("18900000002");
		ActivityController<IntegralRegActivity> screen = Robolectric.buildActivity(IntegralRegActivity.class).setup();
		IntegralRegActivity reg = screen.get();
		assertTrue(TestApp.waitFor(() -> text(reg, R.id.txt_num).equals("您尚未签到")));
		assertEquals(new TreeSet<Integer>(), marked(reg));

		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		android.net.NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network, the refresh only shows the network toast.
		shadowOf(cm).setActiveNetworkInfo(null);
		reg.findViewById(R.id.refresh).performClick();
		assertTrue(TestApp.toast("请检查网络是否连接"));

		shadowOf(cm).setActiveNetworkInfo(online);
		// The network is restored, but the proxy now points at a closed port, so the sign-in
		// request fails and the app shows its timeout toast.
		TestServer.unreachable();
		reg.findViewById(R.id.btn_qd).performClick();
		assertTrue(TestApp.toast("请求超时,稍后重试"));

		// The screen goes (as on a rotation) while 签到 is pending: its dialog goes with it.
		reg.findViewById(R.id.btn_qd).performClick();
		// The dialog is taken right after the click, before the looper runs again, so it is the
		// one shown for this request.
		Dialog pending = ShadowDialog.getLatestDialog();
		screen.pause().stop().destroy();
		assertFalse(pending.isShowing());
	}

	/** calendar.CalendarActivity, the sign-in calendar on its own: the month's days under the month header. */
	@Test
	public void calendarScreenShowsTheMonthsDays() {
		CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class).setup().get();
		assertTrue(TestApp.waitFor(() -> text(calendar, R.id.toptext).length() > 0));
		// The day grid is taken by position, as the third child of the header's parent, rather
		// than by id.
		GridView days = (GridView) ((ViewGroup) calendar.findViewById(R.id.toptext).getParent()).getChildAt(2);
		assertTrue(TestApp.waitFor(() -> days.getChildCount() > 0));
	}
}
