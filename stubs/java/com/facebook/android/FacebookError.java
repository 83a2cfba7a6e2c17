// Stand-in for Facebook SDK 3's FacebookError: an error answered by Facebook.
package com.facebook.android;

public class FacebookError extends RuntimeException {

	public FacebookError(String message) {
		super(message);
	}
}
