/*
 * Counts calls in the "Pub" preferences and returns true on each CustomApp.AD_INTER_COUNT-th call,
 * then resets the count; with a value of 3, calls one and two return false and call three returns
 * true. A value of zero always returns false.
 */
package com.rennevio.velibco.manager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.rennevio.velibco.master.CustomApp;

public class InterManager {
    private static Activity mContext;
    private static InterManager instance;

    /**
     * A null activity keeps the one already stored.
     */
    public static InterManager getInstance(Activity context){
        if(context != null) mContext = context;
        if (instance == null) {
            instance = new InterManager();
        }
        return instance;
    }

    public boolean checkCount(){
        SharedPreferences preferences = mContext.getSharedPreferences("Pub", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();

        if(CustomApp.AD_INTER_COUNT == 0){
            return false;
        }

        int count = preferences.getInt("count", 0);
        count++;
        if(count >= CustomApp.AD_INTER_COUNT){
            editor.putInt("count", 0);
            editor.apply();
            return true;
        }else{
            editor.putInt("count", count);
            editor.apply();
            return false;
        }
    }
}
