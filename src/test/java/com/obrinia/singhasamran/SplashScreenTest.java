/*
 * Covers the launch screen: its 4 second delay, how the device's status on the server picks Home,
 * Regis or sign-in, push messages arriving through GCMIntentService, and the dialogs for no
 * connection, location off and a server fault. push calls onHandleIntent directly, and pushId and
 * register are shared with the other tests to give a GCM id or a registered device. The main
 * looper's clock moves only through idleMainLooper, so the delayed step runs only when a test
 * advances time past it.
 */
package com.obrinia.singhasamran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.obrinia.lib.ManageData;

import java.net.URL;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

import stubapi.Device;

public class SplashScreenTest extends ScreenTestBase {

	/** Hands a registration id or a message in as Google's push service would. */
	static void push(Intent intent) {
		// A new service instance handles each intent synchronously on the calling thread.
		Robolectric.buildService(GCMIntentService.class).create().get().onHandleIntent(intent);
	}

	static void pushId(String id) {
		// The id is stored in preferences under "registrationId", where the splash and Regis read
		// it.
		push(new Intent(GCMBaseIntentService.ACTION_REGISTRATION).putExtra("registration_id", id));
	}

	/** Registers a device at the server as a signed-in phone would have. */
	static void register(String udid, String token) throws Exception {
		// Opening and closing the stream is enough to make the call; the reply is not read.
		new URL(Device.server().url() + "/auth/register?device_udid=" + udid + "&access_token=" + token).openStream().close();
	}

	private static SplashScreen launch() {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// Advances the clock by the full 4 seconds so the splash's delayed step runs.
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		return splash;
	}

	private static String name(Intent intent) {
		// The short class name is relative to the package, e.g. ".Home".
		return intent.getComponent().getShortClassName();
	}

	private static String message() {
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/**
	 * 640dp by 360dp at xhdpi, which is two pixels per dp, gives 1280 by 720 pixels.
	 */
	@Test
	@Config(qualifiers = "w640dp-h360dp-xhdpi")
	public void registeredDeviceWithGcmIdGoesHomeAfterFourSeconds() throws Exception {
		pushId("RID");
		ActivityController<SplashScreen> left = Robolectric.buildActivity(SplashScreen.class).setup();
		left.get().finish(); // Back within the 4 s: no check, no next screen
		// Destroying the screen within the delay means the later 4 seconds of idling start
		// nothing.
		left.pause().stop().destroy();
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		Device.settle();
		assertNull(shadowOf(left.get()).getNextStartedActivity());
		// Reset so that the 720 checked below can only come from this launch.
		Data.UseScreenWidth = 0;
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		assertEquals(720, Data.UseScreenWidth); // the shorter side of 1280x720
		// At 3900 ms nothing has started; the next 100 ms reach exactly 4000 ms and Home starts.
		ShadowLooper.idleMainLooper(3900, TimeUnit.MILLISECONDS);
		Device.settle();
		assertNull(shadowOf(splash).getNextStartedActivity());
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		Intent home = next(splash);
		assertEquals(".Home", name(home));
		Bundle bundle = home.getBundleExtra("singha_data");
		assertEquals("registered", bundle.getString("device_status"));
		assertEquals("RID", bundle.getString("regId_notification"));
		// The device_id passed on is the one the server holds for the member device.
		assertEquals(server.device(MEMBER_DEVICE).getString("device_id"), bundle.getString("device_id"));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void deviceStatusPicksTheNextScreen() throws Exception {
		// A new device starts GCM registration and goes to sign-in.
		Device.setUp("udid-launch-new", LAT, LNG);
		assertEquals(".SinghaSamran", name(next(launch())));
		// A new device starts GCM registration, which stores the app's sender id in GCMRegistrar's
		// preferences.
		assertEquals(Data.SENDER_ID, RuntimeEnvironment.getApplication()
				.getSharedPreferences(GCMRegistrar.PREFERENCES, 0).getString("senderIds", null));
		// An expired one signs in again, passing its device id on.
		register("udid-launch-expired", "fbtoken-launch-expired");
		server.expire("udid-launch-expired");
		Device.setUp("udid-launch-expired", LAT, LNG);
		Intent next = next(launch());
		assertEquals(".SinghaSamran", name(next));
		assertEquals("expired", next.getBundleExtra("singha_data").getString("device_status"));
		assertEquals(server.device("udid-launch-expired").getString("device_id"),
				next.getBundleExtra("singha_data").getString("device_id"));
		// A registered one without a GCM id yet goes to Regis with the server's token.
		Device.setUp(MEMBER_DEVICE, LAT, LNG);
		next = next(launch());
		assertEquals(".Regis", name(next));
		assertEquals(server.device(MEMBER_DEVICE).getString("access_token"),
				next.getBundleExtra("singha_data").getString("fb_actoken"));
	}

	@Test
	public void pushNoticeIsShownAndOpensFriendsThenMe() throws Exception {
		pushId("RID");
		assertEquals("RID", ManageData.retrievePre(RuntimeEnvironment.getApplication(), "registrationId"));
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// The assertions below show that this message leads Me to open with profile_id_friends
		// "2", gift "true" and invite "false".
		push(new Intent(GCMBaseIntentService.ACTION_RECEIVE).putExtra("message", "Ben gave you a point")
				.putExtra("gp", "2").putExtra("en", "true"));
		// Runs the broadcast the service sent, so the splash's receiver handles it.
		ShadowLooper.idleMainLooper();
		// The splash's receiver got the broadcast and woke the screen.
		assertEquals("singhasamran:notice", shadowOf(ShadowPowerManager.getLatestWakeLock()).getTag());
		NotificationManager manager = (NotificationManager) splash.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notice = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("Ben gave you a point", shadowOf(notice).getContentText());
		// The notification's tap intent reopens the splash.
		assertEquals(SplashScreen.class.getName(), shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());

		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		// Friends, then Me on top of it (the latest started comes first here).
		Intent me = next(splash);
		assertEquals(".Me", name(me));
		assertEquals(".Friends", name(next(splash)));
		Bundle bundle = me.getBundleExtra("singha_data");
		assertEquals("2", bundle.getString("profile_id_friends"));
		assertEquals("true", bundle.getString("profile_gift"));
		assertEquals("false", bundle.getString("profile_invite"));
		// typemenu 3 is the friend-profile mode of Me.
		assertEquals(3, Data.typemenu);
	}

	@Test
	public void noConnectionLocationOffAndServerFaultShowDialogs() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the connection can be restored after the offline check.
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// A null active network means no connection.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		SplashScreen splash = launch();
		assertEquals("Please connect to working Internet connection", message());
		Device.settle();
		assertNull(shadowOf(splash).getNextStartedActivity());
		shadowOf(connectivity).setActiveNetworkInfo(network);

		// GPS alone is not enough; Yes opens the settings, and coming back with network location on goes on.
		LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Only the network provider is off while GPS stays on, and that alone triggers the
		// location dialog.
		shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class).setup();
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		assertTrue(message().contains("GPS"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, next(controller.get()).getAction());
		shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// Pausing and resuming makes the splash check location again, as when coming back from
		// settings.
		controller.pause().resume();
		// Regis, because the member device has no GCM id here.
		assertEquals(".Regis", name(next(controller.get())));

		// Network location alone is enough; then the server fails: the error dialog.
		Device.setUp("seed-udid-fault", LAT, LNG);
		// Now GPS is off while the network provider is on, which is enough to go on.
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		launch();
		// Polls until the error dialog shows this message exactly, including its trailing space.
		Device.waitFor(() -> message().equals("ไม่สามารถรับข้อมูลจากระบบได้ "));
	}
}
