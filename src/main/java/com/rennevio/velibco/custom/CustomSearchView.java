package com.rennevio.velibco.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SearchView;

public class CustomSearchView extends SearchView {
    private int right = 0;
    private int left = 0;

    public CustomSearchView(Context context) {
        super(context);
    }

    public CustomSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int[] location = new int[2];
        getLocationOnScreen(location);
        if (getRight() != right || location[0] != left) {
            right = getRight();
            left = location[0];
        }
    }
}
