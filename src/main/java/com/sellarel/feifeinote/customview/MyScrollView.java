/*
 * Wraps a ScrollView and reports a drag's life cycle to a listener. Touches are inspected in
 * dispatchTouchEvent before normal scrolling handles them. OnScrollDown fires on every press,
 * OnScrollMove once when the finger first passes the touch slop, and OnScrollUp on release, but
 * only if a move was reported.
 */
package com.sellarel.feifeinote.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {

    private OnScrollingStatusListener listener;
    private int mDownY;
    private int mTouchSlop;
    private int mLastY;
    private int mLastScrollY; // 上次滚动的距离
    /**
     * Set once a move has been reported, so OnScrollMove fires once per gesture; cleared on
     * ACTION_UP.
     */
    private boolean isScrolling;

    public void setOnScrollingStatusListener(OnScrollingStatusListener listener)
    {
        this.listener = listener;
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        mLastScrollY = getScrollY();
        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
                mDownY = (int) ev.getY();
                if (listener != null)
                    listener.OnScrollDown();
                break;
            case MotionEvent.ACTION_MOVE:
                /*onScrollMove 只在滚动开始时调用一次*/
                if(isScroll() && !isScrolling && listener != null)
                {
                    isScrolling = true;
                    listener.OnScrollMove();
                }
                break;
            case MotionEvent.ACTION_UP:
                // A tap that never passed the slop gets no OnScrollUp, which keeps each OnScrollUp
                // paired with an OnScrollMove.
                if(listener != null && isScrolling)
                {
                    isScrolling = false;
                    listener.OnScrollUp();
                }
                break;
        }

        // Updated after the switch, so on a move isScroll compares the press point with the
        // previous event's Y, one event behind.
        mLastY = (int) ev.getY();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    /**
     * 判断是否滚动了
     */
    public boolean isScroll()
    {
        // With down at 100 and the previous event at 120, and a slop of 8: |100 - 120| - 8 = 12 >
        // 0, which counts as scrolling in either direction.
        return Math.abs(mDownY - mLastY) - mTouchSlop > 0;
    }

    public interface OnScrollingStatusListener{
        void OnScrollMove();
        void OnScrollUp();
        void OnScrollDown();
    }
}
