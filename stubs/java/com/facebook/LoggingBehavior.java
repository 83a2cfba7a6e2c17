// Stand-in for Facebook SDK 3's LoggingBehavior: kinds of extra logging.
package com.facebook;

public enum LoggingBehavior {
	INCLUDE_ACCESS_TOKENS
}
