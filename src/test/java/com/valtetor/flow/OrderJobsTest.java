package com.valtetor.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valtetor.flow.spf.OwnSharePreference;

import flowserver.ReplacementServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * J8-B order a package of the local catalogue with the order password (the password dialog's link leads to
 * the reset screen); J9 cancel an ordered one.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {
	private ReplacementServer server;

	@Before
	public void setUp() {
		server = TestServer.start();
	}

	/** The More screen's row opens the catalogue; its first tab lists the 通用 packages. */
	private ListView catalogue() {
		Activity more = Robolectric.buildActivity(MoreFunctionActivity.class).setup().get();
		more.findViewById(R.id.more_order1).performClick();
		Intent tabs = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		TabeOrderFlowActivity order = Robolectric.buildActivity(TabeOrderFlowActivity.class, tabs).setup().get();
		return (ListView) order.getLocalActivityManager().getCurrentActivity().findViewById(R.id.lv_ty);
	}

	/** The order or cancel button of a row, once the server's order state has reached it. */
	private View button(ListView list, int row, int id) {
		assertTrue(TestApp.waitFor(() -> list.getChildCount() > row
				&& list.getChildAt(row).findViewById(id).getVisibility() == View.VISIBLE));
		return list.getChildAt(row).findViewById(id);
	}

	private static void press(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	/** The dialog that asks for the order password, once it shows. */
	private static Dialog passwordDialog() {
		assertTrue(TestApp.waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.dialog_waring_edit) != null));
		return ShadowDialog.getLatestDialog();
	}

	/** Types the order password into that dialog and confirms. */
	private static void password(String pwd) {
		Dialog d = passwordDialog();
		((EditText) d.findViewById(R.id.dialog_waring_edit)).setText(pwd);
		d.findViewById(R.id.ok).performClick();
	}

	@Test
	public void orderTakesThePasswordAndTheRowTurnsOrdered() {
		TestApp.signIn("18900000003");
		ListView list = catalogue();
		button(list, 0, R.id.btn_dg).performClick();
		Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		FlowPkgDetailtActivity page = Robolectric.buildActivity(FlowPkgDetailtActivity.class, detail).setup().get();

		page.findViewById(R.id.ok).performClick();
		assertEquals("您确定要订购5元/月(含30M全国流量)流量包？", TestApp.dialogText());
		press(R.id.ok);
		TextView forget = (TextView) passwordDialog().findViewById(R.id.forget);
		assertEquals("忘记密码", forget.getText().toString());
		forget.performClick();
		assertEquals("重置订购密码", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("txt"));
		password("111111");
		assertTrue(TestApp.waitFor(() -> TestApp.dialogText().equals("订购密码错误")));
		assertFalse(server.products("18900000003").contains("1631703"));

		page.findViewById(R.id.ok).performClick();
		press(R.id.ok);
		password("654321");
		assertTrue(TestApp.waitFor(() -> TestApp.dialogText().equals("订购成功！")));
		assertTrue(server.products("18900000003").contains("1631703"));
		press(R.id.ok);
		assertTrue(page.isFinishing());
		button(list, 0, R.id.btn_cancle);
	}

	/** The password-state query's wait closes when the query fails and when its answer opens the password dialog. */
	@Test
	public void passwordQueryWaitClosesOnFailureAndOnAnswer() {
		TestApp.signIn("18900000003");
		button(catalogue(), 0, R.id.btn_dg).performClick();
		Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		FlowPkgDetailtActivity page = Robolectric.buildActivity(FlowPkgDetailtActivity.class, detail).setup().get();
		new OwnSharePreference(page).setIsSetPayPwd(-1); // the password state is not known yet

		TestServer.unreachable();
		page.findViewById(R.id.ok).performClick();
		press(R.id.ok);
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(TestApp.toast("网络加载失败"));
		assertFalse(wait.isShowing());

		TestServer.start();
		page.findViewById(R.id.ok).performClick();
		press(R.id.ok);
		wait = ShadowDialog.getLatestDialog();
		passwordDialog().findViewById(R.id.cancle).performClick();
		assertFalse(wait.isShowing());
	}

	@Test
	public void cancelTakesThePasswordAndTheRowTurnsOrderable() {
		TestApp.signIn("18900000001");
		ListView list = catalogue();
		button(list, 1, R.id.btn_cancle).performClick();
		assertEquals("您确定要退订10元/月(含60M全国流量)流量包？", TestApp.dialogText());
		press(R.id.ok);
		password("123456");
		assertTrue(TestApp.waitFor(() -> TestApp.dialogText().equals("您的业务退订成功！")));
		assertFalse(server.products("18900000001").contains("1631704"));
		press(R.id.ok);
		button(list, 1, R.id.btn_dg);
	}
}
