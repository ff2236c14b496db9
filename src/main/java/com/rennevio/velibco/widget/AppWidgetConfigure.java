/*
 * Lets the user pick one favourite station for a home-screen widget, either when the widget is
 * first placed or when an existing widget's station area is tapped. onCreate reads the widget id
 * from the launching intent, and configureWidget then fills the favourites list. A tap stores the
 * station's title and id in the "Widget" preferences under that widget id, starts
 * UpdateWidgetService to redraw, and closes the screen.
 */
package com.rennevio.velibco.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import com.rennevio.velibco.adapter.WidgetSelectAdapter;
import com.rennevio.velibco.manager.DataManager;
import com.rennevio.velibco.model.StationItem;
import com.rennevio.velibco.view.R;

public class AppWidgetConfigure extends Activity
{
    /**
     * Id given by the host when the widget is first placed; stays INVALID_APPWIDGET_ID when the
     * screen is opened from an existing widget.
     */
    private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * Id of an existing widget being pointed at a new station, read from the "appId" extra; -1
     * means a first placement.
     */
    private int mAppIdChange;

    public void configureWidget(final Context context)
    {
        // Called to create the DataManager singleton before getFavoris reads from it.
        DataManager.getInstance(getApplicationContext());

        ((ListView) findViewById(R.id.listfavoris)).setAdapter(new WidgetSelectAdapter(context, DataManager.getFavoris()));
        ((ListView) findViewById(R.id.listfavoris)).setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
            {
                // For a new widget the service starts without "appId", so it refreshes every
                // widget; for a change only that widget is redrawn.
                if (mAppIdChange == -1 )
                {
                    SharedPreferences prefs = context.getSharedPreferences("Widget", 0);
                    SharedPreferences.Editor editor = prefs.edit();

                    // For widget 12 the keys are "12" and "12+Id". GlobalAppWidgetProvider removes
                    // both keys and UpdateWidgetService reads the second, so the key format must
                    // not change.
                    editor.putString("" + mAppWidgetId, ((StationItem)parent.getItemAtPosition(position)).getTitle(null));
                    editor.putString("" + mAppWidgetId+"+Id", ((StationItem)parent.getItemAtPosition(position)).getId());
                    editor.apply();

                    Intent intent = new Intent(context.getApplicationContext(), UpdateWidgetService.class);
                    ContextCompat.startForegroundService(context, intent);

                    Intent resultValue = new Intent();
                    resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
                    setResult(RESULT_OK, resultValue);
                }
                else
                {
                    SharedPreferences prefs = context.getSharedPreferences("Widget", 0);
                    SharedPreferences.Editor editor = prefs.edit();

                    editor.putString("" + mAppIdChange, ((StationItem)parent.getItemAtPosition(position)).getTitle(null));
                    editor.putString("" + mAppIdChange+"+Id", ((StationItem)parent.getItemAtPosition(position)).getId());
                    editor.apply();

                    Intent intent = new Intent(context.getApplicationContext(), UpdateWidgetService.class);
                    intent.putExtra("appId", mAppIdChange);
                    ContextCompat.startForegroundService(context, intent);
                }
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tabfavoris);

        // Set first so that leaving by back, or finishing early, cancels the placement and the
        // host drops the widget.
        setResult(RESULT_CANCELED);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null)
        {
            mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            mAppIdChange = extras.getInt("appId", -1);

        }

        if ((mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) && (mAppIdChange == -1))
        {
            Log.e("Napply", "Configuration Activity: no appwidget id provided");
            finish();
        }

        configureWidget(getApplicationContext());
    }
}
