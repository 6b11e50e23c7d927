package com.valtetor.flow;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.valtetor.flow.spf.OwnSharePreference;

/**
 * Shared steps of the job tests: the device's SIM, a subscriber signed in on it as a login leaves it,
 * waiting for the app's worker threads (real threads) while the paused main looper runs, and following
 * a click to the screen it opens.
 */
public final class TestApp {
	public static final String IMSI = "460030912345678";

	private TestApp() {
	}

	/** The SIM in the device: its IMSI, and its own line number (null when the SIM does not tell it). */
	public static Application sim(String line1Number) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_SMS,
				Manifest.permission.SEND_SMS, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
		TelephonyManager tm = app.getSystemService(TelephonyManager.class);
		shadowOf(tm).setSubscriberId(IMSI);
		shadowOf(tm).setLine1Number(line1Number);
		return app;
	}

	/** A phone stored for the current SIM, as a successful login leaves it. */
	public static Application signIn(String phone) {
		Application app = sim(null);
		OwnSharePreference osp = new OwnSharePreference(app);
		osp.setPhone(phone);
		osp.setIMSI(IMSI);
		return app;
	}

	/** Runs the main looper until cond holds, for at most 10 s; true when it holds. */
	public static boolean waitFor(BooleanSupplier cond) {
		long end = System.nanoTime() + 10_000_000_000L;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean())
				return true;
			if (System.nanoTime() > end)
				return false;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
	}

	/** Waits until the latest toast reads text; true when it does. */
	public static boolean toast(String text) {
		return waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The message of the latest prompt dialog ("" while there is none, or another dialog is the latest). */
	public static String dialogText() {
		Dialog latest = ShadowDialog.getLatestDialog();
		TextView msg = latest == null ? null : latest.findViewById(R.id.msg_content);
		return msg == null ? "" : msg.getText().toString();
	}

	/** Clicks view viewId of from and builds the screen of type cls from the intent that the click starts. */
	public static <T extends Activity> T open(Activity from, int viewId, Class<T> cls) {
		from.findViewById(viewId).performClick();
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	/** The text of a TextView on a screen. */
	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
