/*
 * Stand-in for RollViewPager's LoopPagerAdapter (com.jude:rollviewpager, not served), written from the app's calls:
 * a support PagerAdapter that repeats the subclass's getRealCount() pages over many rounds, so that the
 * RollPagerView can page on in either direction; pages are rebuilt after notifyDataSetChanged().
 */
package com.jude.rollviewpager.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.jude.rollviewpager.RollPagerView;

public abstract class LoopPagerAdapter extends PagerAdapter {
    private static final int ROUNDS = 1000; // even: RollPagerView starts at getCount()/2

    /** viewPager: the RollPagerView this adapter is set on (it re-centres itself on data changes). */
    public LoopPagerAdapter(RollPagerView viewPager) {
    }

    public abstract View getView(ViewGroup container, int position);

    public abstract int getRealCount();

    @Override
    public int getCount() {
        int real = getRealCount();
        return real <= 1 ? real : real * ROUNDS;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = getView(container, position % getRealCount());
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
