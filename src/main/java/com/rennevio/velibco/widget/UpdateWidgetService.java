/*
 * Redraws the app's widgets in two passes. onStart looks up each widget's saved favourite, draws
 * it at once in a loading state, and asks DataManager for fresh data tagged with the widget id.
 * The answer arrives as a local broadcast, which the receiver passes to refreshView to draw the
 * counts and the refresh button. enAttente rises in onStart and falls in refreshView, and the
 * service stops itself when it reaches zero.
 */
package com.rennevio.velibco.widget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.rennevio.velibco.manager.DataManager;
import com.rennevio.velibco.model.StationItem;
import com.rennevio.velibco.utils.Utils;
import com.rennevio.velibco.view.GlobalActivity;
import com.rennevio.velibco.view.R;

public class UpdateWidgetService extends Service
{
	private  final static String widgetCLICK = "VelibcoClick";
	/**
	 * Number of station requests sent but not yet answered; shared by onStart and refreshView.
	 */
	private int enAttente;


	private void refreshView(int appId, final StationItem favItem)
	{
		final RemoteViews updateViews = new RemoteViews(getApplicationContext().getPackageName(), R.layout.appwidget);
		// Loading is over: the spinner is swapped for the refresh button that onStart hid.
		updateViews.setViewVisibility(R.id.load, View.INVISIBLE);
		updateViews.setViewVisibility(R.id.refresh, View.VISIBLE);


		if (favItem != null)
		{
			updateViews.setTextViewText(R.id.nom, favItem.getTitleCourt(getApplicationContext()));
			updateViews.setViewVisibility(R.id.layoutPlace, View.VISIBLE);

			// Each count's colour comes from DataManager.getTextColor applied to that count.
			updateViews.setTextColor(R.id.numberPark, DataManager.getTextColor(favItem.getNumberAvailableBikesStands()));
			updateViews.setTextViewText(R.id.numberPark, "" + favItem.getNumberAvailableBikesStands() + " " +  getString(R.string.textPlace));
			updateViews.setTextColor(R.id.numberVelo, DataManager.getTextColor(favItem.getNumberAvailableBikes()));
			updateViews.setTextViewText(R.id.ilya, favItem.getDateStringOnly());
			updateViews.setTextViewText(R.id.numberVelo, "" + favItem.getNumberAvailableBikes() + " " +  getString(R.string.textVelo));
		}
		else
		{
			// With no station, only the header stays shown.
			updateViews.setViewVisibility(R.id.layoutPlace, View.INVISIBLE);
		}

		AppWidgetManager manager = AppWidgetManager.getInstance(getApplicationContext());

		Intent intentLaunch = new Intent(widgetCLICK);
		intentLaunch.setClass(getApplicationContext(), GlobalAppWidgetProvider.class);
		intentLaunch.putExtra("appId", appId);
		// The request code is the widget id, so each widget gets its own broadcast. A tap reaches
		// GlobalAppWidgetProvider with this "appId" and restarts the service for that widget
		// alone.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), appId, intentLaunch, 0);
		updateViews.setOnClickPendingIntent(R.id.refresh, pendingIntent);
		// a full update replaces the views: the taps set in onStart go again
		Intent main = new Intent(getApplicationContext(), GlobalActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// appId*2 keeps this request code apart from the settings tap's code; for widget 5 the
		// codes are 10 and 5.
		updateViews.setOnClickPendingIntent(R.id.header, PendingIntent.getActivity(getApplicationContext(), appId*2, main, PendingIntent.FLAG_UPDATE_CURRENT));
		Intent intentClick = new Intent(getApplicationContext(), AppWidgetConfigure.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("appId", appId);
		updateViews.setOnClickPendingIntent(R.id.layoutPlace, PendingIntent.getActivity(getApplicationContext(), appId, intentClick, PendingIntent.FLAG_UPDATE_CURRENT));

		manager.updateAppWidget(appId, updateViews);

		// Decremented on each answer, ok or err; at zero no request is pending and the service
		// stops.
		if (--enAttente <= 0)
			stopSelf();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}


	@Override
	public void onCreate()
	{
		super.onCreate();

		Utils.createNotifChannelIfNeeded(getApplicationContext());
		// Required soon after startForegroundService, which is how every caller in these files
		// starts the service.
		startForeground(1, Utils.getForegroundNotification(getApplicationContext()));


		// Both actions carry the station in "item" and the widget id in "idWidget".
		IntentFilter iFilter = new IntentFilter("lyonvelov-station-ok");
		iFilter.addAction("lyonvelov-station-err");
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(receiver, iFilter);
	}


	private final BroadcastReceiver receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, final Intent intent)
		{
			StationItem extra;
			int idWidget;
			if (intent.getAction().equals("lyonvelov-station-ok"))
			{
				extra = (StationItem)intent.getSerializableExtra("item");
				idWidget = intent.getIntExtra("idWidget", -1);

				// Replies with no widget id or no item are ignored.
				if ((idWidget >=0) && (extra !=null))
					refreshView(idWidget, extra);
			}
			else if (intent.getAction().equals("lyonvelov-station-err"))
			{
				extra = (StationItem)intent.getSerializableExtra("item");
				idWidget = intent.getIntExtra("idWidget", -1);

				if ((idWidget >=0) && (extra !=null))
					refreshView(idWidget, extra);
			}
		}
	};



