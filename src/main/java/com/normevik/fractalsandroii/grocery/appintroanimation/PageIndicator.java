package com.normevik.fractalsandroii.grocery.appintroanimation;

import android.support.v4.view.ViewPager;

/**
 * A PageIndicator is responsible to show an visual indicator on the total views
 * number and the current visible view.
 */
interface PageIndicator extends ViewPager.OnPageChangeListener {

    /**
     * Bind the indicator to a ViewPager.
     */
    public void setViewPager(ViewPager view);

    /**
     * Bind the indicator to a ViewPager, starting at the given position.
     */
    public void setViewPager(ViewPager view, int initialPosition);

    /**
     * Selects the page at the given index.
     */
    public void setCurrentItem(int item);

    /**
     * <p>
     * Set a page change listener which will receive forwarded events.
     * </p>
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /**
     * Call when the number of pages changes, so the indicator can redraw.
     */
    public void notifyDataSetChanged();
}
