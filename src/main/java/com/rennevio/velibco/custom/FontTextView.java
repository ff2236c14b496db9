package com.rennevio.velibco.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.rennevio.velibco.view.R;

import java.util.HashMap;

public class FontTextView extends TextView {

    private static HashMap<String, Typeface> listFont = new HashMap<String, Typeface>();

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FontTextView);
            String typefaceAssetPath = a.getString(R.styleable.FontTextView_typefaceAsset);
            setTypeface(getFont(typefaceAssetPath, context));
            a.recycle();
        } else
            setTextSize(getTextSize() / 2);
    }

    public static Typeface getFont(String typefaceAssetPath, Context context) {
        if (listFont.get(typefaceAssetPath) == null)
            listFont.put(typefaceAssetPath, Typeface.createFromAsset(context.getAssets(), "fonts/" + typefaceAssetPath));
        return listFont.get(typefaceAssetPath);
    }
}
