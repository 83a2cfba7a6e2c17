// Stand-in for Facebook SDK 3's Settings: only remembers which logging behaviours were asked for.
package com.facebook;

import java.util.HashSet;
import java.util.Set;

public final class Settings {
	private static final Set<LoggingBehavior> behaviors = new HashSet<LoggingBehavior>();

	private Settings() {
	}

	public static synchronized void addLoggingBehavior(LoggingBehavior behavior) {
		behaviors.add(behavior);
	}
}
