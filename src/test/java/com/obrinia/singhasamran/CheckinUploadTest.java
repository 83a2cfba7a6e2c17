/*
 * Drives the CheckinCurrent_Image check-in screen against the stub server and checks what reaches
 * it: the trimmed comment, the share flag, the uploaded photo's size, and the CheckinDetails
 * screen that follows with its redeem code. A test registers a device to member 16 through
 * prasertDevice, opens the screen with the bundle from place, fills the comment, clicks the
 * check-in button, then reads the last record of server.checkins(). The is_enable_checkin value in
 * that bundle decides whether a check-in may go out at all. One test points the shared static
 * Data.URL_CHECKIN_CURRENT at a closed port and restores it in finally, because every later test
 * reads the same field.
 */
package com.obrinia.singhasamran;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.Bundle;
import android.widget.*;

import com.obrinia.lib.ManageData;

import java.io.File;
import java.net.ServerSocket;
import java.net.URL;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubapi.Device;

public class CheckinUploadTest extends ScreenTestBase {

	/** The place bundle PrivilegeDetails passes on. */
	static Bundle place(String enabled) throws Exception {
		// Flat key/value pairs read two at a time; the photo URL is built from the stub server's
		// current url.
		String[] pairs = {"place_id", "101", "place_name", "Riverside Venue Kitchen", "place_address1", "12 Rama I Road",
				"place_address2", "Tel. 02-100-0101", "place_address3", "http://venue-pages.example/101", "place_checkin", "3",
				"place_photo", Device.server().url() + "/images/place_101.png", "is_enable_checkin", enabled};
		Bundle b = new Bundle();
		// Even indexes are keys and odd ones values, so the array length must stay even or pairs[i
		// + 1] throws.
		for (int i = 0; i < pairs.length; i += 2)
			b.putString(pairs[i], pairs[i + 1]);
		return b;
	}

	/** This device, registered to member 16, so member 1's check-ins and points stay as seeded. */
	static void prasertDevice(String udid) throws Exception {
		// The device is set up at the base class's LAT, LNG before it registers; opening and
		// closing the stream is enough to send the register request tying this udid to the
		// fbtoken-prasert token.
		Device.setUp(udid, LAT, LNG);
		new URL(Device.server().url() + "/auth/register?device_udid=" + udid + "&access_token=fbtoken-prasert").openStream().close();
	}

	static JSONObject lastCheckin(List<JSONObject> all) {
		// The newest check-in is taken as the last entry; an empty list makes get(-1) throw
		// IndexOutOfBoundsException.
		return all.get(all.size() - 1);
	}

	Intent checkIn(String comment, boolean share) throws Exception {
		// Registering first books the check-in to member 16, so member 1's seeded check-ins and
		// points stay untouched.
		prasertDevice("checkin-udid-prasert");
		CheckinCurrent_Image screen = open(CheckinCurrent_Image.class, place("true"));
		((EditText) screen.findViewById(R.id.checkin_current_editText_comment)).setText(comment);
		// The share toggle is clicked only when share is set; the upload test sees its effect as
		// share_stat "1".
		if (share)
			screen.findViewById(R.id.checkin_post_facebook).performClick();
		screen.findViewById(R.id.checkin_current_button).performClick();
		return next(screen);
	}

	@Test
	public void checkInUploadsCommentShareFlagAndPhoto() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// A 40x40 JPEG in the cache dir is stored under imgpost_path, the preference the check-in
		// screen uploads from; after a successful check-in that preference is expected to be
		// empty.
		File photo = new File(app.getCacheDir(), "post.jpg");
		PhotoTest.photo(photo, 40, 40);
		ManageData.savePre(app, "imgpost_path", photo.getPath());

