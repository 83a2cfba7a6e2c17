/*
 * Opens every screen in turn under Robolectric, saves a PNG of each and fails if a screen's
 * content area is one flat colour. Where a list row leads on, a row of Home or Checkin is clicked
 * and the started intent is built into the next screen. The steps depend on their order. Later
 * screens use Data fields and files written by earlier ones, such as Home.png for the photo
 * screens.
 */
package com.obrinia.singhasamran;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import stubapi.Device;

/**
 * Native mode makes views actually rasterise, so the snapshots hold real pixels to compare.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AllScreensTest extends ScreenTestBase {

	/** Draws target/screens/NAME.png; the content below the title must not be one flat colour. */
	private <T extends Activity> T draw(T screen, String name) throws Exception {
		Device.settle();
		BufferedImage png = ImageIO.read(Device.snapshot(screen, name));
		View content = screen.findViewById(android.R.id.content);
		int[] at = new int[2];
		content.getLocationInWindow(at);
		// The top-left pixel of the content view is the reference, and every fifth pixel in each
		// direction is compared to it. A 1080 by 1920 content area thus samples 216 by 384 points,
		// and one differing sample is enough to pass.
		int first = png.getRGB(at[0], at[1]), other = 0;
		for (int y = at[1]; y < at[1] + content.getHeight(); y += 5)
			for (int x = at[0]; x < at[0] + content.getWidth(); x += 5)
				if (png.getRGB(x, y) != first) other++;
		assertTrue(name + " is one flat colour", other > 0);
		return screen;
	}

	private <T extends Activity> T draw(Class<T> screen, Bundle b, String name) throws Exception {
		return draw(open(screen, b), name);
	}

	private Intent rowOpens(Activity screen, int listId) throws Exception {
		ListView list = screen.findViewById(listId);
		// The row's view is made straight from the adapter and clicked, so the test does not
		// depend on the list being laid out.
		list.getAdapter().getView(0, null, list).performClick();
		return next(screen);
	}

	private Activity follow(Intent intent, String name) throws Exception {
		// The target class comes from the intent's component and the intent itself is passed in,
		// so the new screen sees the same extras.
		Class<?> c = Class.forName(intent.getComponent().getClassName());
		return draw(Robolectric.buildActivity(c.asSubclass(Activity.class), intent).setup().get(), name);
	}

	@Test
	public void everyScreenDraws() throws Exception {
		draw(Robolectric.buildActivity(SplashScreen.class).setup().get(), "SplashScreen");
		draw(SinghaSamran.class, new Bundle(), "SinghaSamran");
		Bundle regis = new Bundle();
		regis.putString("device_status", "new_device");
		regis.putString("regId_notification", "x");
		draw(Regis.class, regis, "Regis");

		Home home = draw(Home.class, new Bundle(), "Home");
		follow(rowOpens(home, R.id.Home_listView), "PrivilegeDetails");
		Bundle zone = new Bundle();
		zone.putString("ZoneName", "Cafe");
		zone.putString("category_search_id", "3");
		zone.putString("latitude", "" + LAT);
		zone.putString("longitude", "" + LNG);
		draw(HomeZone.class, zone, "HomeZone");

		// a new member checks in at place 109, which other tests leave alone
		new URL(server.url() + "/auth/register?device_udid=tfriends-screens&access_token=tfriends-screens").openStream().close();
		Device.setUp("tfriends-screens", 13.69, 100.605);
		Checkin checkin = draw(Checkin.class, new Bundle(), "Checkin");
		Activity current = follow(rowOpens(checkin, R.id.checkin_listview), "CheckinCurrent_Image");
		((EditText) current.findViewById(R.id.checkin_current_editText_comment)).setText("Drawn for the screens");
		current.findViewById(R.id.checkin_current_button).performClick();
		follow(next(current), "CheckinDetails");

		Bundle photo = new Bundle();
		photo.putString("type_image", "gallery");
		draw(ImageCrop.class, photo, "ImageCrop");
		Data.fileTempImage.getParentFile().mkdirs(); // the photo taken: a picture of the Home screen
		// Home.png exists only because Home was drawn above, so this step must stay after it.
		Files.copy(Paths.get("target/screens/Home.png"), Data.fileTempImage.toPath(), StandardCopyOption.REPLACE_EXISTING);
		ConfigurationInfo gl = new ConfigurationInfo();
		gl.reqGlEsVersion = 0x20000;
		// reqGlEsVersion holds the major version in its upper 16 bits, so 0x20000 makes the device
		// report OpenGL ES 2.0 before ImageFilter opens.
		shadowOf((ActivityManager) home.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
		draw(ImageFilter.class, photo, "ImageFilter");
		ImageSticker sticker = draw(ImageSticker.class, photo, "ImageSticker");
		assertTrue(sticker.findViewById(R.id.iv_photo2).getBackground() instanceof BitmapDrawable); // the photo shows

		Device.setUp(MEMBER_DEVICE, LAT, LNG);
		// Each menu screen is drawn with its own typemenu value, set in Data before it opens.
		Data.typemenu = 2;
		draw(Me.class, new Bundle(), "Me");
		Data.typemenu = 3;
		// Both friend paging counters are reset to 0 before Friends opens, since Data is shared
		// across steps.
		Data.offset_friends_me = Data.maxoffset_me_count = 0;
		draw(Friends.class, new Bundle(), "Friends");
		Data.typemenu = 4;
		draw(Privilege.class, new Bundle(), "Privilege");
		Data.typemenu = 5;
		draw(Rules.class, new Bundle(), "Rules");
		Device.setUp(MEMBER_DEVICE, 13.7900, 100.6070); // near DrawMap's fixed pins
		draw(DrawMap.class, new Bundle(), "DrawMap");
		// ShowMapActivity uses the same device position as DrawMap.
		draw(ShowMapActivity.class, new Bundle(), "ShowMapActivity");
	}
}
