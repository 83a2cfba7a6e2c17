/*
 * The start: the stub API server and the app's launcher activity under Robolectric. Prints the
 * first screen the app reaches and draws it into target/screens/start.png. Run it with
 * mvn test -Dtest=Launch (see README). Not part of the app.
 */
package stubapi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.obrinia.singhasamran.SplashScreen;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void start() throws Exception {
		Device.server();
		// The device id and location are fixed values passed in here rather than read from real
		// hardware, and the id changes on each run unless the device property is set.
		Device.setUp(System.getProperty("device", "device-" + System.currentTimeMillis()), 13.7466, 100.5393);
		final SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		Intent next = Device.waitFor(() -> shadowOf(splash).getNextStartedActivity());
		System.out.println("First screen: " + next.getComponent().getShortClassName());
		Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		Device.settle();
		System.out.println("Drawn: " + Device.snapshot(screen, "start").getAbsolutePath());
	}
}