	@Override
	public void onDestroy()
	{
		super.onDestroy();

		try{LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(receiver);} catch(Exception ignore){}
	}


	@Override
	public void onStart(Intent intent, int startId)
	{
		AppWidgetManager widgetManager = AppWidgetManager.getInstance(getApplicationContext());
		ComponentName globalWidget = new ComponentName(getApplicationContext(), GlobalAppWidgetProvider.class);
		int[] appWidgetIds = widgetManager.getAppWidgetIds(globalWidget);
		// 0 means no widget was named, so every widget of GlobalAppWidgetProvider is refreshed;
		// any other id limits the pass to that widget.
		int appId = 0;

		if (intent != null)
			appId = intent.getIntExtra("appId", 0);

		if (appId != 0)
		{
			appWidgetIds = new int[1];
			appWidgetIds[0] = appId;
		}

		for (final int appWidgetId : appWidgetIds)
		{

			SharedPreferences prefs = getApplicationContext().getSharedPreferences("Widget", 0);

			// When the stored station id finds no favourite, the widget is skipped and no request
			// is sent for it.
			StationItem favItem = DataManager.getFavorisItem(prefs.getString(appWidgetId + "+Id", ""));

			if (favItem != null)
			{
				final RemoteViews updateViews = new RemoteViews(getApplicationContext().getPackageName(), R.layout.appwidget);

				updateViews.setTextViewText(R.id.nom, favItem.getTitleCourt(getApplicationContext()));
				updateViews.setViewVisibility(R.id.load, View.VISIBLE);
				updateViews.setViewVisibility(R.id.refresh, View.INVISIBLE);


				Intent main = new Intent();
				main.setClassName(getPackageName(), GlobalActivity.class.getName());
				main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				PendingIntent pendingIntent;
				Intent intentClick = new Intent();
				intentClick.setClassName(getPackageName(), AppWidgetConfigure.class.getName());
				intentClick.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intentClick.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intentClick.putExtra("appId", appWidgetId);
				pendingIntent = PendingIntent.getActivity(getApplicationContext(), appWidgetId, intentClick, PendingIntent.FLAG_UPDATE_CURRENT);
				updateViews.setOnClickPendingIntent(R.id.layoutPlace, pendingIntent);

				pendingIntent = PendingIntent.getActivity(getApplicationContext(), appWidgetId*2, main, PendingIntent.FLAG_UPDATE_CURRENT);
				updateViews.setOnClickPendingIntent(R.id.header, pendingIntent);

				widgetManager.updateAppWidget(appWidgetId, updateViews);

				// Counted before the request is launched, so its reply always finds it pending.
				enAttente++;
				updateAppWidget(favItem, appWidgetId);
			}
		}

		// No widget had a station, so nothing will call refreshView to stop the service.
		if (enAttente == 0)
			stopSelf();

		super.onStart(intent, startId);
	}

	public void updateAppWidget(StationItem favItem, int appWidgetId)
	{
		DataManager dataManager = DataManager.getInstance(getApplicationContext());

		// on va lancer le start de la station
		dataManager.launchStationRequest(favItem, appWidgetId);
	}
}
