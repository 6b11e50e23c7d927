/*
 * Drives the recommend-a-friend screen, reached from More, against the replacement server reseeded
 * before each test. It checks the two validation toasts and a successful recommendation. That
 * recommendation then appears in the list with today's date, and the phone field is cleared. A
 * second recommendation of the same number is refused.
 */
package com.valtetor.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.valtetor.flow.util.ActivityManager;

import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J18 recommend a friend: the server takes the recommendation, answers, and lists it. */
@RunWith(RobolectricTestRunner.class)
public class RecommendJobTest {
	/**
	 * Reseeding before each test is what lets the list start as 暂无推荐记录 and lets the first valid
	 * number succeed rather than hit the duplicate answer.
	 */
	@Before
	public void setUp() {
		TestServer.start();
		ActivityManager.getInstance().close();
	}

	/**
	 * Types phone, presses the button and waits up to 10 s for a toast reading expected. The toast
	 * record is reset first, so a toast left by the previous call cannot satisfy the wait.
	 */
	private static boolean recommend(RmdPopleActivity screen, String phone, String expected) {
		((EditText) screen.findViewById(R.id.rmd_phone)).setText(phone);
		ShadowToast.reset();
		screen.findViewById(R.id.btn_rmd).performClick();
		return TestApp.toast(expected);
	}

	@Test
	public void recommendAFriendAndListTheRecommendations() {
		TestApp.signIn("18900000001");
		MoreFunctionActivity more = Robolectric.buildActivity(MoreFunctionActivity.class).setup().get();
		RmdPopleActivity screen = TestApp.open(more, R.id.more_twocode, RmdPopleActivity.class);
		TextView list = screen.findViewById(R.id.rmd_list);
		assertTrue(TestApp.waitFor(() -> list.getText().toString().equals("暂无推荐记录")));

		assertTrue(recommend(screen, "", "手机号不能为空！"));
		assertTrue(recommend(screen, "12345", "请输入正确的电信号码！"));
		assertTrue(recommend(screen, "18912345678", "推荐成功"));
		// The list line is the phone, four spaces, today's ISO date (yyyy-MM-dd) and a newline;
		// the exact match also proves that it is the only line.
		assertTrue(TestApp.waitFor(() -> list.getText().toString().equals("18912345678    " + LocalDate.now() + "\n")));
		assertEquals("", ((EditText) screen.findViewById(R.id.rmd_phone)).getText().toString());
		// The first successful call stored this number, so the server now answers with the
		// duplicate message.
		assertTrue(recommend(screen, "18912345678", "该号码已被推荐过"));
	}
}
