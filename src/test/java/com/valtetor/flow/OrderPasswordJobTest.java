/*
 * Sets and then resets the order password through the RegisterActivity opened from the More
 * screen's pay row, taking the SMS code from the server. submit checks that the screen's title
 * matches the row's label, asks for a code, and types either that code or one that cannot match.
 * The test then checks the toasts, whether the screen finished, and the password the server
 * stored.
 */
package com.valtetor.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import flowserver.ReplacementServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** J10 set, then reset, the order password from the More screen's row. */
@RunWith(RobolectricTestRunner.class)
public class OrderPasswordJobTest {
	private ReplacementServer server;

	/** Opens the password screen from the More row, asks the server for a code and submits the form. */
	private RegisterActivity submit(MoreFunctionActivity more, String pwd, boolean rightCode) {
		RegisterActivity page = TestApp.open(more, R.id.more_pay, RegisterActivity.class);
		String label = ((TextView) more.findViewById(R.id.pay_txt)).getText().toString();
		assertEquals(label, ((TextView) page.findViewById(R.id.top_title)).getText().toString());
		page.findViewById(R.id.btn_code).performClick();
		assertTrue(TestApp.toast("发送短信成功，请稍等"));
		// This is the last code the server sent to the phone. With rightCode false the typed code
		// is 000000, or 000001 when the real code is 000000, so it never matches.
		String code = server.lastSmsCode("18900000002");
		((EditText) page.findViewById(R.id.reg_pwd)).setText(pwd);
		((EditText) page.findViewById(R.id.reg_pwd2)).setText(pwd);
		((EditText) page.findViewById(R.id.reg_code)).setText(rightCode ? code : code.equals("000000") ? "000001" : "000000");
		page.findViewById(R.id.btn_ok).performClick();
		return page;
	}

	@Test
	public void theMoreRowSetsThenResetsThePasswordWithTheSmsCode() {
		server = TestServer.start();
		TestApp.signIn("18900000002");
		ActivityController<MoreFunctionActivity> controller = Robolectric.buildActivity(MoreFunctionActivity.class).setup();
		MoreFunctionActivity more = controller.get();
		TextView label = more.findViewById(R.id.pay_txt);
		// The label depends on the server's password state, and before any password is set it
		// reads 设置订购密码.
		assertTrue(TestApp.waitFor(() -> label.getText().toString().equals("设置订购密码")));

		RegisterActivity page = submit(more, "112233", false);
		assertTrue(TestApp.toast("验证码错误"));
		// A wrong code leaves the form open for another try.
		assertFalse(page.isFinishing());
		page = submit(more, "112233", true);
		assertTrue(TestApp.toast("设置成功"));
		assertTrue(page.isFinishing());
		assertEquals("112233", server.orderPassword("18900000002"));

		// Pausing and resuming the More screen refreshes the label to 重置订购密码 once a password
		// exists.
		controller.pause().resume();
		assertEquals("重置订购密码", label.getText().toString());
		page = submit(more, "445566", true);
		assertTrue(TestApp.toast("重置成功"));
		assertEquals("445566", server.orderPassword("18900000002"));
	}
}
