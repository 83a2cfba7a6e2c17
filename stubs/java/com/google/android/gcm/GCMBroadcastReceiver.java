// Stand-in for the GCM client library's GCMBroadcastReceiver: passes the push service's intents on to <package>.GCMIntentService.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(intent);
		service.setClassName(context.getPackageName(), context.getPackageName() + ".GCMIntentService");
		// Unlike the library's receiver, no wake lock is taken.
		context.startService(service);
	}
}
