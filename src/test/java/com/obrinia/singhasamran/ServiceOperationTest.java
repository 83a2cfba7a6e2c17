/*
 * Checks that ServiceOperation reports a failed request to its listener's ServiceconnectionFail
 * with the url as tag, both for an HTTP error and for a refused connection. When an activity is
 * attached, a Loading dialog must show during the call and be gone after the failure; with no
 * activity, no dialog is checked.
 */
package com.obrinia.singhasamran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;

import com.obrinia.lib.ServiceOperation;
import com.obrinia.lib.ServiceOperationListener;

import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubapi.Device;

public class ServiceOperationTest extends ScreenTestBase {

	/**
	 * Written by the listener callbacks and reset at the start of each call so a result from an
	 * earlier call cannot pass.
	 */
	private String failed, finished;

	/** The call's failure reaches the listener with its tag, after beforeExcute returned. */
	private void callFails(String url, Activity ac) throws Exception {
		failed = finished = null;
		ServiceOperation op = new ServiceOperation(url);
		op.listener = new ServiceOperationListener() {
			public void ServiceconnectionFinish(String reply, String tag) { finished = reply; }
			public void ServiceconnectionFail(String tag) { failed = tag; }
		};
		op.ac = ac;
		op.beforeExcute(url);
		// The failure must not be reported synchronously, inside beforeExcute.
		assertNull(failed);
		ProgressDialog dialog = ac == null ? null : (ProgressDialog) ShadowDialog.getLatestDialog();
		if (ac != null) {
			assertTrue(dialog.isShowing());
			assertEquals("Loading...", shadowOf(dialog).getMessage().toString());
		}
		// Waits for either callback, so an unexpected success shows up as a non-null finished.
		Device.waitFor(() -> failed != null || finished != null);
		assertNull(finished);
		assertEquals(url, failed);
		if (ac != null)
			assertFalse(dialog.isShowing());
	}

	@Test
	public void failedRequestsReachServiceconnectionFail() throws Exception {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		// The server has no such call and answers 404; the space in the udid goes into the url
		// unchanged.
		callFails(server.url() + "/no/such/call?device_udid=a b", screen); // 404
		int port;
		// Binding port 0 gets a free port, and closing the socket leaves that port with nothing
		// listening, so the connection is refused.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		callFails("http://127.0.0.1:" + port + "/api/1.0/users/me", null); // nothing listens there
	}
}
