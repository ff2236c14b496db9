/*
 * Confirms before handing a URL to an external maps activity, with a tick box to stop asking. The
 * choice is kept in the Settings preference DialogNavigate. Once it is set, newInstance returns
 * null instead of a dialog, so callers must handle a null result.
 */
package com.rennevio.velibco.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.rennevio.velibco.utils.Utils;
import com.rennevio.velibco.view.R;

public class DialogNavigate extends DialogFragment {

	public static DialogNavigate newInstance(String url, Context context) {
		
		// Set to true by the Yes button below when the box is ticked.
		boolean confirmDialog = Utils.getPrefBool(context, "Settings", "DialogNavigate");
		
		if(!confirmDialog) {
			
			DialogNavigate frag = new DialogNavigate();
			
			Bundle args = new Bundle();
			args.putString("url", url);
			frag.setArguments(args);
			
			return frag;
		} else
			return null;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setIcon(R.drawable.icon);
		builder.setTitle(R.string.dialog_navigate_confirm);

	    LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
	    final View view = layoutInflater.inflate(R.layout.dialog_navigate, null);
	    
	    // Reads popupBackground from the application theme so the custom view gets the popup
	    // styling; the TypedArray must be recycled once the drawable is read.
	    int[] attrs = { android.R.attr.popupBackground };
    	TypedArray ta = getActivity().getApplicationContext().getTheme().obtainStyledAttributes(attrs);
    	Drawable backgroundDrawable = ta.getDrawable(0);
    	ta.recycle();
	    view.setBackgroundDrawable(backgroundDrawable);

	    builder.setView(view);	   
	   builder.setPositiveButton(R.string.alert_dialog_oui, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {

				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(getArguments().getString("url")));
				// Pins the intent to one package and activity by name; if that app is absent,
				// startActivity throws ActivityNotFoundException and a short toast is shown
				// instead.
				intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity"); 

				try   
				{
					  getActivity().startActivity(intent);
				}
				catch(ActivityNotFoundException ex) {
				  Toast.makeText(getActivity(), R.string.dialog_maps_not_found, Toast.LENGTH_SHORT).show();
				}
				
				CheckBox remember = (CheckBox) view.findViewById(R.id.checkBox);
				
				// Checked after the launch attempt, so the preference is saved even when no
				// matching maps activity was found.
				if(remember.isChecked())
					Utils.addPrefBool(getActivity(), "Settings", "DialogNavigate", true);
				
				dismiss();
	        }
	    });
	    builder.setNegativeButton(R.string.alert_dialog_non, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	dismiss();
	        }
	    });
	   
	    return builder.create();
	}
}
