/*
 * Holds a list of views and, once commit is called, serves them as ViewPager pages, forwarding
 * page selection and the end-of-pager drag to a single listener. commit installs an adapter over
 * the list as it stands, and addItem never notifies that adapter, so all views belong before
 * commit. The listener must be set before the user pages, since both callbacks call it unchecked.
 */
package com.dorritec.kinghacker.stophaze;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal pager of the added views. Reports each page change, and a drag on the last page
 * that scrolls on past it.
 */
public class PagerView extends ViewPager {

    private List<View> items = new ArrayList<>();
    private OnPagerChangedListener onPagerChangedListener;
    /**
     * Remembers the previous scroll state so the idle transition can tell whether it came straight
     * from a drag, with no settling phase in between.
     */
    private int lastScrollState = SCROLL_STATE_IDLE;

    public PagerView(Context context) {
        super(context);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onPagerChangedListener.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // A drag on the last page cannot move the pager, so it ends idle without settling.
                if (lastScrollState == SCROLL_STATE_DRAGGING && state == SCROLL_STATE_IDLE
                        && getCurrentItem() == items.size() - 1) {
                    onPagerChangedListener.endPageScrolled();
                }
                // Updated after the check, so the comparison above always sees the state before
                // this one.
                lastScrollState = state;
            }
        });
    }

    public void addItem(View view) {
        items.add(view);
    }

    public void commit() {
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is the view itself, because instantiateItem returns the
                // stored view.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Pages are the stored views themselves, not copies, so destroyItem has to remove
                // a view before its page can add it again.
                container.addView(items.get(position));
                return items.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    public int getPagerCount() {
        // Counts every added view, including any added after commit that the adapter does not know
        // about.
        return items.size();
    }

    public void setOnPagerChangedListener(OnPagerChangedListener onPagerChangedListener) {
        this.onPagerChangedListener = onPagerChangedListener;
    }

    public interface OnPagerChangedListener {
        void onPageSelected(int position);

        void endPageScrolled();
    }
}
