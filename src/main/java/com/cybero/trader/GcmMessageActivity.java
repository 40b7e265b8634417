/*
 * Builds a padded, scrolling text view in code and shows the notification's HTML extra in it. When
 * the running screen receives a new intent, it shows that intent's message instead.
 */
package com.cybero.trader;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Shows a message that came with a notification (extra "pushmessage", HTML), e.g. the demo
 * account's trading advice from MainService.sendCRMNotification.
 */
public class GcmMessageActivity extends ActivityEx {

	private TextView m_Message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		m_Message = new TextView(this);
		m_Message.setPadding(padding, padding, padding, padding);
		m_Message.setTextSize(18);
		// This movement method makes links in the rendered HTML tappable.
		m_Message.setMovementMethod(LinkMovementMethod.getInstance());
		ScrollView scroll = new ScrollView(this);
		scroll.addView(m_Message);
		setContentView(scroll);
		customizeActionBar();
		showMessage();
	}

	@Override
	protected void onNewIntent(android.content.Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes showMessage's getIntent return this intent rather than the one that
		// created the screen.
		setIntent(intent);
		showMessage();
	}

	private void showMessage() {
		String message = getIntent().getStringExtra("pushmessage");
		// A missing extra clears the text instead of leaving the previous message shown.
		m_Message.setText(message == null ? "" : Html.fromHtml(message));
	}
}
