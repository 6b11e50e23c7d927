/*
 * Checks package orders that end in an SMS, using ShadowSmsManager to capture the last text sent.
 * The TabeOrderFlow2Activity tabs and the NewFlowOrderActivity lists opened by ContactPlugin.dg
 * load from TestServer, while TabeOrderFlow3Activity is opened from the More screen. The order
 * helper presses a row's 订购 button and builds the FlowPkgDetailt2Activity it starts, and
 * assertSent checks the captured destination and text. setUp clears the captured SMS, so a null
 * afterwards means this test sent nothing.
 */
package com.valtetor.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valtetor.flow.js.ContactPlugin;

import java.net.ServerSocket;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/** J8-A and J8-C: the server and the static package catalogues, each order an SMS of the package's code to 10001. */
@RunWith(RobolectricTestRunner.class)
public class OrderBySmsJobsTest {
	private ShadowSmsManager sms;

	@Before
	public void setUp() {
		TestServer.start();
		TestApp.signIn("18900000001");
		sms = shadowOf(SmsManager.getDefault());
		sms.clearLastSentTextMessageParams();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Overload for screens: searches the window's decor view through the View overload.
	 */
	private static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/** Presses 订购 on a row of the list, once it shows, and opens the detail screen the row starts. */
	private static Activity order(View list, int row) {
		ListView lv = (ListView) list;
		// Rows exist only after the list has loaded, so wait until the index is present.
		assertTrue(TestApp.waitFor(() -> lv.getChildCount() > row));
		lv.getChildAt(row).findViewById(R.id.btn_dg).performClick();
		// Robolectric records started activities without launching them, so the intent is read
		// from the application's shadow and the detail screen is built from it by hand.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(FlowPkgDetailt2Activity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(FlowPkgDetailt2Activity.class, next).setup().get();
	}

	private static Dialog latestDialog(String content) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Checking msg_content first makes a wrong dialog fail here, not later at a button press.
		assertEquals(content, text(dialog.getWindow().getDecorView(), R.id.msg_content));
		return dialog;
	}

	private void assertSent(String code) {
		ShadowSmsManager.TextSmsParams sent = sms.getLastSentTextMessageParams();
		assertEquals("10001", sent.getDestinationAddress());
		assertEquals(code, sent.getText());
	}

