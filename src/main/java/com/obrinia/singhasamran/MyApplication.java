/*
 * Gives screens a Google Analytics tracker through getTracker, creating each named tracker once
 * per process and reusing it afterwards.
 */
package com.obrinia.singhasamran;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class MyApplication extends Application {

	private static final String PROPERTY_ID = "UA-XXXXXXXX-X";

	public enum TrackerName {
		GLOBAL_TRACKER
	}

	/** One tracker per name, made on first use. */
	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	/**
	 * synchronized so two first calls at the same time cannot build two trackers for one name.
	 */
	public synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {
			mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(PROPERTY_ID));
		}
		return mTrackers.get(trackerId);
	}
}
