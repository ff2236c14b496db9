package com.rennevio.velibco.dialog;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Base for the app's dialogs. Showing and dismissing still work after the host's state has been
 * saved, and exceptions from either are swallowed.
 */
public abstract class DialogFragment extends androidx.fragment.app.DialogFragment {

    /**
     * Dismisses the dialog, ignoring any exception thrown while doing so.
     */
    @Override
    public void dismissAllowingStateLoss() {
        try {
            super.dismissAllowingStateLoss();
        } catch(Exception e) {}
    }

    /**
     * Shows the dialog with a state-loss-tolerant commit, ignoring any exception.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        // The state-loss commit lets show run after onSaveInstanceState, but the dialog may not be
        // restored with the activity.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        try {
            ft.commitAllowingStateLoss();
        } catch(Exception e) {}
    }
}
