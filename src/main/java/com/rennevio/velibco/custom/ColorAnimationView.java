/*
 * A plain View whose background blends between per-page colours while a ViewPager moves.
 * setmViewPager must run first: it stores the colours, paints the first one and registers this
 * view with the pager. Every page event is then passed on, after the colour update, to the
 * listener given to setOnPageChangeListener.
 */
package com.rennevio.velibco.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.nineoldandroids.animation.ArgbEvaluator;

/** View whose background colour follows the pages of a ViewPager (per-channel blend, as nineoldandroids gives on every API level). */
public class ColorAnimationView extends View implements ViewPager.OnPageChangeListener {

    private final ArgbEvaluator evaluator = new ArgbEvaluator();
    private int count;
    /**
     * Indexed by page position, so it needs at least count entries; a position past its end
     * throws.
     */
    private int[] colors;
    private ViewPager.OnPageChangeListener listener;

    public ColorAnimationView(Context context) {
        super(context);
    }

    public ColorAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** One colour per page; the view listens to the pager itself. */
    public void setmViewPager(ViewPager pager, int count, int... colors) {
        this.count = count;
        this.colors = colors;
        setBackgroundColor(colors[0]);
        pager.addOnPageChangeListener(this);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Example: at position 1 with offset 0.25, the background is a quarter of the way from
        // colors[1] to colors[2]. The last page has no next colour, so it keeps its own.
        if (position + 1 < count)
            setBackgroundColor((Integer) evaluator.evaluate(positionOffset, colors[position], colors[position + 1]));
        else
            setBackgroundColor(colors[position]);
        if (listener != null)
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        // Snaps to the exact page colour, which also covers a page change made without a scroll
        // callback.
        setBackgroundColor(colors[position]);
        if (listener != null)
            listener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null)
            listener.onPageScrollStateChanged(state);
    }
}
