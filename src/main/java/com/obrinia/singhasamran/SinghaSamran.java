/*
 * Shows a login button that opens or reuses the active Facebook session. When the session is open,
 * a Graph "me" request fetches the user. Its callback stores the user id, adds the access token to
 * the bundle received under "singha_data", starts Regis with that bundle and closes this screen.
 * onActivityResult must forward the login result to the session, or the status callback never sees
 * the session open.
 */
package com.obrinia.singhasamran;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.obrinia.lib.ManageData;

/**
 * Facebook sign-in for a new or expired device; the token and the user's id go on to Regis.
 */
public class SinghaSamran extends Activity {

	private Bundle bundle;
	private Session.StatusCallback statusCallback = new SessionStatusCallback();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.singhasamran);
		// Must be present in the starting intent, because updateView writes the token into it.
		bundle = getIntent().getBundleExtra("singha_data");

		Button login = (Button) findViewById(R.id.singhasamran_button_login);
		login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Session session = Session.getActiveSession();
				// An already open session goes straight to the user request without showing login.
				if (session != null && session.isOpened()) {
					updateView(session);
				} else {
					// true allows the login UI; its result comes back through onActivityResult.
					Session.openActiveSession(SinghaSamran.this, true, statusCallback);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	}

	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			// Called on every state change; updateView ignores all but open sessions.
			updateView(session);
		}
	}

	/**
	 * Once the session is open, asks for the user, keeps its id and opens Regis.
	 */
	private void updateView(final Session session) {
		if (!session.isOpened())
			return;
		Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {
			@Override
			public void onCompleted(GraphUser user, Response response) {
				// A null user means the request failed, and the screen stays for another tap.
				if (user == null)
					return;
				ManageData.savePre(getApplicationContext(), "save_user_ID", user.getId());
				bundle.putString("fb_actoken", session.getAccessToken());
				Intent myIntent = new Intent(getApplicationContext(), Regis.class);
				myIntent.putExtra("singha_data", bundle);
				startActivity(myIntent);
				// finish removes this screen, so Back from Regis does not return to the login.
				finish();
			}
		});
		Request.executeBatchAsync(request);
	}
}
