// Stand-in for Google Analytics (play-services-analytics), which is not served here: the members the app calls; records nothing.
package com.google.android.gms.analytics;

import android.app.Application;
import android.content.Context;

public class GoogleAnalytics {

	private static GoogleAnalytics s_Instance;

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (s_Instance == null)
			s_Instance = new GoogleAnalytics();
		return s_Instance;
	}

	public void enableAutoActivityReports(Application application) {
	}

	public void setLocalDispatchPeriod(int seconds) {
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker();
	}
}
