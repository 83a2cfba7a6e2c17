/*
 * Checks the Home screen: the list of nearby places with their server pictures, map pins with a
 * popup, the zone and lifestyle pickers that open HomeZone, the header button to Checkin, and the
 * confirm-before-exit on Back. Each test sets the shared static Data.offset to "0" before opening
 * Home, so the first page of places is asked for. Native graphics mode lets the list's pictures be
 * read back pixel by pixel. The picker test holds the stub server's monitor so replies wait, which
 * lets it open the zone picker before the zone list has arrived.
 */
package com.obrinia.singhasamran;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import stubapi.Device;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest extends ScreenTestBase {

	private Home home() throws Exception {
		Data.offset = "0";
		return open(Home.class, new Bundle());
	}

	private static String place(Intent next) {
		// Fails unless the row or pin led to PrivilegeDetails, then returns the place id passed
		// along.
		assertEquals(PrivilegeDetails.class.getName(), next.getComponent().getClassName());
		return next.getBundleExtra("singha_data").getString("place_id");
	}

	/** Places near the user fill the list, nearest first, each row with the server's picture; a row opens its details. */
	@Test
	public void listShowsPlacesAndRowOpensDetails() throws Exception {
		Home home = home();
		// Row 1 is the second place in the list.
		View row = PlacesTest.row(home, R.id.Home_listView, 1);
		assertEquals("Corner Venue Pub", PlacesTest.text(row, R.id.home_list_textView_placename));
		ImageView logo = row.findViewById(R.id.home_list_imageView_placelogo);
		// waitFor keeps polling until the logo has a drawable, since the picture comes from the
		// server after the row is shown.
		BitmapDrawable pic = (BitmapDrawable) Device.waitFor(logo::getDrawable);
		// The expected colour comes from the name's hash with the alpha and 0x404040 bits forced
		// on, so a match shows this row got place_102's own picture and not another row's.
		assertEquals("place_102".hashCode() | 0xFF404040, pic.getBitmap().getPixel(10, 10));
		row.performClick();
		Intent next = next(home);
		assertEquals("102", place(next));
		assertEquals("Corner Venue Pub", next.getBundleExtra("singha_data").getString("place_name"));
	}

	/** A pin shows its own place's name in the popup, and Select opens that place. */
	@Test
	public void pinPopupSelectOpensDetails() throws Exception {
		Home home = home();
		// Reading row 0 waits for the places to load, so the map has its pins before the tap.
		PlacesTest.row(home, R.id.Home_listView, 0);
		// These are place 102's coordinates, as the popup name and the opened id confirm.
		MapsTest.tapPin(home.findViewById(R.id.mapview), 13.7440, 100.5480);
		assertEquals(View.VISIBLE, home.findViewById(R.id.popup_layout).getVisibility());
		assertEquals("Corner Venue Pub", ((TextView) home.findViewById(R.id.popup_uname)).getText().toString());
		home.findViewById(R.id.popup_button_select).performClick();
		assertEquals("102", place(next(home)));
	}

	/** Picks one entry of a picker and returns the bundle of the HomeZone it opens. */
	private static Bundle pick(Home home, int picker, int item) throws Exception {
		home.findViewById(picker).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// One item is checked, then the positive button confirms it; the item index is zero-based.
		shadowOf(dialog).clickOnItem(item);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent next = next(home);
		assertEquals(HomeZone.class.getName(), next.getComponent().getClassName());
		return next.getBundleExtra("singha_data");
	}

	/**
	 * The zone picker opens HomeZone for the picked zone where the user now is, also when it was
	 * first opened before the zone list came; the lifestyle picker opens its own pick; the header
	 * opens Checkin; Back asks first.
	 */
	@Test
	public void zonePickerHeaderAndBack() throws Exception {
		Data.offset = "0";
		Home home;
		synchronized (server) { // the places' reply waits until the screen is up
			home = Robolectric.buildActivity(Home.class, new Intent(RuntimeEnvironment.getApplication(), Home.class)
					.putExtra("singha_data", new Bundle())).setup().get();
		}
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// Polls in 10 ms steps for up to 5 s until work is queued on the main looper.
		for (int i = 0; i < 500 && main.isIdle(); i++)
			Thread.sleep(10); // the places' reply is in
		synchronized (server) { // the zone list's reply waits
			main.idle();
			// The picker opened here has no zones yet; dismissing it sets up the check that a
			// later opening still fills in.
			home.findViewById(R.id.home_button_zone).performClick();
			ShadowAlertDialog.getLatestAlertDialog().dismiss();
		}
		Device.settle();
		// Moving the device first shows the bundle carries where the user is now, not where Home
		// was opened.
		Device.moveTo(13.7440, 100.5480);
		Bundle b = pick(home, R.id.home_button_zone, 1);
		// Item 1 of the zone list goes with category 2.
		assertEquals("Bar & Pub", b.getString("ZoneName"));
		assertEquals("2", b.getString("category_search_id"));
		assertEquals(13.7440, Double.parseDouble(b.getString("latitude")), 1e-6);
		b = pick(home, R.id.home_button_lifestyle, 3);
		assertEquals("life style 3", b.getString("ZoneName"));
		assertEquals("3", b.getString("category_search_id"));

		home.findViewById(R.id.header_button_current).performClick();
		assertEquals(Checkin.class.getName(), next(home).getComponent().getClassName());

		// onKeyDown is called directly; the screen must ask rather than finish.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("ท่านต้องการออกจากการใช้งานหรือไม่", shadowOf(ask).getMessage().toString());
		assertFalse(home.isFinishing());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Finishing may come after the click returns, so it is polled.
		assertTrue(Device.waitFor(home::isFinishing));
	}
}
