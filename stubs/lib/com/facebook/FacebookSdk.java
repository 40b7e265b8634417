// Stand-in for the Facebook SDK (com.facebook), which is not served here: the members the app calls; records nothing.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

	private FacebookSdk() {
	}

	public static synchronized void sdkInitialize(Context applicationContext) {
	}
}
