/*
 * Drives the check-in flow through Robolectric against a test server. It covers the nearby list,
 * the map pin popup and the behaviour without a location fix. Each test opens Checkin through
 * checkin(), follows the intents each screen starts and checks the bundle passed under
 * "singha_data". The first test also walks the photo path from camera through crop, filter and
 * sticker, and compares the uploaded size with the saved file.
 */
package com.obrinia.singhasamran;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obrinia.lib.ManageData;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import stubapi.Device;

public class CheckinTest extends ScreenTestBase {

	private Checkin checkin() throws Exception {
		// Data.offset is static and shared with other tests, so it is reset to "0" before every
		// open.
		Data.offset = "0";
		return open(Checkin.class, new Bundle());
	}

	/**
	 * Nearby places are listed nearest first; a row opens the check-in screen for that place. On a
	 * fresh device (no Pictures/Singha yet) a camera photo is cropped, saved and uploaded with it.
	 */
	@Test
	public void nearbyRowChecksInWithACameraPhoto() throws Exception {
		// Points the temporary image into Pictures/Singha, a folder that does not exist yet on the
		// fresh device.
		Data.fileTempImage = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Singha/imgTmp.jpg");
		CheckinUploadTest.prasertDevice("nearby-udid-prasert");
		Checkin c = checkin();
		// Seven nearby places come back from the server for this device.
		assertEquals(7, ((ListView) c.findViewById(R.id.checkin_listview)).getAdapter().getCount());
		View first = PlacesTest.row(c, R.id.checkin_listview, 0);
		assertEquals("Riverside Venue Kitchen", PlacesTest.text(first, R.id.checkin_textView_placename));
		first.performClick();
		Intent next = next(c);
		assertEquals(CheckinCurrent_Image.class.getName(), next.getComponent().getClassName());
		Bundle b = next.getBundleExtra("singha_data");
		assertEquals("101", b.getString("place_id"));
		assertEquals("true", b.getString("is_enable_checkin"));

		CheckinCurrent_Image screen = Robolectric.buildActivity(CheckinCurrent_Image.class, next).setup().get();
		screen.findViewById(R.id.checkin_add_picture).performClick();
		screen.findViewById(R.id.social_takephoto_button).performClick();
		ImageCrop crop = Robolectric.buildActivity(ImageCrop.class, next(screen)).setup().get();
		// ImageCrop has started the camera for a result; its EXTRA_OUTPUT names the file to fill.
		Intent camera = shadowOf(crop).getNextStartedActivityForResult().intent;
		PhotoTest.photo(new File(camera.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath()), 200, 200); // as the camera writes it
		// The first result answers the camera and the second answers the activity started after
		// it, both with RESULT_OK and no data.
		shadowOf(crop).receiveResult(camera, Activity.RESULT_OK, null);
		shadowOf(crop).receiveResult(shadowOf(crop).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		// Cleared so next(crop) returns what the next button opens, not an earlier started
		// activity.
		shadowOf(crop).clearNextStartedActivities();
		crop.findViewById(R.id.Imagecheckin_next_button).performClick();
		assertEquals(ImageFilter.class.getName(), next(crop).getComponent().getClassName());
		// ImageFilter's GL save is the device's part: ImageSticker takes the picture as saved
		ImageSticker sticker = open(ImageSticker.class, b);
		sticker.findViewById(R.id.Imagecheckin_next_button).performClick();
		// imgpost_path holds the saved picture's path, read from preferences after the next
		// button.
		File post = new File(ManageData.retrievePre(sticker, "imgpost_path"));
		assertTrue(post.length() > 0);
		CheckinCurrent_Image back = Robolectric.buildActivity(CheckinCurrent_Image.class, next(sticker)).setup().get();
		((EditText) back.findViewById(R.id.checkin_current_editText_comment)).setText("Camera on the nearby route");
		back.findViewById(R.id.checkin_current_button).performClick();
		assertEquals(CheckinDetails.class.getName(), next(back).getComponent().getClassName());
		// The file_size sent with the check-in must equal the number of bytes on disk.
		assertEquals(post.length(), CheckinUploadTest.lastCheckin(server.checkins()).getLong("file_size"));
	}

	/** A pin shows its place's name in the popup; Select opens the check-in for it. */
	@Test
	public void pinPopupSelectOpensCheckin() throws Exception {
		Checkin c = checkin();
		// The first row is built before the pin tap; its view is not used further.
		PlacesTest.row(c, R.id.checkin_listview, 0);
		MapsTest.tapPin(c.findViewById(R.id.mapview), 13.7440, 100.5480);
		assertEquals(View.VISIBLE, c.findViewById(R.id.popup_layout).getVisibility());
		assertEquals("Corner Venue Pub", ((TextView) c.findViewById(R.id.popup_uname)).getText().toString());
		c.findViewById(R.id.popup_button_select).performClick();
		Intent next = next(c);
		assertEquals(CheckinCurrent_Image.class.getName(), next.getComponent().getClassName());
		assertEquals("102", next.getBundleExtra("singha_data").getString("place_id"));
		// The popup path passes "false" here, where the row path in the first test passed "true".
		assertEquals("false", next.getBundleExtra("singha_data").getString("is_enable_checkin"));
	}

	/** With no last fix the nearby list waits for one; a row passes its own place's and the user's latest position. */
	@Test
	public void withoutAFixTheListWaitsAndRowsPassTheirOwnPosition() throws Exception {
		ShadowLocationManager location = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
		// Clearing both providers leaves Checkin with no last known location.
		location.setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		location.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
		Checkin c = checkin();
		assertNull(ShadowDialog.getLatestDialog()); // nothing asked for at 0,0 (its progress dialog would show)
		Device.moveTo(13.7440, 100.5480); // at place 102
		// The user now stands at place 102, so 102 sorts first and 101 is row 1, unlike row 0 in
		// the first test.
		PlacesTest.row(c, R.id.checkin_listview, 1).performClick();
		Bundle b = next(c).getBundleExtra("singha_data");
		assertEquals("101", b.getString("place_id"));
		// place_lat and place_lng are the row's own place, not the user's position.
		assertEquals("13.7466", b.getString("place_lat"));
		assertEquals("100.5393", b.getString("place_lng"));
		// user_lat is the position moved to after the list opened, compared within 1e-9.
		assertEquals(13.7440, Double.parseDouble(b.getString("user_lat")), 1e-9);
	}
}
