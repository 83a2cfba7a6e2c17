/*
 * Handles Google Cloud Messaging callbacks. The registration id is kept in preferences. Each push
 * message is copied into static Data fields, broadcast inside the app and shown as a notification
 * that opens SplashScreen. The base class is given the sender id and calls these methods when
 * registration or messages arrive.
 */
package com.obrinia.singhasamran;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.android.gcm.GCMBaseIntentService;
import com.obrinia.lib.ManageData;

/**
 * Receives the GCM registration id and push notices.
 */
public class GCMIntentService extends GCMBaseIntentService {

	/** Sent to SplashScreen's receiver with the notice text as "message". */
	public static final String DISPLAY_MESSAGE_ACTION = "com.obrinia.singhasamran.DISPLAY_MESSAGE";

	public GCMIntentService() {
		super(Data.SENDER_ID);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		// Regis sends it as the device's notification key.
		ManageData.savePre(context, "registrationId", registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		// An empty value marks the device as not registered.
		ManageData.savePre(context, "registrationId", "");
	}

	/**
	 * Keeps the notice for SplashScreen and Me: gp is the giver's profile id, en and invite the
	 * gift and invite flags of that profile.
	 */
	@Override
	protected void onMessage(Context context, Intent intent) {
		// Each notice overwrites the previous one in Data. A missing extra becomes an empty
		// string, and a missing invite flag becomes "false".
		Data.apikey_notice = extra(intent, "apikey", "");
		Data.msg_notice = extra(intent, "message", "");
		Data.gp_notice = extra(intent, "gp", "");
		Data.en_notice = extra(intent, "en", "");
		Data.invite_notice = extra(intent, "invite", "false");

		Intent broadcast = new Intent(DISPLAY_MESSAGE_ACTION);
		// setPackage limits the broadcast to this app's own receivers.
		broadcast.setPackage(context.getPackageName());
		broadcast.putExtra("message", Data.msg_notice);
		context.sendBroadcast(broadcast);

		Intent open = new Intent(context, SplashScreen.class);
		// NEW_TASK is needed to start an activity from a service context. CLEAR_TOP reuses
		// SplashScreen if it is already in the task, dropping the screens above it.
		open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 0 with no update flag means every notice reuses the same PendingIntent. The
		// intent carries no extras; the notice data travels in Data.
		PendingIntent pending = PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_IMMUTABLE);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// API 26 and later need a channel; creating one again with an existing id does not add a
		// second channel.
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel("notice", context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, "notice");
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(Data.msg_notice)
				.setContentIntent(pending)
				.setAutoCancel(true);
		// Always id 0, so a new notice replaces one still shown instead of adding another.
		manager.notify(0, builder.build());
	}

	@Override
	protected void onError(Context context, String errorId) {
	}

	/**
	 * Returns the given fallback when the extra is absent.
	 */
	private static String extra(Intent intent, String name, String empty) {
		String value = intent.getStringExtra(name);
		return value == null ? empty : value;
	}
}
