/*
 * Base for the screen tests: before each test it takes the stub server, places the seeded member
 * device at a fixed location, clears the Facebook session and resets the shared Data statics, so
 * no test inherits another's state. open starts a screen with a bundle under the same key the app
 * uses, and next takes the intent a screen started, which together let tests walk from one screen
 * to the next.
 */
package com.obrinia.singhasamran;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.Session;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubapi.ApiServer;
import stubapi.Device;

/**
 * Every screen test runs against the stub API server, on a device of its own with location on.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {

	/**
	 * Assigned again in device() before every test.
	 */
	protected ApiServer server;
	/** The seeded registered device of member 1 (13 friends), at place 101. */
	protected static final String MEMBER_DEVICE = "seed-udid-anan";
	/**
	 * Default location; tests that need to be near a particular place pass other coordinates.
	 */
	protected static final double LAT = 13.7466, LNG = 100.5393;

	@Before
	public void device() throws Exception {
		server = Device.server();
		Device.setUp(MEMBER_DEVICE, LAT, LNG);
		// No active session, so sign-in screens start signed out.
		Session.setActiveSession(null);
		Data.typemenu = 1;
		Data.msg_notice = "";
	}

	/** Opens a screen as the app does, with the bundle it passes on. */
	protected <T extends Activity> T open(Class<T> screen, Bundle bundle) throws Exception {
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), screen);
		// "singha_data" is the extra every screen reads its bundle from.
		intent.putExtra("singha_data", bundle);
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		// settle lets the screen's server calls finish before the test asserts on them.
		Device.settle();
		return activity;
	}

	/** The screen the activity opened last. */
	protected static Intent next(Activity activity) throws Exception {
		// Waits until the activity has started something; each call takes that intent off the
		// queue, so calling twice returns the next older one.
		return Device.waitFor(() -> shadowOf(activity).getNextStartedActivity());
	}
}
