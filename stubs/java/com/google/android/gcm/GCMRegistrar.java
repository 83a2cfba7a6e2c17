// Stand-in for the GCM client library's GCMRegistrar: keeps the registration id that Google's push service hands in.
// register only records the request; the id arrives when the service gets a REGISTRATION intent (see GCMBaseIntentService).
package com.google.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public final class GCMRegistrar {
	/** SharedPreferences file of this stand-in, with keys "regId" and "senderIds". */
	public static final String PREFERENCES = "com.google.android.gcm.standin";

	private GCMRegistrar() {
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	/** Every device counts as able to use the push service here. */
	public static void checkDevice(Context context) {
	}

	/** Throws IllegalStateException unless the manifest declares the receiver and <package>.GCMIntentService. */
	public static void checkManifest(Context context) {
		String pkg = context.getPackageName();
		PackageManager pm = context.getPackageManager();
		try {
			// Only these components are looked up; the library checks the C2D_MESSAGE permission
			// and the push receivers' intent filters.
			pm.getReceiverInfo(new ComponentName(pkg, GCMBroadcastReceiver.class.getName()), 0);
			pm.getServiceInfo(new ComponentName(pkg, pkg + ".GCMIntentService"), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("GCM receiver or service missing from manifest: " + e.getMessage());
		}
	}

	/** The registration id, or "" until one has been handed in. */
	public static String getRegistrationId(Context context) {
		// The library forgets the id when the app's version code changes; this stub never does.
		return prefs(context).getString("regId", "");
	}

	public static void register(Context context, String... senderIds) {
		prefs(context).edit().putString("senderIds", TextUtils.join(",", senderIds)).apply();
	}

	/** The app never reports its id to its own server through this class, so this stays false. */
	public static boolean isRegisteredOnServer(Context context) {
		return false;
	}

	public static void onDestroy(Context context) {
	}

	static void setRegistrationId(Context context, String regId) {
		prefs(context).edit().putString("regId", regId).apply();
	}
}
