package com.cybero.trader;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;

/**
 * Gets the push token of this installation and stores it in CybeRoPrefs under GCM_TOKEN, where
 * Connection finds it after login and sends it to the trading server (SaveGcmTokenCall). A token
 * that differs from the stored one is marked as not yet sent to either server.
 */
public class RegistrationIntentService extends IntentService {

	private static final String TAG = "RegIntentService";

	public RegistrationIntentService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			String token = InstanceID.getInstance(this).getToken(
					getString(R.string.gcm_defaultSenderId), "GCM");
			SharedPreferences prefs = getSharedPreferences(Globals.PREFS_NAME, Context.MODE_PRIVATE);
			if (token != null && !token.equals(prefs.getString(Globals.GCM_TOKEN, null))) {
				prefs.edit()
					.putString(Globals.GCM_TOKEN, token)
					.putBoolean(Globals.SENT_TOKEN_TO_DEMO, false)
					.putBoolean(Globals.SENT_TOKEN_TO_REAL, false)
					.commit();
			}
		} catch (Exception e) {
			Log.e(TAG, "push token: " + e);
		}
	}
}
