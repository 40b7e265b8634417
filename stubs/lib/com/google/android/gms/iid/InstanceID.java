// Stand-in for Google Play services' InstanceID (push tokens), which is not served here: getToken makes a random token locally, stores it and reuses it; no network.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.security.SecureRandom;

public class InstanceID {

	private static final String PREFS = "InstanceIDStandIn";

	private final Context m_Context;

	private InstanceID(Context context) {
		m_Context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static InstanceID getInstance(Context context) {
		return new InstanceID(context);
	}

	/** The token of this installation for authorizedEntity and scope, made once and kept. */
	public synchronized String getToken(String authorizedEntity, String scope) throws IOException {
		SharedPreferences prefs = m_Context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String key = "token." + authorizedEntity + "." + scope;
		String token = prefs.getString(key, null);
		if (token == null) {
			byte[] bytes = new byte[24];
			new SecureRandom().nextBytes(bytes);
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes)
				sb.append(String.format("%02x", b & 0xff));
			token = sb.toString();
			prefs.edit().putString(key, token).commit();
		}
		return token;
	}
}
