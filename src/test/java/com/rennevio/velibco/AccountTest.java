/*
 * Robolectric tests of AccountActivity's favourite backup. Each test seeds two favourites by
 * writing a cache file from stubs/stations.json, then clicks the buttons and answers the alert
 * dialog they open. The first test saves, removes every favourite, restores, and checks the ids,
 * the single refresh broadcast and the success toast. The second plants a non-JSON backup and
 * cancels both dialogs without effect. It then confirms a restore and expects the error toast with
 * the favourites untouched.
 */
package com.rennevio.velibco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.rennevio.velibco.manager.CacheManager;
import com.rennevio.velibco.manager.DataManager;
import com.rennevio.velibco.model.StationItem;
import com.rennevio.velibco.view.AccountActivity;
import com.rennevio.velibco.view.R;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** The favourites backup (J13): AccountActivity's save and restore, a bad backup, cancel. */
public class AccountTest extends AppTest {

    /**
     * Relative to external storage; AccountActivity's backup file sits in the same directory.
     */
    static final String DIR = "/Android/data/com.rennevio.lyonvelov.view";

    /** Favourites: stations 2010 and 2002 of the stand-in's data. */
    static void twoFavourites() throws Exception {
        JSONArray all = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/stations.json")), "UTF-8"));
        // Entries at index 0 and 3 are kept in that order, the order favourites() then reports.
        CacheManager.createCache(new JSONArray().put(all.get(0)).put(all.get(3)), DIR, "Favoris");
        // Called only once the cache file is in place, with the application as context.
        DataManager.getInstance(RuntimeEnvironment.getApplication());
    }

    private static String favourites() {
        List<String> ids = new ArrayList<>();
        for (StationItem s : DataManager.getFavoris()) ids.add(s.getId());
        // The list's toString gives the "[a, b]" form the assertions compare, and "[]" when empty.
        return ids.toString();
    }

    private static void answer(AccountActivity a, int id, int button) {
        a.findViewById(id).performClick();
        // The first idle runs posted work such as showing the dialog before the latest alert
        // dialog is looked up; the second runs what the button click posts.
        idle(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle(0);
    }

    @Test
    public void saveRemoveRestore() throws Exception {
        twoFavourites();
        AccountActivity a = Robolectric.buildActivity(AccountActivity.class).setup().get();
        answer(a, R.id.upload, AlertDialog.BUTTON_POSITIVE);
        // Loops over a copy, so removing favourites during the loop can't disturb it.
        for (StationItem s : new ArrayList<>(DataManager.getFavoris())) DataManager.switchFavoris(s);
        assertEquals("[]", favourites());
        List<String> sent = new ArrayList<>();
        // Registered after the removals, so only broadcasts from the restore are counted.
        LocalBroadcastManager.getInstance(a).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent.getAction());
            }
        }, new IntentFilter(DataManager.NOTIF_REFRESH_FAV));

        answer(a, R.id.download, AlertDialog.BUTTON_POSITIVE);
        assertEquals("[2010, 2002]", favourites());
        assertEquals(1, sent.size());
        assertEquals(a.getString(R.string.ToastRestaurationOk), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void badBackupAndCancel() throws Exception {
        twoFavourites();
        File backup = new File(Environment.getExternalStorageDirectory(), DIR + "/Sauvegarde");
        // The file holds text that is not JSON and is written before the activity starts.
        Files.write(backup.toPath(), "pas du JSON".getBytes());
        AccountActivity a = Robolectric.buildActivity(AccountActivity.class).setup().get();
        // Negative answers to both dialogs must leave the file unchanged and show no toast at all.
        answer(a, R.id.upload, AlertDialog.BUTTON_NEGATIVE);
        answer(a, R.id.download, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("pas du JSON", new String(Files.readAllBytes(backup.toPath())));
        assertNull(ShadowToast.getLatestToast());

        answer(a, R.id.download, AlertDialog.BUTTON_POSITIVE);
        assertEquals(a.getString(R.string.ToastRestaurationErr), ShadowToast.getTextOfLatestToast());
        // A failed restore keeps the favourites both in memory and in the cache file.
        assertEquals("[2010, 2002]", favourites());
        assertEquals(2, CacheManager.loadCacheArray(DIR, "Favoris").length());
    }
}
