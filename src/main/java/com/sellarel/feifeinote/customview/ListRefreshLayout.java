/*
 * Adds pull-up "load more" to a SwipeRefreshLayout whose first child is a ListView, alongside the
 * inherited pull-down refresh. It finds that ListView after the first layout and listens to its
 * scrolling. It also watches touches through dispatchTouchEvent. When the list shows its last row,
 * nothing is loading and the finger has moved up past the touch slop, it attaches the footer and
 * calls the listener. The caller must have inflated a footer with addFooterView and must call
 * setLoading(false) when loading ends, which detaches the footer and re-arms the check.
 */
package com.sellarel.feifeinote.customview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

import com.sellarel.feifeinote.utils.L;

public class ListRefreshLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener {

    private ListView mListView;// 实际的ListView
    private OnPullUpRefreshListener listener;
    private int mTouchSlop;
    private View mFootView;
    private LayoutInflater mInflater;
    /**
     * Y of the last ACTION_DOWN and of the latest ACTION_MOVE, in this view's coordinates;
     * isPullUp compares the two.
     */
    private int mDownY;
    private int mLastY;
    /**
     * Guards against starting a second load while one is running; it is only changed by setLoading
     * when a footer exists.
     */
    private boolean isLoading = false;

    public ListRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mInflater = LayoutInflater.from(context);
    }

    public void setOnPullUpRefreshListener(OnPullUpRefreshListener listener)
    {
        this.listener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Children are attached only after inflation, so the ListView is looked up on the first
        // layout and then kept.
        if (mListView == null) {
            initListView();
        }
    }

    private void initListView() {
        int count = getChildCount();
        if (count > 0) {
            // 设定 list
            View childView = getChildAt(0);
            // Only a ListView in child position 0 is used; any other first child leaves mListView
            // null, so isBottom stays false and nothing ever loads.
            if (childView instanceof ListView) {
                mListView = (ListView) childView;
                mListView.setOnScrollListener(this);
                L.i("存在listView");
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch(action)
        {
            case MotionEvent.ACTION_DOWN:
                mDownY = (int )ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Each move refreshes mLastY before the check, so a load can start in the middle
                // of a drag as soon as the distance exceeds the slop.
                mLastY = (int) ev.getY();
                if(canLoad())
                    loadData();
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void loadData()
    {
        if (listener != null) {
            setLoading(true);
            listener.setOnPullUpLoading();
        }
    }
    private boolean canLoad()
    {
        return isBottom() && !isLoading && isPullUp();
    }

    /**
     * 给listview 添加 footView
     */
    public void addFooterView(int resid)
    {
        // Only inflates and stores the footer; it is attached to the list by setLoading(true) and
        // detached by setLoading(false).
        mFootView = mInflater.inflate(resid, null, false);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Also checked while scrolling, so reaching the last row with the finger already pulled up
        // starts a load without waiting for another move event.
        if(canLoad())
            loadData();
    }

    // 是否到底
    private boolean isBottom()
    {
        // Bottom means the last visible position is the final index; getCount includes header and
        // footer views, and a missing adapter counts as not at the bottom.
        return mListView != null && mListView.getAdapter() != null && mListView.getLastVisiblePosition() == mListView.getCount() - 1;
    }

    public void setLoading(boolean isLoad)
    {
        // With no footer inflated, neither isLoading nor the footer changes; only a log line is
        // written.
        if (mFootView != null) {
            isLoading = isLoad;
            if (isLoading)
                mListView.addFooterView(mFootView);
            else {
                mListView.removeFooterView(mFootView);
                // Zeroing both Y values makes isPullUp false until a new gesture records fresh
                // positions, so a finished load does not trigger another at once.
                mDownY = mLastY = 0;
            }
        }else {
            L.i("footview为空");
        }
    }

    private boolean isPullUp()
    {
        // Finger moving up lowers Y, e.g. down at 500, now at 480, slop 8: 500 - 480 = 20 > 8, so
        // this is a pull-up.
        return mDownY - mLastY > mTouchSlop;
    }

    public interface OnPullUpRefreshListener{
        void setOnPullUpLoading();
    }
}
