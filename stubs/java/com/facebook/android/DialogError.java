// Stand-in for Facebook SDK 3's DialogError: a dialog that failed to load.
package com.facebook.android;

public class DialogError extends Throwable {

	public DialogError(String message) {
		super(message);
	}
}
