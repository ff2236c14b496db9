/*
 * Exercises the options menu, the remote menu parser, deep links, the message dialog and station
 * search on GlobalActivity. menu rebuilds the options menu, and next reads the class of the
 * activity last started. Most tests start the screen through AdsTest.start. Links and messages are
 * sent both at launch and through newIntent, to cover a cold start and an app already running.
 */
package com.rennevio.velibco;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.rennevio.velibco.dialog.DialogMessage;
import com.rennevio.velibco.manager.MenuManager;
import com.rennevio.velibco.model.HideMenuItem;
import com.rennevio.velibco.view.*;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.*;

/** The menu (J19), deep links, shortcut and DialogMessage (J20), station search (J9). */
public class MenuTest extends AppTest {

    static Menu menu(GlobalActivity a) {
        // Invalidating and then idling makes the shadow's options menu current before it is read.
        a.invalidateOptionsMenu();
        idle(0);
        return shadowOf(a).getOptionsMenu();
    }

    static String next(GlobalActivity a) {
        // Fails with a NullPointerException when nothing was started, since getNextStartedActivity
        // then returns null.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void menuItemsOpenTheirScreens() {
        GlobalActivity a = AdsTest.start(Robolectric.buildActivity(GlobalActivity.class));
        Menu menu = menu(a);
        List<String> got = new ArrayList<>();
        // Items 0 to 2 are looked up by id; for each one the title is recorded, then the activity
        // its click started.
        for (int i = 0; i < 3; i++) {
            got.add(menu.findItem(i).getTitle().toString());
            shadowOf(a).clickMenuItem(i);
            got.add(next(a));
        }
        assertEquals(Arrays.asList("Préférences", PreferencesActivity.class.getName(), "Tutoriel", EnterActivity.class.getName(),
                "Mon compte", AccountActivity.class.getName()), got);
        assertEquals(4, menu.size()); // and the search
    }

    @Test
    public void menuLeavesOutEndedNotStartedAndNewerItems() throws Exception {
        MenuManager m = MenuManager.getInstance(RuntimeEnvironment.getApplication());
        // Worked through: A has no limits and stays; B's end date is past; C asks for a version
        // above the app's; D's version and end date both allow it; E's start date is still ahead.
        // Only A and D remain.
        m.parseMenu(new JSONObject("{MENU:[{titre:A,url:a},{titre:B,url:b,date_fin:'1000000000'},{titre:C,url:c,version:41},"
                + "{titre:D,url:d,version:40,date_fin:'4000000000'},{titre:E,url:e,date_debut:'4000000000'}]}"), false);
        List<String> got = new ArrayList<>();
        for (HideMenuItem item : m.getItemsMenu()) got.add(item.getTitre());
        assertEquals(Arrays.asList("A", "D"), got);

        // no url, and an icon without extension on a dotted host: both items still parse
        m.parseMenu(new JSONObject("{MENU:[{titre:F},{titre:G,url:g,icteloff:'http://127.0.0.1:1/off'}]}"), false);
        // getImgNameOff gives the last path part of the icon URL, here off. G sits at index 1,
        // which shows that F, with no URL, still parsed into index 0.
        assertEquals("off", m.getItemsMenu().get(1).getImgNameOff());
    }

    @Test
    public void accueilLinkShortcutAndMessage() {
        // needFav on the accueil link selects pager page 1, the favourites, and publishes a
        // dynamic shortcut with the id fav.
        Intent fav = new Intent(Intent.ACTION_VIEW, Uri.parse("lyonvelov://accueil")).putExtra("needFav", true);
        GlobalActivity a = AdsTest.start(Robolectric.buildActivity(GlobalActivity.class, fav));
        assertEquals(1, MapsTestSupport.accueil(a).getViewPager().getCurrentItem());
        assertEquals("fav", a.getSystemService(ShortcutManager.class).getDynamicShortcuts().get(0).getId());

        ActivityController<GlobalActivity> c = Robolectric.buildActivity(GlobalActivity.class);
        GlobalActivity b = AdsTest.start(c);
        // Without the link the pager starts on page 0; newIntent with the same link then switches
        // it.
        assertEquals(0, MapsTestSupport.accueil(b).getViewPager().getCurrentItem());
        c.newIntent(fav); // the shortcut while the app runs
        idle(0);
        assertEquals(1, MapsTestSupport.accueil(b).getViewPager().getCurrentItem());
    }

