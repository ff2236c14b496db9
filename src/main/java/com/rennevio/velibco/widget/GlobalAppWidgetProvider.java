/*
 * Receives the widget host's broadcasts and hands all drawing to UpdateWidgetService, which it
 * starts as a foreground service. A regular update refreshes every widget. A tap on a widget's
 * refresh button refreshes only that widget. Deleting widgets clears their stored station choice.
 */
package com.rennevio.velibco.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.core.content.ContextCompat;

public class GlobalAppWidgetProvider extends AppWidgetProvider
{
	/**
	 * Must match the action that UpdateWidgetService puts on each refresh button's broadcast.
	 */
	private  final static String widgetCLICK = "VelibcoClick";

	@Override
	public void onDeleted(Context context, int[] appWidgetIds)
	{

		SharedPreferences prefs = context.getSharedPreferences("Widget", 0);
		SharedPreferences.Editor editor = prefs.edit();

		for (int appWidgetId : appWidgetIds)
		{
			// Drops both keys that AppWidgetConfigure wrote for the widget: the title and the
			// station id.
			editor.remove("" + appWidgetId);
			editor.remove(appWidgetId + "+Id");
		}

		editor.apply();

		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onDisabled(Context context)
	{
		super.onDisabled(context);
	}

	@Override
	public void onEnabled(Context context)
	{
		super.onEnabled(context);
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		super.onReceive(context, intent);

		if (intent.getAction().equals(widgetCLICK))
		{
			// A missing extra gives 0, which makes the service refresh all widgets instead of one.
			int appId = intent.getIntExtra("appId", 0);

			// launch service
			Intent intentService = new Intent(context.getApplicationContext(), UpdateWidgetService.class);
			intentService.putExtra("appId", appId);
			ContextCompat.startForegroundService(context, intentService);
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		super.onUpdate(context, appWidgetManager, appWidgetIds);

		Intent intentService = new Intent(context.getApplicationContext(), UpdateWidgetService.class);
		ContextCompat.startForegroundService(context, intentService);
	}


}
