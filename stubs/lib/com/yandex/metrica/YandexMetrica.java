// Stand-in for AppMetrica (com.yandex.metrica), which is not served here: the members the app calls; records nothing.
package com.yandex.metrica;

import android.app.Application;
import android.content.Context;

public final class YandexMetrica {

	private YandexMetrica() {
	}

	public static void activate(Context context, String apiKey) {
	}

	public static void enableActivityAutoTracking(Application application) {
	}
}
