/*
 * Builds the background service that the home screen asks for and reads the notifications it
 * posts. For an over-use subscriber, it checks the overrun warning, the ongoing usage notification
 * and the home screen's add-on offer. With the cancel-prompt box checked, only the threshold
 * warning is posted. Outside the province, a location notice carries the tz extra. A shadow
 * geocoder supplies the device's address for that one test. The service controller is kept in a
 * field so the @After method destroys it after each test.
 */
package com.valtetor.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.valtetor.flow.service.DeamonService;
import com.valtetor.flow.spf.Remind3gSharePreference;
import com.valtetor.flow.util.ActivityManager;
import com.valtetor.flow.view.LscCzDialog;

import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J24: the background service's usage warnings, the ongoing notification and the location notice. */
@RunWith(RobolectricTestRunner.class)
public class WarningJobsTest {
	private NotificationManager notifications;
	private ServiceController<DeamonService> service;

	@Before
	public void setUp() {
		TestServer.start();
		ActivityManager.getInstance().close();
	}

	/** Signs the phone in and opens the home screen, which asks for the background service. */
	private ActivityController<NewHomeActivity> home(String phone) {
		Context app = TestApp.signIn(phone);
		notifications = app.getSystemService(NotificationManager.class);
		ActivityController<NewHomeActivity> home = Robolectric.buildActivity(NewHomeActivity.class).setup();
		// The home screen must request the service. The test then builds the service itself,
		// because Robolectric does not run started services on its own.
		assertEquals(DeamonService.class.getName(), shadowOf(home.get()).getNextStartedService().getComponent().getClassName());
		return home;
	}

	/** Runs the background service as the system does once it is asked for. */
	private void runService() {
		// Only create is run; the controller is kept so stopService can destroy it after the test.
		service = Robolectric.buildService(DeamonService.class).create();
	}

	@After
	public void stopService() {
		// Tests that never run the service leave the field null, as JUnit builds a new test
		// instance for each test.
		if (service != null) {
			service.destroy();
		}
	}

	/** The text of view viewId in notification id, once it is shown. */
	private String shown(int id, int viewId) {
		// The ids are the service's own: 2 for the usage warning, 3 for the location notice, and
		// the app_name string resource id for the ongoing notification.
		assertTrue(TestApp.waitFor(() -> shadowOf(notifications).getNotification(id) != null));
		Notification n = shadowOf(notifications).getNotification(id);
		// The notification's remote views are inflated with the application context so one view's
		// text can be read.
		return ((TextView) n.contentView.apply(RuntimeEnvironment.getApplication(), null).findViewById(viewId)).getText().toString();
	}

	private static LscCzDialog czDialog() {
		assertTrue(TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof LscCzDialog));
		return (LscCzDialog) ShadowDialog.getLatestDialog();
	}

	private static String text(LscCzDialog d) {
		return ((TextView) d.findViewById(R.id.msg_content)).getText().toString();
	}

	/** Over 100 %: the warning, the ongoing notification's overrun, and the home screen's add-on offer. */
	@Test
	public void overUseWarnsAndTheHomeScreenOffersAnAddOn() {
		ActivityController<NewHomeActivity> home = home("18900000003");
		// Waiting for the home screen's remaining amount lets its own load finish before the
		// service starts.
		assertTrue(TestApp.waitFor(() -> ((TextView) home.get().findViewById(R.id.txt_left)).length() > 0));
		runService();
		assertEquals("您的流量已超支，请点击查看详情。", shown(2, R.id.text_title));
		assertEquals("超支102.4M，总共5.1G", shown(R.string.app_name, R.id.text_usedd));
		// A pause and a resume bring up the add-on offer here; the next test gets the offer on the
		// first load by setting the home-load preference beforehand.
		home.pause().resume();
		LscCzDialog offer = czDialog();
		assertEquals("您好,本月您已用5.2G，还剩0.0K,请立即订购加油包及时补充您的流量!", text(offer));
		offer.ok.performClick();
		assertEquals(FlowPkgDetailtActivity.class.getName(), shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
	}

	/** Checking 取消提示 on the home screen's offer stops the over-use warning; the threshold one remains. */
	@Test
	public void checkingCancelPromptStopsTheOverUseWarning() {
		// The preference is set for the current SIM before the home screen is built, so the offer
		// appears as soon as that screen loads.
		new Remind3gSharePreference(TestApp.sim(null)).setHomeLoad(true);
		home("18900000003");
		LscCzDialog offer = czDialog();
		assertEquals("您好,本月您已用5.2G，还剩0.0K,请立即订购加油包及时补充您的流量!", text(offer));
		// Checking the box toasts 取消提示, and the service then posts the 80% threshold warning
		// instead of the overrun warning.
		offer.findViewById(R.id.is_prop).performClick();
		assertEquals("取消提示", ShadowToast.getTextOfLatestToast());
		runService();
		assertEquals("您的预警值80%已达到，请点击查看详情。", shown(2, R.id.text_title));
	}

	/** The device's geocoder places it outside 云南. */
	@Implements(Geocoder.class)
	public static class GuangzhouGeocoder {
		/**
		 * Returns the same single address for any coordinates, whatever maxResults is.
		 */
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.CHINA);
			address.setAddressLine(0, "广东省广州市越秀区");
			return List.of(address);
		}
	}

	/** Outside the province: the location notice, which opens the home screen with tz; below the threshold no warning. */
	@Test
	@Config(shadows = GuangzhouGeocoder.class)
	public void outsideTheProvinceTheLocationNoticeShows() {
		Context app = TestApp.signIn("18900000001");
		notifications = app.getSystemService(NotificationManager.class);
		// The coordinates only feed the shadow geocoder, which ignores them.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(23.13);
		here.setLongitude(113.26);
		shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(here);
		runService();
		assertEquals("尊敬用户您当前位置不在云南省内，建议您订购全国流量包。", shown(3, R.id.text_title));
		// The location notice's pending intent carries tz set to true, and the ongoing
		// notification's intent has no tz at all.
		assertTrue(shadowOf(shadowOf(notifications).getNotification(3).contentIntent).getSavedIntent().getBooleanExtra("tz", false));
		assertTrue(TestApp.waitFor(() -> shadowOf(notifications).getNotification(R.string.app_name) != null));
		assertFalse(shadowOf(shadowOf(notifications).getNotification(R.string.app_name).contentIntent).getSavedIntent().hasExtra("tz"));
		// This subscriber is below the threshold, so no usage warning with id 2 is posted.
		assertNull(shadowOf(notifications).getNotification(2));
	}
}
