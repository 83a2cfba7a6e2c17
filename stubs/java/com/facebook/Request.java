// Stand-in for Facebook SDK 3's Request: only the "me" request, answered from the user the login result named.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {
	private final Session session;
	private final GraphUserCallback callback;

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private Request(Session session, GraphUserCallback callback) {
		this.session = session;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, callback);
	}

	/** Each callback gets the session's user, or null if the session is not open, later on the main thread. */
	public static void executeBatchAsync(Request... requests) {
		Handler main = new Handler(Looper.getMainLooper());
		for (final Request r : requests) {
			main.post(new Runnable() {
				public void run() {
					// The user comes from the session itself; the SDK instead fetches it from the
					// Graph API over the network.
					GraphUser user = r.session != null && r.session.isOpened() ? r.session.getUser() : null;
					if (r.callback != null) {
						r.callback.onCompleted(user, new Response());
					}
				}
			});
		}
	}
}
