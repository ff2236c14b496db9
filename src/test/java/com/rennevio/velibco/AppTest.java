/*
 * Base class of the Robolectric tests. Before each test it clears the statics of the listed
 * classes and makes AsyncTasks run on the calling thread. It also copies stubs/stations.json to a
 * temporary file served by a JCDecauxServer on loopback, and points ApiManager at it through the
 * velibco.api property. After the test it stops the server and deletes the copy. Subclasses edit
 * the served data with setStation, cut the API off with apiDown and advance the main looper with
 * idle.
 */
package com.rennevio.velibco;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.rennevio.velibco.stubs.JCDecauxServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Collection;
import java.util.Map;

/** Base of the Robolectric tests: the JCDecaux stand-in on loopback, fresh app statics, synchronous AsyncTasks. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Classes whose static fields would otherwise carry state from one test to the next in the
     * same JVM; Class.forName fails the setup if one is absent from the classpath.
     */
    private static final String[] STATEFUL = {
            "com.rennevio.velibco.manager.DataManager", "com.rennevio.velibco.manager.LocManager",
            "com.rennevio.velibco.manager.MenuManager", "com.rennevio.velibco.manager.InterManager",
            "com.rennevio.velibco.master.CustomApp", "com.rennevio.velibco.billing.InAppManager",
            "com.rennevio.velibco.billing.IabHelper", "com.rennevio.velibco.utils.VersionApplication",
            "com.rennevio.velibco.dialog.DialogErrorLocation", "com.rennevio.velibco.dialog.DialogUploadFav",
            "com.rennevio.velibco.dialog.DialogDownloadFav", "com.rennevio.velibco.dialog.DialogVersionApplication",
            "com.google.firebase.remoteconfig.FirebaseRemoteConfig", "com.google.firebase.analytics.FirebaseAnalytics",
            "com.google.android.gms.analytics.GoogleAnalytics", "com.google.android.gms.analytics.Tracker",
            "com.google.android.gms.ads.doubleclick.PublisherInterstitialAd", "com.twitter.sdk.android.core.TwitterStandIn",
            "androidx.localbroadcastmanager.content.LocalBroadcastManager"};

    protected JCDecauxServer server;
    protected File stations;

    @Before
    public void startServer() throws Exception {
        for (String name : STATEFUL) {
            reset(Class.forName(name));
        }
        // Replaces the AsyncTask executor with one that runs each task on the calling thread, so
        // results exist when the call returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A fresh copy per test lets setStation edit the data without touching
        // stubs/stations.json.
        stations = File.createTempFile("stations", ".json");
        Files.copy(new File("stubs/stations.json").toPath(), stations.toPath(), StandardCopyOption.REPLACE_EXISTING);
        server = new JCDecauxServer(stations, 0);
        // ApiManager reads this property on every call, so apiDown takes effect on the next
        // request.
        System.setProperty("velibco.api", "http://127.0.0.1:" + server.getPort());
    }

    @After
    public void stopServer() {
        server.stop();
        stations.delete();
    }

    /** Stops the stand-in: the API then can't be reached. */
    protected void apiDown() {
        // Nothing normally listens on loopback port 1, so connections are refused and ApiManager
        // returns null.
        System.setProperty("velibco.api", "http://127.0.0.1:1");
    }

    /** Rewrites a field of one station in the stand-in's data file. */
    protected void setStation(String number, String field, Object value) throws Exception {
        org.json.JSONArray array = new org.json.JSONArray(new String(Files.readAllBytes(stations.toPath()), "UTF-8"));
        for (int i = 0; i < array.length(); i++) {
            // Matches the "number" field as text and changes every station that has it; with no
            // match the file is rewritten unchanged.
            if (array.getJSONObject(i).optString("number").equals(number)) {
                array.getJSONObject(i).put(field, value);
            }
        }
        Files.write(stations.toPath(), array.toString().getBytes("UTF-8"));
    }

    /** Runs what is due on the main looper, then lets the clock go on by the given milliseconds. */
    protected static void idle(long millis) {
        // idle() runs what is due now; idleFor then advances the clock and runs delayed work
        // falling inside it, e.g. idle(100) runs a post delayed by 100 ms but not one delayed by
        // 150 ms.
        shadowOf(Looper.getMainLooper()).idle();
        if (millis > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        }
    }

    private static void reset(Class<?> type) throws Exception {
        for (Field field : type.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (!Modifier.isStatic(modifiers)) continue;
            field.setAccessible(true);
            Object value = field.get(null);
            // Non-final fields go back to their type's default: null for references, false or zero
            // for the listed primitive types.
            if (!Modifier.isFinal(modifiers)) {
                Class<?> t = field.getType();
                field.set(null, !t.isPrimitive() ? null : t == boolean.class ? (Object) false : t == long.class ? (Object) 0L
                        : t == int.class ? (Object) 0 : t == float.class ? (Object) 0f : t == double.class ? (Object) 0d : null);
            } else if (value instanceof Collection) {
                ((Collection<?>) value).clear();
            } else if (value instanceof Map) {
                ((Map<?, ?>) value).clear();
            }
        }
    }
}
