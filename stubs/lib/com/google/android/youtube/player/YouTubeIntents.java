// Stand-in for the YouTube Android Player API's YouTubeIntents, which is not served here: an intent that views the channel's page in the browser.
package com.google.android.youtube.player;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class YouTubeIntents {

	private YouTubeIntents() {
	}

	public static Intent createUserIntent(Context context, String userName) {
		return new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://www.youtube.com/user/" + Uri.encode(userName)));
	}
}