    static Intent message(String yesAction) {
        return new Intent().putExtra("title", "Vélo'v").putExtra("message", "Nouvelles stations").putExtra("yesTitle", "Voir")
                .putExtra("yesAction", yesAction).putExtra("noTitle", "Non");
    }

    static AlertDialog dialog(GlobalActivity a) {
        idle(0);
        DialogMessage f = (DialogMessage) a.getSupportFragmentManager().findFragmentByTag("message");
        // Returns null when no DialogMessage is attached under the tag message, which is how the
        // tests check that none opened.
        return f == null ? null : (AlertDialog) f.getDialog();
    }

    @Test
    public void messageFromIntentAndUnknownLink() {
        ActivityController<GlobalActivity> c = Robolectric.buildActivity(GlobalActivity.class, message("lyonvelov://preferences"));
        GlobalActivity a = AdsTest.start(c);
        AlertDialog d = dialog(a);
        assertEquals("Vélo'v", shadowOf(d).getTitle());
        assertEquals("Nouvelles stations", shadowOf(d).getMessage());
        // The positive button follows yesAction: a lyonvelov link opens PreferencesActivity, while
        // a web link starts a plain ACTION_VIEW.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(PreferencesActivity.class.getName(), next(a));

        c.newIntent(message("https://example.com/stations")); // a notification while the app runs
        dialog(a).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " https://example.com/stations", view.getAction() + " " + view.getData());

        c.newIntent(message("lyonvelov://preferences"));
        d = dialog(a);
        assertEquals("Non", d.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // The negative button dismisses the dialog without starting anything.
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertNull(dialog(a));
        assertNull(shadowOf(a).getNextStartedActivity());

        // An unknown lyonvelov host opens neither a dialog nor an activity.
        c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("lyonvelov://inconnu")));
        assertNull(dialog(a));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void searchByNameOrAddressShowsStation() {
        GlobalActivity a = AdsTest.start(Robolectric.buildActivity(GlobalActivity.class));
        // Item id 1000 holds the SearchView; each setQuery call with true submits at once.
        SearchView search = (SearchView) menu(a).findItem(1000).getActionView();
        View popup = a.findViewById(R.id.globalPopup);
        TextView title = a.findViewById(R.id.title);
        search.setQuery("nowhere", true);
        idle(0);
        assertEquals(View.GONE, popup.getVisibility());
        search.setQuery("confluence", true);
        idle(0);
        assertEquals(View.VISIBLE, popup.getVisibility());
        assertEquals("CONFLUENCE / DARSE", title.getText().toString());
        // A query matching nothing leaves the station already shown in place.
        search.setQuery("nowhere", true);
        idle(0);
        assertEquals("CONFLUENCE / DARSE", title.getText().toString());
        search.setQuery("de la com", true); // 1002's address
        idle(0);
        assertEquals("OPERA", title.getText().toString());
    }

    @Test
    public void searchFindsStationsLoadedAfterAFirstEmptySearch() {
        // With the API down, the first screen has no stations, so the search shows no popup.
        apiDown();
        ActivityController<GlobalActivity> c = Robolectric.buildActivity(GlobalActivity.class);
        GlobalActivity a = AdsTest.start(c);
        ((SearchView) menu(a).findItem(1000).getActionView()).setQuery("confluence", true);
        idle(0);
        assertEquals(View.GONE, a.findViewById(R.id.globalPopup).getVisibility());
        c.pause().stop().destroy();

        // Pointing velibco.api back at the test server's port lets the second screen load the
        // stations, and the partial query conflu then finds CONFLUENCE.
        System.setProperty("velibco.api", "http://127.0.0.1:" + server.getPort()); // the API is back
        GlobalActivity b = AdsTest.start(Robolectric.buildActivity(GlobalActivity.class));
        ((SearchView) menu(b).findItem(1000).getActionView()).setQuery("conflu", true);
        idle(0);
        assertEquals("CONFLUENCE / DARSE", ((TextView) b.findViewById(R.id.title)).getText().toString());
    }
}
