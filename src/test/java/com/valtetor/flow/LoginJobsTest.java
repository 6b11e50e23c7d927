/*
 * Drives the login screens against a test server, with TestApp setting up the SIM. One-tap login
 * either stores the SIM's number and IMSI and opens home, or forwards to SMS login when the SIM
 * gives no number. SMS login requests a code, reads it from a faked inbox when the content
 * observer fires, and logs in. It also refuses empty or wrong numbers, a wrong code and a missing
 * network. A last test checks that the background service registers the signed-in phone with the
 * server.
 */
package com.valtetor.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.Button;
import android.widget.EditText;

import com.valtetor.flow.service.DeamonService;
import com.valtetor.flow.spf.OwnSharePreference;

import flowserver.ReplacementServer;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowToast;

/** Login jobs: one-tap login (J3), phone + SMS code login (J4), background registration (J31). */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
	private static final String PHONE = "18900000001";

	private ReplacementServer server;

	@Before
	public void setUp() {
		server = TestServer.start();
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so the lambda stores what it polled in
	 * a one-element array. If the wait ends without one, the assertion fails with a message.
	 */
	private static Intent nextStarted(Activity activity) {
		Intent[] next = new Intent[1];
		TestApp.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		assertNotNull("no screen opened", next[0]);
		return next[0];
	}

	@Test
	public void oneTapLoginTakesTheLineNumberElseOpensSmsLogin() {
		// A SIM without a line number sends one-tap login to the SMS screen, which finishes it and
		// leaves the stored phone empty.
		Application app = TestApp.sim(null);
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(Login2Activity.class.getName(), nextStarted(login).getComponent().getClassName());
		assertTrue(login.isFinishing());
		assertEquals("", new OwnSharePreference(app).getPhone());

		// With the number on the SIM, the same screen stores both the phone and TestApp.IMSI and
		// goes straight home.
		TestApp.sim(PHONE);
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(NewHomeActivity.class.getName(), nextStarted(login).getComponent().getClassName());
		assertEquals("获取号码" + PHONE, ShadowToast.getTextOfLatestToast());
		assertEquals(PHONE, new OwnSharePreference(app).getPhone());
		assertEquals(TestApp.IMSI, new OwnSharePreference(app).getIMSI());
	}

	@Test
	public void smsLoginFillsTheCodeFromTheIncomingSmsAndOpensHome() {
		Application app = TestApp.sim(null);
		Activity login2 = Robolectric.buildActivity(Login2Activity.class, new Intent(app, Login2Activity.class))
				.setup().get();
		Button getCode = login2.findViewById(R.id.Btn_getCode);
		EditText code = login2.findViewById(R.id.password);
		((EditText) login2.findViewById(R.id.username)).setText(PHONE);
		getCode.performClick();
		assertTrue(TestApp.toast("发送短信成功，请稍等"));
		// While the countdown runs, the button shows the seconds left and can't be clicked, so a
		// second code can't be requested.
		assertTrue(TestApp.waitFor(() -> getCode.getText().toString().matches("剩余\\(\\d+\\)秒")));
		assertFalse(getCode.isClickable());

		// The code the server issued for this phone, put into the faked SMS body below.
		String issued = server.lastSmsCode(PHONE);
		RoboCursor inbox = new RoboCursor();
		inbox.setColumnNames(List.of("date", "address", "body"));
		// One inbox row dated one second after now, with a sender and a body that embeds the
		// issued code.
		inbox.setResults(new Object[][] { { System.currentTimeMillis() + 1000, "10659000", "您的登录验证码是" + issued + "，请勿泄露。" } });
		ContentResolver resolver = login2.getContentResolver();
		// The cursor is bound to the inbox URI first, then a change is signalled under it. The
		// screen's observer then reads that cursor and fills the code field.
		shadowOf(resolver).setCursor(Uri.parse("content://sms/inbox"), inbox);
		resolver.notifyChange(Uri.parse("content://sms/inbox/1"), null);
		assertTrue(TestApp.toast("系统已自动识别短信验证码"));
		assertEquals(issued, code.getText().toString());

		login2.findViewById(R.id.Btn_login).performClick();
		assertEquals(NewHomeActivity.class.getName(), nextStarted(login2).getComponent().getClassName());
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals(PHONE, new OwnSharePreference(app).getPhone());
		assertEquals(TestApp.IMSI, new OwnSharePreference(app).getIMSI());
	}

	@Test
	public void smsLoginRefusesBadInputAndAWrongCode() {
		Application app = TestApp.sim(null);
		Activity login2 = Robolectric.buildActivity(Login2Activity.class).setup().get();
		EditText phone = login2.findViewById(R.id.username);
		EditText code = login2.findViewById(R.id.password);
		Button getCode = login2.findViewById(R.id.Btn_getCode);
		Button loginButton = login2.findViewById(R.id.Btn_login);

		getCode.performClick();
		assertEquals("手机号不能为空！", ShadowToast.getTextOfLatestToast());
		// Ten digits, one short of a full number, gives the wrong-number message. Pressing login
		// with no code gives the empty-fields message.
		phone.setText("1890000000");
		getCode.performClick();
		assertEquals("请输入正确的电信号码！", ShadowToast.getTextOfLatestToast());
		loginButton.performClick();
		assertEquals("手机号或验证码不能为空！", ShadowToast.getTextOfLatestToast());

		phone.setText(PHONE);
		// No code was issued in this test, so the server refuses 123456 and no phone is stored.
		code.setText("123456");
		loginButton.performClick();
		assertTrue(TestApp.toast("验证码或者手机号错误！"));
		assertEquals("", new OwnSharePreference(app).getPhone());

		// With no active network, the code request is refused on the device, so the server has no
		// code for the phone.
		shadowOf(login2.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		getCode.performClick();
		assertEquals("请检测网络是否连接！", ShadowToast.getTextOfLatestToast());
		assertEquals(null, server.lastSmsCode(PHONE));
	}

	@Test
	public void deamonServiceRegistersTheSignedInPhone() {
		// The service only needs creating. The wait polls the server's registrations, and destroy
		// runs in finally so the service is stopped even when the wait fails.
		TestApp.signIn(PHONE);
		ServiceController<DeamonService> service = Robolectric.buildService(DeamonService.class).create();
		try {
			assertTrue(TestApp.waitFor(() -> server.registrations().contains(PHONE)));
		} finally {
			service.destroy();
		}
	}
}
