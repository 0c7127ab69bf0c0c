/*
 * On every widget update, makes one PendingIntent that starts AngelService. It attaches that
 * intent to the button of each widget instance the system passes in, then pushes the rebuilt views
 * to that instance.
 */
package com.zalrenor.myangels;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

/**
 * The home-screen widget: each press of its button starts AngelService, which counts the presses.
 */
public class AngelWidget extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		Intent intent = new Intent(context, AngelService.class);
		// Made once before the loop, so every instance's button carries this same intent.
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, 0);
		for (int appWidgetId : appWidgetIds) {
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
			views.setOnClickPendingIntent(R.id.widgetButton, pendingIntent);
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
	}
}
