/*
 * Hosts the preferences screen. onCreate shows PreferencesMasterFragment in the frame under an
 * action bar with an up button and a title, and that up button closes the activity.
 */
package com.rennevio.velibco.view;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.rennevio.velibco.fragments.PreferencesMasterFragment;
import com.rennevio.velibco.master.CustomApp;
import com.rennevio.velibco.master.MasterApplication;

public class PreferencesActivity extends MasterApplication {
    /**
     * Initialize the action bar.
     */
    private void initActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        actionBar.setTitle(getString(R.string.prefTitle));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_preference);

        // A recreated instance closes itself instead of restoring its state, so the fragment is
        // added only on a fresh start.
        if (savedInstanceState != null) {
            finish();
            return;
        }

        initActionBar();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame, PreferencesMasterFragment.newInstance())
                .commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CustomApp.sendAppView(this, "Pr\u00e9f\u00e9rences");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Calls CustomApp.tagUserProperty each time the screen leaves the foreground.
        CustomApp.tagUserProperty(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow ends the activity directly, and any other item is left to the superclass.
        if (android.R.id.home == item.getItemId()) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
