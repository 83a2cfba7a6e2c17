// Stand-in for Facebook SDK 3's WebDialog: the app-requests dialog. It completes only when Facebook's
// answer is handed in through complete(values, error); cancelling it completes it with an error.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.Session;

public class WebDialog extends Dialog {
	private OnCompleteListener listener;

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	private WebDialog(Context context, String message, OnCompleteListener listener) {
		super(context);
		this.listener = listener;
		TextView text = new TextView(context);
		text.setText(message == null ? "Facebook requests" : "Facebook requests\n" + message);
		setContentView(text);
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface d) {
				// The SDK reports a cancel as FacebookOperationCanceledException, a
				// FacebookException subclass; here it is a plain FacebookException.
				complete(null, new FacebookException("Dialog cancelled"));
			}
		});
	}

	/** Plays Facebook's answer: tells the listener once, then dismisses the dialog. */
	public void complete(Bundle values, FacebookException error) {
		OnCompleteListener l = listener;
		listener = null;
		if (l != null) {
			l.onComplete(values, error);
		}
		dismiss();
	}

	public static class RequestsDialogBuilder {
		private final Context context;
		private final Session session;
		private final Bundle parameters;
		private OnCompleteListener listener;

		public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
			this.context = context;
			this.session = session;
			this.parameters = parameters;
		}

		public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		/** Throws FacebookException unless the session is open. */
		public WebDialog build() {
			// The SDK makes this check in the builder's constructor; here it waits for build().
			if (session == null || !session.isOpened()) {
				throw new FacebookException("Requests dialog needs an open session");
			}
			String message = parameters == null ? null : parameters.getString("message");
			return new WebDialog(context, message, listener);
		}
	}
}
