/*
 * Offers to open the system location source settings, with Yes, No and Never buttons. newInstance
 * raises a static flag and onDismiss clears it, so while one instance is outstanding, further
 * calls return null. Never writes a boolean preference instead of opening anything.
 */
package com.rennevio.velibco.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.rennevio.velibco.utils.Utils;
import com.rennevio.velibco.view.R;

public class DialogErrorLocation extends DialogFragment {
	
	private static boolean isShown = false;

	public static DialogErrorLocation newInstance() {
		
		if(!isShown) {
			// Raised here, before the dialog is even shown, so a second call made before the first
			// dialog is dismissed already gets null.
			isShown = true;
			return new DialogErrorLocation();
		} else
			return null;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setIcon(R.drawable.icon);
        builder.setTitle(R.string.alert_geoloc_title);
		builder.setMessage(R.string.alert_geoloc);
		
		builder.setPositiveButton(R.string.alert_dialog_oui, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if(getActivity() == null)
					return ;
				
			   // Opens the platform's location source settings screen from the host activity, then
			   // closes the dialog.
			   Intent i = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			    getActivity().startActivity(i);	
			   dismiss();
			}
		});
		
		builder.setNeutralButton(R.string.alert_dialog_non, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if(getActivity() == null)
					return ;
				
				dismiss();
			}
		});
		
		builder.setNegativeButton(R.string.alert_dialog_jamais, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dismiss();
				// Stores true under key fin in the Geoloc preferences.
				Utils.addPrefBool(getActivity(), "Geoloc", "fin", true);	
			}
		});
		
        return builder.create();
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		isShown = false;

		super.onDismiss(dialog);
	}
}
