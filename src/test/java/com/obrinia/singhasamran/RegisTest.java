/*
 * Tests the registration screen: the form's validation, and the paths that skip the form, chosen
 * by the bundle's device_status, device_id and regId_notification. bundle builds the extras the
 * previous screen would pass, and alert reads the latest dialog's message. Server state is
 * prepared through SplashScreenTest.register and server.expire, and checked afterwards through
 * server.device.
 */
package com.obrinia.singhasamran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stubapi.Device;

public class RegisTest extends ScreenTestBase {

	private static Bundle bundle(String status, String deviceId, String regId, String token) {
		Bundle bundle = new Bundle();
		bundle.putString("device_status", status);
		bundle.putString("device_id", deviceId);
		bundle.putString("regId_notification", regId);
		bundle.putString("fb_actoken", token);
		return bundle;
	}

	private static String alert() {
		// String.valueOf turns a null message into the text "null", so a missing message fails as
		// a comparison instead of throwing.
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void emptyNameOrPhoneAlertsAndSendsNothing() throws Exception {
		Device.setUp("udid-regis-empty", LAT, LNG);
		// The screen sends Data.android_id as the udid, so it must match the device that was set
		// up.
		Data.android_id = "udid-regis-empty";
		Regis regis = open(Regis.class, bundle("new_device", null, "", "fbtoken-empty"));
		regis.findViewById(R.id.regis_button_save).performClick();
		// The name is checked before the phone, so an empty form only shows the name alert.
		assertEquals("กรุณากรอกชื่อ", alert());
		((EditText) regis.findViewById(R.id.regis_editText_name)).setText("Mali");
		regis.findViewById(R.id.regis_button_save).performClick();
		assertEquals("กรุณากรอกเบอร์โทรศัพท์", alert());
		Device.settle();
		// Neither failed save reached the server, and no next screen started.
		assertNull(server.device("udid-regis-empty"));
		assertNull(shadowOf(regis).getNextStartedActivity());
	}

	@Test
	public void expiredOrKeylessDeviceIsUpdatedAtOnce() throws Exception {
		String udid = "udid-regis-update";
		SplashScreenTest.register(udid, "fbtoken-update-1");
		server.expire(udid);
		String id = server.device(udid).getString("device_id");
		Data.android_id = udid;
		// Expired, signed in again: auth/update with the new token and GCM id, then Home.
		SplashScreenTest.pushId("RID-1");
		Regis regis = open(Regis.class, bundle("expired", id, "RID-1", "fbtoken-update-2"));
		// Without any tap, an expired device shows the expire layout and updates straight away.
		assertEquals(View.VISIBLE, regis.findViewById(R.id.regis_layout_expire).getVisibility());
		assertEquals(Home.class.getName(), next(regis).getComponent().getClassName());
		JSONObject device = server.device(udid);
		// An expiry later than now proves that the record was renewed.
		assertTrue(device.getLong("expires") > System.currentTimeMillis());
		assertEquals("fbtoken-update-2", device.getString("access_token"));
		assertEquals("RID-1", device.getString("device_notification_key"));
		// Registered but without a GCM id at launch: the key that came since is sent.
		SplashScreenTest.pushId("RID-2");
		// The bundle's GCM id is empty, so the screen must send the RID-2 that pushId stored after
		// launch.
		regis = open(Regis.class, bundle("registered", id, "", "fbtoken-update-2"));
		assertEquals(Home.class.getName(), next(regis).getComponent().getClassName());
		assertEquals("RID-2", server.device(udid).getString("device_notification_key"));
		// A device the server does not know goes back to sign-in.
		regis = open(Regis.class, bundle("expired", "0", "RID-2", "fbtoken-update-2"));
		assertEquals(SinghaSamran.class.getName(), next(regis).getComponent().getClassName());
	}
}