		// The spaces around the comment must be gone before it is sent, as the assert on comment
		// shows.
		Intent next = checkIn("  ดูบอลคืนนี้ match night ", true);
		assertEquals(CheckinDetails.class.getName(), next.getComponent().getClassName());
		JSONObject c = lastCheckin(server.checkins());
		assertEquals("101", c.getString("place_id"));
		assertEquals("ดูบอลคืนนี้ match night", c.getString("comment"));
		assertEquals("1", c.getString("share_stat"));
		// Equal lengths show the whole file reached the server.
		assertEquals(photo.length(), c.getLong("file_size"));
		assertEquals("", ManageData.retrievePre(app, "imgpost_path"));
	}

	/** A check-in that gets no reply says so, and can be sent again. */
	@Test
	public void checkInWithoutReplyAlertsAndCanBeSentAgain() throws Exception {
		prasertDevice("noreply-udid-prasert");
		CheckinCurrent_Image screen = open(CheckinCurrent_Image.class, place("true"));
		((EditText) screen.findViewById(R.id.checkin_current_editText_comment)).setText("Second try");
		String url = Data.URL_CHECKIN_CURRENT;
		// Binding port 0 takes a free port, which is released when this try ends, so the URL below
		// names a port nothing listens on and the request fails.
		try (ServerSocket s = new ServerSocket(0)) {
			Data.URL_CHECKIN_CURRENT = "http://127.0.0.1:" + s.getLocalPort() + "/api/1.0/location/checkin?"; // nothing answers
		}
		try {
			screen.findViewById(R.id.checkin_current_button).performClick();
			// Nothing is decided while the progress dialog is still the latest one; once it is
			// replaced, the latest dialog must carry the no-reply message.
			Device.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog ? null
					: shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().equals("ไม่สามารถรับข้อมูลจากระบบได้ "));
		} finally {
			// Restored in finally so a failed wait cannot leave later tests posting to the dead
			// port.
			Data.URL_CHECKIN_CURRENT = url;
		}
		// The same screen sends again, and this time the comment typed before the failure is
		// stored.
		screen.findViewById(R.id.checkin_current_button).performClick();
		assertEquals(CheckinDetails.class.getName(), next(screen).getComponent().getClassName());
		assertEquals("Second try", lastCheckin(server.checkins()).getString("comment"));
	}

	String alertAfterCheckIn(String enabled, String comment) throws Exception {
		CheckinCurrent_Image screen = open(CheckinCurrent_Image.class, place(enabled));
		((EditText) screen.findViewById(R.id.checkin_current_editText_comment)).setText(comment);
		screen.findViewById(R.id.checkin_current_button).performClick();
		// settle lets background work and dialogs finish before checking that no screen was
		// started.
		Device.settle();
		assertNull(shadowOf(screen).getNextStartedActivity());
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void emptyCommentAndNotAllowedCheckInOnlyAlert() throws Exception {
		// Both alerts must leave the server's check-in count as it was.
		int before = server.checkins().size();
		// A comment of spaces only gives the empty-comment alert; is_enable_checkin "false" with a
		// real comment gives the not-allowed alert.
		assertEquals("กรุณากรอกข้อความก่อนทำการเช็คอิน", alertAfterCheckIn("true", "   "));
		assertEquals("ไม่สามารถเช็คอินได้ เนื่องจากไม่อยู่ในรัศมีร้าน", alertAfterCheckIn("false", "Hello"));
		assertEquals(before, server.checkins().size());
	}

	@Test
	public void couponShowsResultAndRedeemCode() throws Exception {
		// checkIn returns the Intent CheckinDetails is built from, so its singha_data bundle
		// carries the new check-in's id.
		CheckinDetails details = Robolectric.buildActivity(CheckinDetails.class, checkIn("Coupon please", false)).setup().get();
		assertEquals("Prasert Test", text(details, R.id.checkin_detail_TextView_namefacebook));
		assertEquals(server.member("16").getString("point"), text(details, R.id.checkin_detail_textView_point));
		assertEquals("Riverside Venue Kitchen", text(details, R.id.checkin_detail_TextView_placename));
		assertEquals("You got 1 point", text(details, R.id.checkin_detail_TextView_privilege1));
		assertEquals("Welcome to Riverside Venue Kitchen", text(details, R.id.checkin_detail_TextView_privilege4));

		details.findViewById(R.id.checkin_detail_button_getcode).performClick();
		// The redeem code is in the first showing dialog that is not the progress dialog.
		AlertDialog code = Device.waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && !(d instanceof ProgressDialog) && d.isShowing() ? d : null;
		});
		JSONObject c = lastCheckin(server.checkins());
		// The code shown must be the one the server stored for the very check-in whose id
		// CheckinDetails received; trim drops padding around the message.
		assertEquals(details.getIntent().getBundleExtra("singha_data").getString("checkin_id"), c.getString("checkin_id"));
		assertEquals(c.getString("redeem_code"), shadowOf(code).getMessage().toString().trim());
		// After OK the dialog closes and the get-code button no longer takes clicks, so the code
		// cannot be asked for again.
		code.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.settle();
		assertFalse(code.isShowing());
		assertFalse(details.findViewById(R.id.checkin_detail_button_getcode).isClickable());
	}

	static String text(Activity a, int id) {
		// The id must name a TextView, or the cast throws ClassCastException.
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
