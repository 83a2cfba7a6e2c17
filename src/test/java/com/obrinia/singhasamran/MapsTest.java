/*
 * Checks the map screens: tapping DrawMap's fixed pins and its popup, ShowMapActivity centring on
 * the user and drawing a pin there, and DrawMap and Checkin holding GPS listeners only while
 * resumed. tapPin, also used by HomeTest, turns a latitude and longitude into pixels through the
 * map's projection and sends a down and an up touch there. Native graphics mode lets the drawn map
 * be read back pixel by pixel.
 */
package com.obrinia.singhasamran;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapsTest extends ScreenTestBase {

	/** Taps the map where the place at lat, lng is, as a finger would. */
	static void tapPin(MapView map, double lat, double lng) {
		// Idling first runs pending main-thread work so the projection and pins are current before
		// converting.
		ShadowLooper.idleMainLooper();
		// GeoPoint takes microdegrees, so 13.7440 becomes 13744000; the cast truncates rather than
		// rounds.
		Point p = map.getProjection().toPixels(new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6)), null);
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
			map.dispatchTouchEvent(MotionEvent.obtain(t, t, action, p.x, p.y, 0));
		// Idling again lets the tap's handlers show the popup before the caller checks it.
		ShadowLooper.idleMainLooper();
	}

	/** DrawMap's fixed pins open its popup; Select goes Home. */
	@Test
	public void drawMapPinPopupSelectGoesHome() throws Exception {
		DrawMap m = open(DrawMap.class, new Bundle());
		View popup = m.findViewById(R.id.popup_layout);
		tapPin(m.findViewById(R.id.mapview), 13.79007, 100.60526);
		assertEquals(View.VISIBLE, popup.getVisibility());
		assertEquals("name 1", ((TextView) m.findViewById(R.id.popup_uname)).getText().toString());
		m.findViewById(R.id.popup_button_select).performClick();
		assertEquals(Home.class.getName(), next(m).getComponent().getClassName());
		// Select also finishes DrawMap.
		assertTrue(m.isFinishing());
	}

	/** ShowMapActivity opens on the user's place with the "I'm here" pin drawn there. */
	@Test
	public void showMapShowsUserPin() throws Exception {
		ShowMapActivity m = open(ShowMapActivity.class, new Bundle());
		MapView map = m.findViewById(R.id.mapview);
		// Compared in microdegrees, truncated the same way tapPin does it.
		assertEquals(new GeoPoint((int) (LAT * 1E6), (int) (LNG * 1E6)), map.getMapCenter());
		Bitmap b = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
		map.draw(new Canvas(b));
		// bg is taken as the empty map's colour; a pixel 16 px above the centre that differs from
		// it shows the pin drawn over the user's spot.
		int bg = Color.rgb(230, 228, 220), w = map.getWidth() / 2, h = map.getHeight() / 2;
		assertNotEquals(bg, b.getPixel(w, h - 16));
	}

	/** The map screens' location overlays listen while the screen shows, and stop when it is left. */
	@Test
	public void mapScreensListenOnlyWhileShown() throws Exception {
		LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Each screen is run through pause and stop, then start and resume, in turn.
		for (Class<? extends Activity> screen : Arrays.asList(DrawMap.class, Checkin.class)) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("singha_data", new Bundle());
			ActivityController<? extends Activity> map = Robolectric.buildActivity(screen, intent).setup();
			assertFalse(shadowOf(location).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
			map.pause().stop();
			// The screen's simple name labels the assert that fails.
			assertTrue(screen.getSimpleName(), shadowOf(location).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
			map.start().resume();
			assertFalse(shadowOf(location).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
			// Stopped again so the next screen starts with no listener left from this one.
			map.pause().stop();
		}
	}
}
