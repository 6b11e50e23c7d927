package com.valtetor.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.TextView;

import com.valtetor.flow.util.ActivityManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** J17 shake: a shake of the phone draws a prize from the server; a prize is collected with its seq. */
@RunWith(RobolectricTestRunner.class)
public class ShakeJobTest {
	@Before
	public void setUp() {
		TestServer.start();
		ActivityManager.getInstance().close();
	}

	@Test
	public void shakeShowsTheServersAnswerAndAPrizeIsCollected() throws InterruptedException {
		TestApp.signIn("18900000001");
		SensorManager sm = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).addSensor(accelerometer);
		NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
		home.findViewById(R.id.ll_menu1).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(ShakeActivity.class.getName(), next.getComponent().getClassName());
		ShakeActivity shake = Robolectric.buildActivity(ShakeActivity.class, next).setup().get();
		TextView msg = shake.findViewById(R.id.shake_msg);
		View collect = shake.findViewById(R.id.btn_get);

		// the server's draw is random (seed: a win in one shake of two): shake until a prize comes
		for (int i = 0; i < 30 && collect.getVisibility() != View.VISIBLE; i++) {
			if (i > 0) Thread.sleep(2100); // one shake counts every 2 s
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(accelerometer).setValues(new float[] { 15, 15, 9.8f }).build());
			assertEquals("正在摇奖...", msg.getText().toString());
			assertTrue(TestApp.waitFor(() -> !msg.getText().toString().equals("正在摇奖...")));
			assertTrue(msg.getText().toString(), msg.getText().toString().startsWith(
					collect.getVisibility() == View.VISIBLE ? "恭喜您摇中" : "很遗憾，没有摇中"));
		}
		assertEquals(View.VISIBLE, collect.getVisibility());

		collect.performClick();
		assertTrue(TestApp.waitFor(() -> msg.getText().toString().equals("领取成功")));
		assertEquals(View.GONE, collect.getVisibility());
	}
}
