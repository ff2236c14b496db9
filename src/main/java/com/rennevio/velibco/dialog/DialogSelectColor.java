/*
 * Lets the user pick two indices on a two-thumb range bar, each shown as a label beside the red,
 * orange and green swatches. The indices are stored in the SelectColor preferences under left and
 * right. The saved values set the thumbs when the dialog opens; OK writes the current ones back,
 * and Cancel discards them.
 */
package com.rennevio.velibco.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.edmodo.rangebar.RangeBar;
import com.rennevio.velibco.manager.DataManager;
import com.rennevio.velibco.view.R;

public class DialogSelectColor extends DialogFragment{
	
	public static DialogSelectColor newInstance() {
			
		return new DialogSelectColor();
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		 
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
	    // Get the theme's popup background
	    int[] attrs = { android.R.attr.popupBackground };
	    // Taken from the application context's theme rather than the activity's; the TypedArray is
	    // recycled once the drawable is read.
	    TypedArray ta = getActivity().getApplicationContext().getTheme().obtainStyledAttributes(attrs);
	    Drawable backgroundDrawable = ta.getDrawable(0);
	    ta.recycle();
		
		builder.setIcon(R.drawable.icon);
		builder.setTitle(R.string.prefColor);
		
		LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
	    final View view = layoutInflater.inflate(R.layout.dialog_select_color, null);
	    
	    // Swatch colors come straight from DataManager's constants.
	    view.findViewById(R.id.couleurRouge).setBackgroundColor(DataManager.COLOR_ROUGE);
	    view.findViewById(R.id.couleurOrange).setBackgroundColor(DataManager.COLOR_ORANGE);
	    view.findViewById(R.id.couleurVert).setBackgroundColor(DataManager.COLOR_GREEN);
	    
	    view.setBackgroundDrawable(backgroundDrawable);
	    
	    final RangeBar bar = (RangeBar) view.findViewById(R.id.rangebar1);
	    bar.setBarColor(getResources().getColor(R.color.menu_back_select));
	    bar.setConnectingLineColor(getResources().getColor(R.color.menu_back_select));
	    bar.setBarWeight(4);
	    bar.setTickHeight(5);
	    bar.setThumbRadius(10);
	    bar.setConnectingLineWeight(0);
	    bar.setThumbColorNormal(getResources().getColor(R.color.actionbar_background));
	    bar.setThumbColorPressed(getResources().getColor(R.color.menu_back_select));
	    // Labels show one-based numbers while the bar reports zero-based indices: thumbs at 0 and
	    // 3 read as 1 for red and orange and as 4 for green. Both the red and the orange labels
	    // follow the left thumb.
	    bar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
			
			@Override
			public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {
				
				((TextView) view.findViewById(R.id.rougeNombre)).setText(getString(R.string.tutoRafPlusPetit) + " " + (leftThumbIndex+1));
				((TextView) view.findViewById(R.id.orangeNombre)).setText(getString(R.string.tutoRafPlusGrand) + " " + (leftThumbIndex+1));
				((TextView) view.findViewById(R.id.vertNombre)).setText(getString(R.string.tutoRafPlusGrand) + " " + (rightThumbIndex+1));
			}
		});
	    
	    final SharedPreferences prefs = getActivity().getSharedPreferences("SelectColor", Activity.MODE_PRIVATE);
	    // The defaults 0 and 3 apply when nothing has been saved yet. The listener is attached
	    // before this call, so any change notification the call raises fills in the labels.
	    bar.setThumbIndices(prefs.getInt("left", 0), prefs.getInt("right", 3));
	    
	    builder.setView(view);
	    
	    builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
		
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					// The indices are read from the bar at click time, not taken from the last
					// listener callback; apply writes them asynchronously.
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("left", bar.getLeftIndex());
					editor.putInt("right", bar.getRightIndex());
					editor.apply();
					
					// Goes through the base class override, which ignores exceptions thrown while
					// dismissing.
					dismissAllowingStateLoss();
				}
			});
	    
	    builder.setNegativeButton(R.string.alert_dialog_annuler, new DialogInterface.OnClickListener() {
			
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dismissAllowingStateLoss();
				}
			});
		
		return builder.create();
	}
}