	@Test
	public void serverCatalogueTabsOrderBySmsAfterTheConfirmStep() {
		TabeOrderFlow2Activity tabs = Robolectric.buildActivity(TabeOrderFlow2Activity.class).setup().get();
		// The tab labels arrive with the server's answer, so wait until the first tab reads 流量包.
		assertTrue(TestApp.waitFor(() -> "流量包".equals(text(tabs, R.id.tab1))));
		assertEquals("加油包", text(tabs, R.id.tab2));
		assertEquals("闲时包", text(tabs, R.id.tab3));
		tabs.findViewById(R.id.tab3).performClick();
		// Clicking a tab changes the TabHost's current view; tab3 shows 闲时流量包, and tab1 goes back
		// to 4G流量包.
		assertEquals("闲时流量包", text(tabs.getTabHost().getCurrentView(), R.id.title));
		tabs.findViewById(R.id.tab1).performClick();
		assertEquals("4G流量包", text(tabs.getTabHost().getCurrentView(), R.id.title));

		Activity detail = order(tabs.getTabHost().getCurrentView().findViewById(R.id.lv_xs), 0);
		assertEquals("订购5元4G流量包", text(detail, R.id.title));
		detail.findViewById(R.id.ok).performClick();
		// Cancelling the confirm step toasts and sends no SMS.
		latestDialog("确定立即生效，是否确定订购？").findViewById(R.id.cancle).performClick();
		assertEquals("您取消了订购。", ShadowToast.getTextOfLatestToast());
		assertNull(sms.getLastSentTextMessageParams());

		detail.findViewById(R.id.ok).performClick();
		// Confirming sends the package code 4GLL5 and toasts that a reply SMS will follow.
		latestDialog("确定立即生效，是否确定订购？").findViewById(R.id.ok).performClick();
		assertSent("4GLL5");
		assertEquals("已经订购，稍后有短信提示！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void webPageCatalogueListsTheOneGroupOfItsTypeElseFails() {
		Activity page = Robolectric.buildActivity(Activity.class).setup().get();
		// dg(2) starts NewFlowOrderActivity for type 2, which lists one group with a single add-on
		// row.
		new ContactPlugin(page).dg(2);
		Intent next = shadowOf(page).getNextStartedActivity();
		NewFlowOrderActivity list = Robolectric.buildActivity(NewFlowOrderActivity.class, next).setup().get();
		assertTrue(TestApp.waitFor(() -> list.findViewById(R.id.lv_xs) != null));
		assertEquals("流量加油包", text(list, R.id.title));
		ListView lv = (ListView) list.findViewById(R.id.lv_xs);
		assertTrue(TestApp.waitFor(() -> lv.getChildCount() == 1));
		assertEquals("10元流量加油包", text(lv.getChildAt(0), R.id.flow_name));

		// dg(9) asks for a type with no group, and the screen toasts the load failure.
		new ContactPlugin(page).dg(9);
		Robolectric.buildActivity(NewFlowOrderActivity.class, shadowOf(page).getNextStartedActivity()).setup();
		assertTrue(TestApp.toast("网络加载失败"));

		ShadowToast.reset();
		// With the server unreachable, a type that otherwise works fails with the same toast.
		TestServer.unreachable();
		new ContactPlugin(page).dg(0);
		Robolectric.buildActivity(NewFlowOrderActivity.class, shadowOf(page).getNextStartedActivity()).setup();
		assertTrue(TestApp.toast("网络加载失败"));
	}

	/** Left while the packages load, each server catalogue closes its wait; the failed answers land later. */
	@Test
	public void leavingWhileThePackagesLoadClosesTheWait() throws Exception {
		try (ServerSocket silent = new ServerSocket(0)) { // takes the connections and never answers
			// Requests are routed to the silent socket through the proxy port setting, so they
			// hang and each screen's wait dialog is still up when the screen is destroyed.
			System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
			for (Class<? extends Activity> cls : List.of(NewFlowOrderActivity.class, TabeOrderFlow2Activity.class)) {
				ActivityController<?> screen = Robolectric.buildActivity(cls).setup();
				Dialog wait = ShadowDialog.getLatestDialog();
				assertTrue(wait.isShowing());
				// Destroying the screen must dismiss its wait dialog even though its request is
				// still pending.
				screen.pause().stop().destroy();
				assertFalse(wait.isShowing());
			}
		}
		// When the try block closes the socket, both hung requests fail and each one toasts,
		// giving two toasts.
		assertTrue(TestApp.waitFor(() -> ShadowToast.shownToastCount() == 2));
	}

	@Test
	public void staticCatalogueAddOnIsOrderedBySmsAtOnce() {
		// Built directly, because setUp has already signed in.
		MoreFunctionActivity more = Robolectric.buildActivity(MoreFunctionActivity.class).setup().get();
		TabeOrderFlow3Activity tabs = TestApp.open(more, R.id.more_order3, TabeOrderFlow3Activity.class);
		Activity detail = order(tabs.getTabHost().getCurrentView().findViewById(R.id.lv_ty), 0);
		assertEquals("您确定要订购4G流量加餐包10元？", text(detail, R.id.title));
		// This catalogue sends the SMS on the first ok with no confirm step, then shows the dialog
		// that says to reply Y to the 10001 message.
		detail.findViewById(R.id.ok).performClick();
		assertSent("4GJCB10");
		latestDialog("收到10001下发的订购确定短信，请回复Y即可订购");
	}
}
