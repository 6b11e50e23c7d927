/*
 * Activates the exclusive privilege on ElsPrivilegeActivity and checks the button, whose text
 * comes from a server query, before and after. privilege builds a new page and waits until the
 * query replaces 查询中..., then returns the button.
 */
package com.valtetor.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import flowserver.ReplacementServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J12 activate the exclusive privilege: 未激活, confirm, 已激活. */
@RunWith(RobolectricTestRunner.class)
public class PrivilegeJobTest {

	private static Button privilege() {
		ElsPrivilegeActivity page = Robolectric.buildActivity(ElsPrivilegeActivity.class).setup().get();
		Button jh = page.findViewById(R.id.jh);
		assertTrue(TestApp.waitFor(() -> !jh.getText().toString().equals("查询中...")));
		return jh;
	}

	@Test
	public void activationTurnsTheButtonActive() {
		ReplacementServer server = TestServer.start();
		TestApp.signIn("18900000002");
		Button jh = privilege();
		assertEquals("未激活", jh.getText().toString());
		// The button starts ActivateActivity, which is built here from the started intent.
		jh.performClick();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ActivateActivity activate = Robolectric.buildActivity(ActivateActivity.class, intent).setup().get();
		Button activateButton = activate.findViewById(R.id.jh);
		activateButton.performClick();
		assertEquals("您确定要领取0元(含4G省内流量)微流量专属流量包？", TestApp.dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		// After the confirmation, the server adds product 1637346 and the activate button reads
		// 已激活.
		assertTrue(TestApp.waitFor(() -> activateButton.getText().toString().equals("已激活")));
		assertEquals("订购成功！", TestApp.dialogText());
		assertTrue(server.products("18900000002").contains("1637346"));
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		assertTrue(activate.isFinishing());
		// The privilege page's own button also turns to 已激活 and is disabled once activation
		// finishes.
		assertTrue(TestApp.waitFor(() -> jh.getText().toString().equals("已激活")));
		assertFalse(jh.isEnabled());

		// A newly built page reads the same state back from the server.
		Button again = privilege();
		assertEquals("已激活", again.getText().toString());
		assertFalse(again.isEnabled());

		// With the server unreachable, the query ends in 加载失败.
		TestServer.unreachable();
		assertEquals("加载失败", privilege().getText().toString());
	}
}
