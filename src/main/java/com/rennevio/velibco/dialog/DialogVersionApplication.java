/*
 * Prompts the user to open a store listing: OK launches a market URI through ACTION_VIEW, and
 * Cancel just closes the dialog. A static flag is set in onCreateDialog and cleared in
 * onDestroyView. While a dialog is built, newInstance therefore returns null.
 */
package com.rennevio.velibco.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.rennevio.velibco.master.CustomApp;
import com.rennevio.velibco.view.R;

public class DialogVersionApplication extends DialogFragment {
	
	private static boolean isShowing = false;
	
	public static DialogVersionApplication newInstance() {
		
		if(!isShowing)
			return new DialogVersionApplication();
		else
			return null;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		isShowing = true;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(R.drawable.icon);
		builder.setTitle(R.string.alert_dialog_version_title);
		builder.setMessage(R.string.alert_dialog_version_message);
        builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.rennevio.lyonvelov.view"));
            	try {
            		// Called before startActivity because launching another activity pauses this
            		// one; the flag stays set even if the launch throws.
            		CustomApp.disableNextPause(true);
            		startActivity(intent);
            	} catch(ActivityNotFoundException e) {}
            	// Reached whether or not any app handled the intent, since
            	// ActivityNotFoundException is caught and ignored.
            	dismiss();
            }
        });
        builder.setNegativeButton(R.string.alert_dialog_annuler, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	dismiss();
            }
        });
		
        return builder.create();
	}
	
	@Override
	public void onDestroyView() {
		isShowing = false;
		super.onDestroyView();
	}
}
