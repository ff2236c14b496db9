// Stand-in for Firebase Remote Config (Firebase is not served here): a fetch brings the stand-in
// server's values, which a test sets; with none, the app's XML defaults stand.
package com.google.firebase.remoteconfig;

import android.app.Application;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static final Map<String, String> serverValues = new HashMap<String, String>();
    private static FirebaseRemoteConfig instance;

    private Map<String, String> defaults = new HashMap<String, String>();
    private Map<String, String> active = new HashMap<String, String>();
    private Map<String, String> fetched;

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    // Test-facing: a value the stand-in server hands to the next fetch.
    public static synchronized void setServerValue(String key, String value) {
        serverValues.put(key, value);
    }

    // Test-facing: the stand-in server holds no value any more.
    public static synchronized void clearServerValues() {
        serverValues.clear();
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        // The settings are ignored here, so fetch timeouts and minimum fetch intervals have no
        // effect, unlike the real client.
        return Tasks.forResult(null);
    }

    // Reads <defaultsMap><entry><key>..</key><value>..</value></entry></defaultsMap> from the app.
    public Task<Void> setDefaultsAsync(int resourceId) {
        Map<String, String> lus = new HashMap<String, String>();
        XmlResourceParser parser = currentApplication().getResources().getXml(resourceId);
        try {
            String key = null;
            String value = null;
            int type = parser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.START_TAG) {
                    if ("key".equals(parser.getName())) {
                        key = parser.nextText();
                    } else if ("value".equals(parser.getName())) {
                        value = parser.nextText();
                    }
                } else if (type == XmlPullParser.END_TAG && "entry".equals(parser.getName())) {
                    if (key != null && value != null) {
                        lus.put(key, value);
                    }
                    key = null;
                    value = null;
                }
                type = parser.next();
            }
        } catch (Exception e) {
            return Tasks.forException(e);
        } finally {
            parser.close();
        }
        synchronized (this) {
            defaults = lus;
        }
        return Tasks.forResult(null);
    }

    public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        synchronized (FirebaseRemoteConfig.class) {
            // The interval argument is ignored and the fetch completes at once with a copy of the
            // test server's values, so no fetch is ever throttled or fails as a real one can.
            Map<String, String> copie = new HashMap<String, String>(serverValues);
            synchronized (this) {
                fetched = copie;
            }
        }
        return Tasks.forResult(null);
    }

    // Copies the fetched values over the active ones; true when there was a fetch to activate.
    public synchronized Task<Boolean> activate() {
        if (fetched == null) {
            return Tasks.forResult(false);
        }
        active = fetched;
        fetched = null;
        return Tasks.forResult(true);
    }

    public boolean getBoolean(String key) {
        String value = getValue(key);
        if (value == null) return false;
        value = value.trim().toLowerCase();
        // Accepted true spellings; the real client also takes "t", which reads as false here.
        return value.equals("true") || value.equals("1") || value.equals("yes")
                || value.equals("y") || value.equals("on");
    }

    public long getLong(String key) {
        String value = getValue(key);
        if (value == null) return 0L;
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    private synchronized String getValue(String key) {
        if (active.containsKey(key)) return active.get(key);
        return defaults.get(key);
    }

    // The app, found the way Firebase's init provider would have it.
    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("No application to read the defaults from", e);
        }
    }
}
