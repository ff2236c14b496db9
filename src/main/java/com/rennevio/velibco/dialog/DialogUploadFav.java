/*
 * Runs the same flow as the download prompt but with upload texts: a non-cancelable dialog whose
 * OK calls startAction and whose Cancel dismisses and then calls finishAction on the
 * AccountActivity host. A flag set while building and cleared in onDestroyView makes newInstance
 * return null while a dialog exists.
 */
package com.rennevio.velibco.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.rennevio.velibco.view.AccountActivity;
import com.rennevio.velibco.view.R;

public class DialogUploadFav extends DialogFragment {

/**
 * Static, so one flag covers every instance; a null from newInstance means a dialog is already
 * built and its view is still alive.
 */
private static boolean isShowing = false;
	
	public static DialogUploadFav newInstance() {
		
		if(!isShowing)
			return new DialogUploadFav();
		else
			return null;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		isShowing = true;
		
		setCancelable(false);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(R.drawable.icon);
		builder.setTitle(R.string.alert_dialog_upload_title);
		builder.setMessage(R.string.alert_dialog_upload_message);
        builder.setPositiveButton(R.string.generalOk, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	if(getActivity() != null)
            		((AccountActivity) getActivity()).startAction();
            }
        });
        builder.setNegativeButton(R.string.generalAnnuler, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	// Dismissed before finishAction runs; the null check covers a host that is already
            	// gone.
            	dismiss();
            	if(getActivity() != null)
            		((AccountActivity) getActivity()).finishAction();
            }
        });
		
        return builder.create();
	}
	
	@Override
	public void onDestroyView() {
		isShowing = false;
		super.onDestroyView();
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}
}
