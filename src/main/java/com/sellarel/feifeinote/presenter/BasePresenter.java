/*
 * Base for presenters typed by their view interface: attach stores the view and a Context taken
 * from it, and detach clears only the view.
 */
package com.sellarel.feifeinote.presenter;

import android.content.Context;
import android.support.v4.app.Fragment;

public abstract class BasePresenter<V> {

    protected V view;
    private Context context;

    public BasePresenter() {
    }

    /**
     * 绑定视图，Activity 或 Fragment
     */
    @SuppressWarnings("unchecked")
    public void attach(Object view) {
        this.view = (V) view;
        // A view that is not a Context must be a support Fragment, else the cast throws
        // ClassCastException; in that case the context is its getActivity.
        context = view instanceof Context ? (Context) view : ((Fragment) view).getActivity();
    }

    /**
     * 解绑视图，context 保留给仍在运行的后台任务
     */
    public void detach() {
        view = null;
    }

    protected Context getContext() {
        return context;
    }
}
