/*
 * Plays the device's part for the start and the tests under Robolectric: one stub API server per
 * class loader with the app pointed at it, an ANDROID_ID, location on with a last fix, and waits
 * for the server's replies to reach the main thread. Not part of the app.
 */
package stubapi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.Supplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowLocationManager;

public class Device {

	private static ApiServer server;

	/** Starts the server once per class loader; call it before any app class reads Data. */
	public static ApiServer server() throws Exception {
		if (server == null)
			server = ApiServer.start(Integer.getInteger("api.port", 0));
		// Each Robolectric sandbox has its own server; the URLs must name this one.
		System.setProperty("api.url", server.url());
		System.setProperty("invite.url", server.inviteUrl());
		return server;
	}

	/** This device's id, and GPS and network location on, last fixed at lat, lng. */
	public static void setUp(String udid, double lat, double lng) {
		Application app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, udid);
		// An installed app is signed; SplashScreen reads its signatures.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] {new Signature("30820122")};
		ShadowLocationManager location = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		// Both providers get the same coordinates and the same time, whereas on a real device GPS
		// and network fixes are reported separately by each provider.
		for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
			location.setProviderEnabled(provider, true);
			Location fix = new Location(provider);
			fix.setLatitude(lat);
			fix.setLongitude(lng);
			fix.setTime(System.currentTimeMillis());
			location.setLastKnownLocation(provider, fix);
		}
	}

	/** The device moves: a new network fix at lat, lng reaches the screens that listen. */
	public static void moveTo(double lat, double lng) {
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		ShadowLooper.idleMainLooper();
	}

	/** Runs the main thread until the value is there (replies come from other threads). */
	public static <T> T waitFor(Supplier<T> value) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			T result = value.get();
			if (result != null && !Boolean.FALSE.equals(result))
				return result;
			Thread.sleep(20);
		}
		throw new AssertionError("timed out waiting");
	}

	/** Lets the background requests and pictures of a screen arrive. */
	public static void settle() throws InterruptedException {
		for (int i = 0; i < 25; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(40);
		}
		ShadowLooper.idleMainLooper();
	}

	/** Draws the screen as a person would see it into a PNG file. */
	public static File snapshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}
}
