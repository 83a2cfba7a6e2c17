/*
 * Shows a simple one-button alert on the given context; nothing is returned and the dialog closes
 * itself.
 */
package com.obrinia.receivenotification;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class AlertDialogManager {

	/**
	 * Shows a title and message with one OK button; status, when given, picks the icon
	 * (true for success, false for failure).
	 */
	public void showAlertDialog(Context context, String title, String message, Boolean status) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		if (status != null)
			alertDialog.setIcon(status ? android.R.drawable.ic_dialog_info : android.R.drawable.ic_dialog_alert);
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
			// Empty: AlertDialog dismisses itself after any button click, so OK only closes it.
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alertDialog.show();
	}
}
