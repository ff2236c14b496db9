/*
 * Static helpers for the app. They run an AsyncTask on the shared thread pool, count whole minutes
 * or hours between two Calendars, read and write string and boolean SharedPreferences entries, and
 * convert dp to pixels. They also create the low-importance notification channel that
 * getForegroundNotification posts to; on Android 8 and later that channel must exist before the
 * notification is shown.
 */
package com.rennevio.velibco.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.rennevio.velibco.view.R;

import java.util.Calendar;

public class Utils {

    private static final String CHANNEL_ID = "velibco";

    @SafeVarargs
    public static <P> void execute(AsyncTask<P, ?, ?> task, P... params) {
        // THREAD_POOL_EXECUTOR lets tasks run in parallel rather than one after another, as plain
        // execute would.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    public static long hoursBetween(Calendar start, Calendar end) {
        // Divides the truncated minute count, so 119 minutes gives 1 hour.
        return minutesBetween(start, end) / 60;
    }

    public static long minutesBetween(Calendar start, Calendar end) {
        // Integer division drops the remainder toward zero, e.g. 150 000 ms gives 2 and -90 000 ms
        // gives -1; an end before the start gives a negative or zero result.
        return (end.getTimeInMillis() - start.getTimeInMillis()) / 60000;
    }

    public static String getPrefString(Context context, String name, String key) {
        // Returns null when the key is absent; mode 0 is MODE_PRIVATE.
        return context.getSharedPreferences(name, 0).getString(key, null);
    }

    public static void addPrefString(Context context, String name, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(name, 0).edit();
        // A null value deletes the key, so a later getPrefString returns null again.
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        // apply writes to disk in the background, while the in-memory value is visible at once.
        editor.apply();
    }

    public static boolean getPrefBool(Context context, String name, String key) {
        return context.getSharedPreferences(name, 0).getBoolean(key, false);
    }

    public static void addPrefBool(Context context, String name, String key, boolean value) {
        context.getSharedPreferences(name, 0).edit().putBoolean(key, value).apply();
    }

    public static int convertDpToPixel(float dp, Resources resources) {
        // The cast truncates: 10 dp at density 1.5 gives 15 px, and 1 dp at 1.75 gives 1 px.
        return (int) (dp * resources.getDisplayMetrics().density);
    }

    public static void createNotifChannelIfNeeded(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The lookup skips creation once the channel exists.
            if (manager.getNotificationChannel(CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            }
        }
    }

    public static Notification getForegroundNotification(Context context) {
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(context.getString(R.string.app_name))
                .build();
    }
}
