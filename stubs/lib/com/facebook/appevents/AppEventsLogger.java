// Stand-in for the Facebook SDK's app events (com.facebook.appevents), which are not served here: the members the app calls; records nothing.
package com.facebook.appevents;

import android.app.Application;

public class AppEventsLogger {

	private AppEventsLogger() {
	}

	public static void activateApp(Application application) {
	}
}
