/*
 * A horizontally scrolling row of text tabs, one per ViewPager page, with an indicator bar under
 * the current tab. setViewPager builds the tabs from the adapter's titles and registers an
 * internal listener. As the pager scrolls, that listener records the position and offset, scrolls
 * the strip to centre the current tab, and asks for a redraw. onDraw then slides the indicator
 * from the current tab toward the next one by that same offset. Page events are passed on to the
 * listener given to setOnPageChangeListener.
 */
package com.rennevio.velibco.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * Holds the tabs in page order, so a child's index equals its page position.
     */
    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint();
    /**
     * Pixel sizes derived from density: a 3dp bar and 4dp side padding. At density 2.0 these are 6
     * and 8 pixels.
     */
    private final int indicatorHeight;
    private final int tabPadding;

    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegatePageListener;
    private boolean portrait = true;
    private int currentPosition = 0;
    /**
     * Fraction, from 0 up to 1, of the way from currentPosition to the next page, as reported by
     * the pager.
     */
    private float currentOffset = 0f;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentOffset = positionOffset;
            scrollToCurrent();
            invalidate();
            if (delegatePageListener != null)
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            if (delegatePageListener != null)
                delegatePageListener.onPageSelected(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (delegatePageListener != null)
                delegatePageListener.onPageScrollStateChanged(state);
        }
    };

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Lets the tab container stretch to the full width when the tabs are narrower than the
        // strip, which the portrait weights rely on.
        setFillViewport(true);
        // Scroll views skip onDraw by default, so without this the indicator would never be
        // painted.
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        indicatorHeight = (int) (3 * density);
        tabPadding = (int) (4 * density);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(pageListener);
        tabsContainer.removeAllViews();
        // The pager must already have its adapter. Its count and titles are read once here, so
        // tabs are not rebuilt when the adapter changes.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // Final copy of i for the click listener, which switches the pager to this tab's page.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PagerSlidingTabStrip.this.pager.setCurrentItem(position);
                }
            });
            tabsContainer.addView(tab, tabParams());
        }
        // Starts the indicator on the pager's current page, not at a partial offset.
        currentPosition = pager.getCurrentItem();
        currentOffset = 0f;
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        delegatePageListener = listener;
    }

    /** Shows the tab's title followed by the suffix (bare title when null). */
    public void setCountNumber(int tab, String suffix) {
        // Does nothing before setViewPager, or for a tab index past the last tab.
        if (pager == null || tab >= tabsContainer.getChildCount())
            return;
        // The title is read again from the adapter on each call, so repeated calls replace the
        // suffix instead of adding to it.
        CharSequence title = pager.getAdapter().getPageTitle(tab);
        ((TextView) tabsContainer.getChildAt(tab)).setText(suffix == null ? title : title + suffix);
    }

    /** Portrait: tabs share the width; landscape: tabs wrap their text and scroll. */
    public void setIntelligentMode(boolean portrait) {
        this.portrait = portrait;
        setFillViewport(portrait);
        // Existing tabs get the new params, and tabs built later take the mode through tabParams.
        for (int i = 0; i < tabsContainer.getChildCount(); i++)
            tabsContainer.getChildAt(i).setLayoutParams(tabParams());
        requestLayout();
    }

    private LinearLayout.LayoutParams tabParams() {
        // In portrait, width 0 with weight 1 splits the width equally; in landscape, each tab is
        // as wide as its text.
        return portrait
                ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void scrollToCurrent() {
        View tab = tabsContainer.getChildAt(currentPosition);
        // Centres the point being scrolled toward. Example: tab left 300, width 100, offset 0.5
        // and strip width 400 give 300 + 50 - 150 = 200 as the scroll x.
        if (tab != null)
            scrollTo(tab.getLeft() + (int) (currentOffset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        TextView tab = (TextView) tabsContainer.getChildAt(currentPosition);
        if (tab == null)
            return;
        float left = tab.getLeft();
        float right = tab.getRight();
        // During a scroll, both edges move linearly toward the next tab. With left 0, a next left
        // of 120 and offset 0.5, left becomes 60.
        View next = tabsContainer.getChildAt(currentPosition + 1);
        if (currentOffset > 0f && next != null) {
            left += currentOffset * (next.getLeft() - left);
            right += currentOffset * (next.getRight() - right);
        }
        // The bar takes the current tab's text colour and lies along the bottom edge.
        indicatorPaint.setColor(tab.getCurrentTextColor());
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }
}
