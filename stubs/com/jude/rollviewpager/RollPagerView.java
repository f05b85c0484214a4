/*
 * Stand-in for RollViewPager's RollPagerView (com.jude:rollviewpager, not served), written from the app's calls:
 * a FrameLayout holding a ViewPager that starts in the middle of its LoopPagerAdapter's rounds and, while attached
 * and not touched, moves on by one page every few seconds.
 */
package com.jude.rollviewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class RollPagerView extends FrameLayout {
    private static final int PLAY_DELAY = 4000;

    private final ViewPager mViewPager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mPlaying, mAttached;

    private final Runnable mNext = new Runnable() {
        @Override
        public void run() {
            if (mViewPager.getAdapter().getCount() > 1)
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
            mHandler.postDelayed(this, PLAY_DELAY);
        }
    };

    public RollPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Sets the adapter and starts playing; after each data change the pager goes back to the first real item. */
    public void setAdapter(PagerAdapter adapter) {
        mViewPager.setAdapter(adapter);
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                toMiddle();
            }
        });
        toMiddle();
        resume();
    }

    /** (Re)starts playing. */
    public void resume() {
        mPlaying = true;
        replay();
    }

    // LoopPagerAdapter's count is an even number of rounds, so its half is the start of a round.
    private void toMiddle() {
        mViewPager.setCurrentItem(mViewPager.getAdapter().getCount() / 2, false);
    }

    private void replay() {
        mHandler.removeCallbacks(mNext);
        if (mPlaying && mAttached) mHandler.postDelayed(mNext, PLAY_DELAY);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) mHandler.removeCallbacks(mNext);
        else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) replay();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttached = true;
        replay();
    }

    @Override
    protected void onDetachedFromWindow() {
        mAttached = false;
        mHandler.removeCallbacks(mNext);
        super.onDetachedFromWindow();
    }
}
