package com.cybero.trader;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import java.util.Timer;

/**
 * The home-screen quote widget: on each update it schedules ViewWidget, which refreshes every
 * widget's quote now and then once a minute.
 */
public class WidgetProvider extends AppWidgetProvider {

	private static final long PERIOD_MS = 60000;

	private static Timer m_Timer;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		synchronized (WidgetProvider.class) {
			if (m_Timer != null)
				m_Timer.cancel();
			m_Timer = new Timer("WidgetProvider", true);
			m_Timer.scheduleAtFixedRate(new ViewWidget(context.getApplicationContext(),
					appWidgetManager, appWidgetIds), 0, PERIOD_MS);
		}
	}

	@Override
	public void onDisabled(Context context) {
		synchronized (WidgetProvider.class) {
			if (m_Timer != null)
				m_Timer.cancel();
			m_Timer = null;
		}
		super.onDisabled(context);
	}
}
