/*
 * Builds a generic alert from string arguments kept in the fragment's Bundle, which the fragment
 * framework retains across recreation. The positive button can carry an action string, which is
 * turned into an Intent for the host's executeGlobalIntent.
 */
package com.rennevio.velibco.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.rennevio.velibco.view.GlobalActivity;
import com.rennevio.velibco.view.R;

public class DialogMessage extends DialogFragment{
	
	public static DialogMessage newInstance(String title, String text, String yesText, String yesAction, String noText, String cancelable) {
			
		DialogMessage frag = new DialogMessage();
		
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", text);
		args.putString("yesTitle", yesText);
		args.putString("yesAction", yesAction);
		args.putString("noTitle", noText);
		args.putString("cancelable", cancelable);
		frag.setArguments(args);

		return frag;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		 
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		// cancelable is a string, not a boolean: only the exact value "false" disables cancelling,
		// while null or any other text keeps the default.
		if("false".equals(getArguments().getString("cancelable")))
			builder.setCancelable(false);
		
		builder.setIcon(R.drawable.icon);
		builder.setTitle(getArguments().getString("title"));
		builder.setMessage(getArguments().getString("message"));
        builder.setPositiveButton(getArguments().getString("yesTitle"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                
            	if(getArguments().getString("yesAction") != null) {
            		
            		String call = getArguments().getString("yesAction");
            		
                    Intent intentAction = new Intent();
                    // The action string becomes the intent's data URI, with no action or component
                    // set, so the host's executeGlobalIntent decides what happens; the host must
                    // be a GlobalActivity for the cast to work.
                    intentAction.setData(Uri.parse(call));
                    ((GlobalActivity) getActivity()).executeGlobalIntent(intentAction);
            	}
            	
            	dismissAllowingStateLoss();
            }
        });
        
        // Without a noTitle argument there is no negative button; with one, the null listener
        // still closes the dialog because AlertDialog buttons dismiss it by default.
        if(getArguments().getString("noTitle") != null)
        	builder.setNegativeButton(getArguments().getString("noTitle"), null);
        
        return builder.create();
	}
}
