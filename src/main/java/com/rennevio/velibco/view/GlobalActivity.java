package com.rennevio.velibco.view;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.rennevio.velibco.billing.InAppManager;
import com.rennevio.velibco.custom.CustomSearchView;
import com.rennevio.velibco.custom.DatabaseTable;
import com.rennevio.velibco.dialog.DialogMessage;
import com.rennevio.velibco.fragments.AccueilFragment;
import com.rennevio.velibco.manager.LocManager;
import com.rennevio.velibco.manager.MenuManager;
import com.rennevio.velibco.master.CustomApp;
import com.rennevio.velibco.master.MasterApplication;
import com.rennevio.velibco.model.HideMenuItem;

import java.util.List;

public class GlobalActivity extends MasterApplication {

    /**
     * Kept above the menu ids 0..n-1 of the built items, so onOptionsItemSelected can't take the
     * search item for one of them while there are fewer than 1000 items.
     */
    private static final int MENU_SEARCH = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both managers start before any fragment; onDestroy releases the in-app one.
        CustomApp.getInstance(this).initFirebaseConfig(this);
        InAppManager.getInstance(this).init();

        // On recreation the fragment manager restores the fragment itself, and adding it again
        // would stack a second one; the launch message is likewise shown only once.
        if (savedInstanceState == null) {
            AccueilFragment fragment = new AccueilFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment, "accueil").commit();
            showMessage(getIntent());
        }

        // Request code 0; the answer arrives in onRequestPermissionsResult, which ignores the
        // code.
        if (!LocManager.getInstance(this).isLocAuthorized()) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
        }

        if (getIntent().getData() != null) {
            executeGlobalIntent(getIntent());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Checks the actual permission state rather than grantResults, so a grant of either fine
        // or coarse starts location updates.
        if (LocManager.getInstance(this).isLocAuthorized()) {
            LocManager.getInstance(this).requestUpdate();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        executeGlobalIntent(intent);
        showMessage(intent);
    }

    private void showMessage(Intent intent) {
        // Only "message" is required; the other extras may be null and are passed on as they are.
        if (intent.getStringExtra("message") == null) return;
        DialogMessage.newInstance(intent.getStringExtra("title"), intent.getStringExtra("message"), intent.getStringExtra("yesTitle"),
                intent.getStringExtra("yesAction"), intent.getStringExtra("noTitle"), intent.getStringExtra("cancelable"))
                .show(getSupportFragmentManager(), "message");
    }

    @Override
    protected void onDestroy() {
        InAppManager.getInstance(this).destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back doesn't finish the activity here; receivers of
        // "BackRequest" decide.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("BackRequest"));
    }

    public void executeGlobalIntent(Intent intent) {
        Uri uri = intent.getData();
        if (uri == null) return;

        String url = uri.toString();
        if (url.startsWith("lyonvelov://preferences")) {
            startActivity(new Intent(this, PreferencesActivity.class));
        } else if (url.startsWith("lyonvelov://tuto")) {
            startActivity(new Intent(this, EnterActivity.class));
        } else if (url.startsWith("lyonvelov://account")) {
            startActivity(new Intent(this, AccountActivity.class));
        } else if (url.startsWith("lyonvelov://accueil")) {
            AccueilFragment fragment = (AccueilFragment) getSupportFragmentManager().findFragmentByTag("accueil");
            // Switches to page 1 only when the intent carries needFav true and the fragment and
            // its pager exist; otherwise the link does nothing.
            if (fragment != null && fragment.getViewPager() != null && intent.getBooleanExtra("needFav", false)) {
                fragment.getViewPager().setCurrentItem(1);
            }
        } else if (!url.startsWith("lyonvelov://")) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        final CustomSearchView searchView = new CustomSearchView(getSupportActionBar().getThemedContext());
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                deleteDatabase("DICTIONARY"); // built from the stations loaded now
                Cursor cursor = new DatabaseTable(GlobalActivity.this).getWordMatches(query, null);
                // A null cursor means no match and nothing is broadcast; the id column is read
                // from the cursor's current row.
                if (cursor != null) {
                    String id = cursor.getString(cursor.getColumnIndex(DatabaseTable.COL_STATION_ID));
                    cursor.close();
                    LocalBroadcastManager.getInstance(GlobalActivity.this).sendBroadcast(new Intent("ShowStation").putExtra("id", id));
                }
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        // Search always stays in the action bar and collapses back to an icon.
        menu.add(Menu.NONE, MENU_SEARCH, Menu.NONE, android.R.string.search_go)
                .setActionView(searchView)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        MenuManager.getInstance(this).initMenu();
        List<HideMenuItem> items = MenuManager.getInstance(this).getItemsMenu();
        // Each item's id and order are its list index, which onOptionsItemSelected uses to find
        // the URL again.
        for (int i = 0; i < items.size(); i++) {
            menu.add(Menu.NONE, i, i, items.get(i).getTitre());
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        List<HideMenuItem> items = MenuManager.getInstance(this).getItemsMenu();
        // Ids outside 0..size-1, including the search item, go to the default handling; the list
        // is fetched again, so one changed after building maps ids to other entries.
        if (item.getItemId() >= 0 && item.getItemId() < items.size()) {
            executeGlobalIntent(new Intent().setData(Uri.parse(items.get(item.getItemId()).getUrl())));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
