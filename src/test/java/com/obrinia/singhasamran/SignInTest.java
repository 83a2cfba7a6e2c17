/*
 * Follows a new device from the splash through Facebook sign-in and registration to Home. start
 * asserts that each intent names the expected screen before building it, so a wrong turn fails at
 * that step. The login activity itself is not run: its result is handed back with receiveResult,
 * carrying a token, user id and name. The GCM id comes in through SplashScreenTest.pushId before
 * Regis reads it, and the server's device record must then hold the typed name and phone
 * unchanged, with the token and the GCM id.
 */
package com.obrinia.singhasamran;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.facebook.Session;
import com.obrinia.lib.ManageData;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;

import stubapi.Device;

public class SignInTest extends ScreenTestBase {

	private static <T extends Activity> T start(Class<T> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	@Test
	public void newDeviceSignsInWithFacebookAndRegisters() throws Exception {
		String udid = "udid-signin-new";
		// A udid the server does not know makes the splash go to sign-in.
		Device.setUp(udid, LAT, LNG);
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// Moves the main looper past the splash's 4 second delay.
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		SinghaSamran signIn = start(SinghaSamran.class, next(splash));

		signIn.findViewById(R.id.singhasamran_button_login).performClick();
		IntentForResult login = shadowOf(signIn).getNextStartedActivityForResult();
		// Login is started for a result with Session's login action and default request code.
		assertEquals(Session.LOGIN_ACTION, login.intent.getAction());
		assertEquals(Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE, login.requestCode);
		shadowOf(signIn).clearNextStartedActivities(); // next() takes the latest: the login must not stay there
		shadowOf(signIn).receiveResult(login.intent, Activity.RESULT_OK, new Intent()
				.putExtra(Session.EXTRA_ACCESS_TOKEN, "fbtoken-nok").putExtra(Session.EXTRA_USER_ID, "300001")
				.putExtra(Session.EXTRA_USER_NAME, "Nok Sai"));
		Intent toRegis = next(signIn);
		// The user id from the login result is saved in preferences.
		assertEquals("300001", ManageData.retrievePre(signIn, "save_user_ID"));
		assertEquals("fbtoken-nok", toRegis.getBundleExtra("singha_data").getString("fb_actoken"));

		SplashScreenTest.pushId("RID-nok"); // Google's answer to the splash's GCM registration
		Regis regis = start(Regis.class, toRegis);
		((EditText) regis.findViewById(R.id.regis_editText_name)).setText("Nok & Sai นก");
		((EditText) regis.findViewById(R.id.regis_editText_telephone)).setText("+66 81 234 5678");
		// The name's ampersand and Thai text and the phone's plus sign must reach the server
		// intact.
		regis.findViewById(R.id.regis_button_save).performClick();
		assertEquals(Home.class.getName(), next(regis).getComponent().getClassName());
		JSONObject device = server.device(udid);
		assertEquals("Nok & Sai นก", device.getString("user_fullname"));
		assertEquals("+66 81 234 5678", device.getString("device_mobile_no"));
		assertEquals("fbtoken-nok", device.getString("access_token"));
		assertEquals("RID-nok", device.getString("device_notification_key"));
	}
}
