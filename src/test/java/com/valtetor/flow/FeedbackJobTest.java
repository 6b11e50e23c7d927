/*
 * Checks the feedback screen, opened from the More screen's feedback row, against the test server.
 * send() types a text, presses the ok button and checks the toast. The first test shows that the
 * three length rules reject input and store nothing, and that a valid text is stored and the field
 * cleared. The second test shows that a missing network or an empty stored phone stops the send.
 */
package com.valtetor.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.valtetor.flow.spf.OwnSharePreference;
import com.valtetor.flow.util.ActivityManager;

import flowserver.ReplacementServer;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J19 feedback: the length rules, then the text sent to the server. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackJobTest {
	/**
	 * The test server started before each test, asked per phone which feedback texts it has
	 * received.
	 */
	private ReplacementServer server;

	@Before
	public void setUp() {
		server = TestServer.start();
		ActivityManager.getInstance().close();
	}

	/**
	 * Signs the phone in, then reaches the feedback screen through the More screen's row, as a
	 * user would, rather than building it directly.
	 */
	private static FeedbackActivity feedback(String phone) {
		TestApp.signIn(phone);
		MoreFunctionActivity more = Robolectric.buildActivity(MoreFunctionActivity.class).setup().get();
		return TestApp.open(more, R.id.more_feedback, FeedbackActivity.class);
	}

	/** Types text into the field and presses 提交; true when the toast says expected. */
	private static boolean send(FeedbackActivity screen, String text, String expected) {
		EditText edit = screen.findViewById(R.id.feedback_content);
		shadowOf(screen).setCurrentFocus(edit); // the user is typing in it
		edit.setText(text);
		// Clearing earlier toasts means the check below can only match a toast raised by this
		// click.
		ShadowToast.reset();
		screen.findViewById(R.id.ok).performClick();
		return TestApp.toast(expected);
	}

	@Test
	public void lengthRulesThenTheServerKeepsTheText() {
		FeedbackActivity screen = feedback("18900000001");
		// Whitespace alone is refused as empty, so the text is trimmed before the checks.
		assertTrue(send(screen, "   ", "发送内容不能为空"));
		// Seven characters as typed but five once trimmed, so the minimum of 6 is applied after
		// trimming.
		assertTrue(send(screen, " 12345 ", "发送内容不能小于6个字符"));
		// 81 copies of one character, one over the limit, so the limit counts characters, not
		// bytes.
		assertTrue(send(screen, String.join("", Collections.nCopies(81, "字")), "发送内容不能超过80个字"));
		// None of the three refused texts reached the server.
		assertEquals(Collections.emptyList(), server.feedback("18900000001"));

		assertTrue(send(screen, "查询流量很方便", "提交成功,感谢您的意见！"));
		assertEquals("", ((EditText) screen.findViewById(R.id.feedback_content)).getText().toString());
		assertEquals(Arrays.asList("查询流量很方便"), server.feedback("18900000001"));
	}

	/** Nothing is sent without a network or without a stored phone. */
	@Test
	public void noNetworkAndNoPhone() {
		FeedbackActivity screen = feedback("18900000001");
		ConnectivityManager cm = screen.getSystemService(ConnectivityManager.class);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// The active network is saved, set to null for one send, then put back, so the phone check
		// below fails for its own reason alone.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertTrue(send(screen, "查询流量很方便", "当前没有网络！"));
		shadowOf(cm).setActiveNetworkInfo(network);

		// With an empty stored phone, the screen answers with the timeout message.
		new OwnSharePreference(screen).setPhone("");
		assertTrue(send(screen, "查询流量很方便", "请求超时，稍后重试！"));
		assertEquals(Collections.emptyList(), server.feedback("18900000001"));
		assertEquals(Collections.emptyList(), server.feedback("-2"));
	}
}
