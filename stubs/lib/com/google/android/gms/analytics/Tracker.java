// Stand-in for Google Analytics' Tracker (play-services-analytics), which is not served here: the members the app calls; records nothing.
package com.google.android.gms.analytics;

public class Tracker {

	Tracker() {
	}

	public void enableExceptionReporting(boolean enable) {
	}

	public void enableAdvertisingIdCollection(boolean enable) {
	}

	public void enableAutoActivityTracking(boolean enable) {
	}
}
