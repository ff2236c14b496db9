/*
 * Holds one inflated row view and finds its pubLayout child on first request, caching it so later
 * calls skip the lookup.
 */
package com.rennevio.velibco.wrapper;

import android.view.View;
import android.widget.LinearLayout;

import com.rennevio.velibco.view.R;

public class PubWrapper
{
    private final View baseView;
    private LinearLayout selView = null;

    public PubWrapper(View base)
    {
        baseView = base; 
    }
    
    public View getBaseView() 
    {
        return baseView;
    }

    public LinearLayout getSelView()
    {
        if (selView == null)
        {
            selView = (LinearLayout)baseView.findViewById(R.id.pubLayout);
        }
        return selView;
    }
}
