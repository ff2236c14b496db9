/*
 * Compares the installed app's versionCode with a required one and, when it is lower, shows the
 * update dialog on the given FragmentActivity; getInstance hands out one shared object. Nothing
 * happens if the package info can't be read, the installed version is high enough, or the context
 * is not a FragmentActivity that is still running.
 */
package com.rennevio.velibco.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.fragment.app.FragmentActivity;

import com.rennevio.velibco.dialog.DialogVersionApplication;

public class VersionApplication {

    private static VersionApplication instance;

    public static VersionApplication getInstance() {
        if (instance == null) {
            instance = new VersionApplication();
        }
        return instance;
    }

    // Shows the update dialog when the installed versionCode is lower than the current one.
    public void checkVersion(Context ctx, int current) {
        int installe;
        try {
            installe = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        // An equal or higher installed version needs no dialog, e.g. installed 41 with current 40
        // returns here.
        if (installe >= current) return;
        // A DialogFragment needs the fragment manager of an activity that is not finishing.
        if (!(ctx instanceof FragmentActivity) || ((FragmentActivity) ctx).isFinishing()) return;

        DialogVersionApplication dialog = DialogVersionApplication.newInstance();
        if (dialog != null) {
            dialog.show(((FragmentActivity) ctx).getSupportFragmentManager(), "VersionDialog");
        }
    }
}
