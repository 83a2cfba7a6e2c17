// Stand-in for Facebook SDK 3's older Facebook class: dialog() shows nothing and only keeps the listener.
package com.facebook.android;

import android.content.Context;
import android.os.Bundle;

public class Facebook {
	private final String appId;
	private DialogListener listener;

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	public Facebook(String appId) {
		this.appId = appId;
	}

	public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
		this.listener = listener;
	}
}
