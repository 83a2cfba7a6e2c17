// Stand-in for Facebook SDK 3's Session: a sign-in that opens only when Facebook's login screen answers.
// Opening starts the activity for action LOGIN_ACTION with request code DEFAULT_AUTHORIZE_ACTIVITY_CODE; the
// result, passed to onActivityResult, opens the session (RESULT_OK with EXTRA_ACCESS_TOKEN) or fails it.
// As the SDK's token cache does, an opened session's token and user stay in the app's SharedPreferences: a new
// Session(context) loads them as CREATED_TOKEN_LOADED, and closeAndClearTokenInformation clears them.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

public class Session {
	public static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 64206;
	public static final String LOGIN_ACTION = "com.facebook.LOGIN";
	public static final String EXTRA_ACCESS_TOKEN = "access_token";
	public static final String EXTRA_USER_ID = "user_id";
	public static final String EXTRA_USER_NAME = "user_name";
	private static final String SAVED = "com.facebook.Session.saved";
	private static final String TOKEN_CACHE = "com.facebook.Session.tokenCache";

	private static Session activeSession;

	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private final SharedPreferences tokenCache;
	private SessionState state = SessionState.CREATED;
	private String accessToken;
	private String userId;
	private String userName;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		private final Activity activity;
		private StatusCallback callback;

		public OpenRequest(Activity activity) {
			this.activity = activity;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}

	/** Loads a cached token, if an earlier session left one. */
	public Session(Context context) {
		tokenCache = context.getApplicationContext().getSharedPreferences(TOKEN_CACHE, Context.MODE_PRIVATE);
		accessToken = tokenCache.getString(EXTRA_ACCESS_TOKEN, null);
		userId = tokenCache.getString(EXTRA_USER_ID, null);
		userName = tokenCache.getString(EXTRA_USER_NAME, null);
		if (accessToken != null) {
			state = SessionState.CREATED_TOKEN_LOADED;
		}
	}

	public static synchronized Session getActiveSession() {
		return activeSession;
	}

	public static synchronized void setActiveSession(Session session) {
		activeSession = session;
	}

	/** Makes a new active session; with allowLoginUI it is opened for read, which starts the login screen. */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session session = new Session(activity);
		setActiveSession(session);
		// Here the session becomes active and is returned even when it is not opened; the SDK
		// opens one with a loaded token even without allowLoginUI, and otherwise returns null
		// without making it active.
		if (allowLoginUI) {
			session.openForRead(new OpenRequest(activity).setCallback(callback));
		}
		return session;
	}

	/** Keeps the token and user in the bundle, for restoreSession. */
	public static void saveSession(Session session, Bundle bundle) {
		if (session != null && bundle != null) {
			Bundle b = new Bundle();
			b.putString(EXTRA_ACCESS_TOKEN, session.accessToken);
			b.putString(EXTRA_USER_ID, session.userId);
			b.putString(EXTRA_USER_NAME, session.userName);
			bundle.putBundle(SAVED, b);
		}
	}

	/** Returns null unless saveSession filled the bundle; a saved token gives CREATED_TOKEN_LOADED. */
	public static Session restoreSession(Context context, Object tokenCache, StatusCallback callback, Bundle bundle) {
		// The tokenCache argument is ignored here; the SDK's restoreSession uses it as the
		// restored session's cache.
		Bundle b = bundle == null ? null : bundle.getBundle(SAVED);
		if (b == null) {
			return null;
		}
		Session session = new Session(context);
		if (callback != null) {
			session.callbacks.add(callback);
		}
		session.accessToken = b.getString(EXTRA_ACCESS_TOKEN);
		session.userId = b.getString(EXTRA_USER_ID);
		session.userName = b.getString(EXTRA_USER_NAME);
		session.state = session.accessToken != null ? SessionState.CREATED_TOKEN_LOADED : SessionState.CREATED;
		return session;
	}

	/**
	 * With a loaded token the session opens at once; otherwise it goes to OPENING and Facebook's
	 * login screen is started. An open session stays as it is; a closed one cannot be opened again.
	 */
	public void openForRead(OpenRequest request) {
		// An opened session returns quietly here; the SDK throws UnsupportedOperationException
		// when asked to open a session that is already opened.
		if (state.isOpened()) {
			return;
		}
		if (state.isClosed()) {
			throw new UnsupportedOperationException("A closed session cannot be opened again");
		}
		if (request.callback != null && !callbacks.contains(request.callback)) {
			callbacks.add(request.callback);
		}
		if (state == SessionState.CREATED_TOKEN_LOADED) {
			setState(SessionState.OPENED, null);
			return;
		}
		state = SessionState.OPENING;
		request.activity.startActivityForResult(new Intent(LOGIN_ACTION), DEFAULT_AUTHORIZE_ACTIVITY_CODE);
	}

	/** Takes the login screen's result; returns false if it was not the result of this session's login. */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (requestCode != DEFAULT_AUTHORIZE_ACTIVITY_CODE || state != SessionState.OPENING) {
			return false;
		}
		String token = data == null ? null : data.getStringExtra(EXTRA_ACCESS_TOKEN);
		if (resultCode == Activity.RESULT_OK && token != null) {
			accessToken = token;
			userId = data.getStringExtra(EXTRA_USER_ID);
			userName = data.getStringExtra(EXTRA_USER_NAME);
			tokenCache.edit().putString(EXTRA_ACCESS_TOKEN, accessToken).putString(EXTRA_USER_ID, userId)
					.putString(EXTRA_USER_NAME, userName).apply();
			setState(SessionState.OPENED, null);
		} else {
			setState(SessionState.CLOSED_LOGIN_FAILED, new FacebookException("Login cancelled or failed"));
		}
		return true;
	}

	public SessionState getState() {
		return state;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public boolean isClosed() {
		return state.isClosed();
	}

	/** The token from the login result, or null. */
	public String getAccessToken() {
		return accessToken;
	}

	public void closeAndClearTokenInformation() {
		accessToken = null;
		userId = null;
		userName = null;
		tokenCache.edit().clear().apply();
		setState(SessionState.CLOSED, null);
	}

	GraphUser getUser() {
		final String id = userId;
		final String name = userName;
		return new GraphUser() {
			public String getId() {
				return id;
			}

			public String getName() {
				return name;
			}
		};
	}

	private void setState(SessionState newState, Exception error) {
		state = newState;
		// Callbacks run synchronously inside the call that changed the state; the SDK posts each
		// one to a Handler, so they run later.
		for (StatusCallback c : new ArrayList<StatusCallback>(callbacks)) {
			c.call(this, newState, error);
		}
	}
}
