/*
 * Shakes the phone through a shadow accelerometer on the shake screen and checks what the screen
 * shows for each draw from the server. With the win chance at 0 the draw misses and the collect
 * button stays hidden. At 100 it wins and the button appears, and pressing it collects the prize
 * and hides the button again. The server returned by TestServer.start is kept in a field so the
 * test can set the win chance before each shake.
 */
package com.valtetor.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.TextView;

import com.valtetor.flow.util.ActivityManager;

import flowserver.ReplacementServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** J17 shake: a shake of the phone draws from the server (no win, then a win); a prize is collected with its seq. */
@RunWith(RobolectricTestRunner.class)
public class ShakeJobTest {
	private ReplacementServer server;

	@Before
	public void setUp() {
		server = TestServer.start();
		ActivityManager.getInstance().close();
	}

	@Test
	public void shakeShowsTheServersAnswerAndAPrizeIsCollected() throws InterruptedException {
		TestApp.signIn("18900000001");
		SensorManager sm = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
		// The accelerometer is registered with the shadow sensor manager before the home and shake
		// screens are built, so it is already present when the shake screen asks for sensors.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).addSensor(accelerometer);
		NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
		ShakeActivity shake = TestApp.open(home, R.id.ll_menu1, ShakeActivity.class);
		TextView msg = shake.findViewById(R.id.shake_msg);
		View collect = shake.findViewById(R.id.btn_get);
		// Values of 15, 15 and 9.8 on the three axes form one strong reading; the same event is
		// sent for both shakes.
		SensorEvent shaken = SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { 15, 15, 9.8f }).build();

		server.setShakeWin(0);
		shadowOf(sm).sendSensorEventToListeners(shaken);
		// The drawing message is read without waiting, so the screen must set it on the sensor
		// event itself, before any answer from the server.
		assertEquals("正在摇奖...", msg.getText().toString());
		assertTrue(TestApp.waitFor(() -> msg.getText().toString().equals("很遗憾，没有摇中，再摇一次吧")));
		assertEquals(View.GONE, collect.getVisibility());

		server.setShakeWin(100);
		Thread.sleep(2100); // one shake counts every 2 s
		shadowOf(sm).sendSensorEventToListeners(shaken);
		assertTrue(TestApp.waitFor(() -> collect.getVisibility() == View.VISIBLE));
		// The screen's text is passed as the assertion message, so a failure shows what the screen
		// actually said.
		assertTrue(msg.getText().toString(), msg.getText().toString().startsWith("恭喜您摇中"));

		// The collect request runs against the winning draw, and its success both sets 领取成功 and
		// hides the button.
		collect.performClick();
		assertTrue(TestApp.waitFor(() -> msg.getText().toString().equals("领取成功")));
		assertEquals(View.GONE, collect.getVisibility());
	}
}
