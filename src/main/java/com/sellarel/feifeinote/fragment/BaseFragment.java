/*
 * Gives every fragment subclass a presenter that initPresenter creates in onCreate, attaches to
 * the fragment as its view, and detaches again in onDestroy. It also holds one icon typeface that
 * all subclasses share.
 */
package com.sellarel.feifeinote.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sellarel.feifeinote.presenter.BasePresenter;

/**
 * 基类
 */

public abstract class BaseFragment<V, P extends BasePresenter<V>> extends Fragment {
    /**
     * 字体资源
     */
    protected static Typeface mTypeface;
    /**
     * P层
     */
    protected P mPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPresenter = initPresenter();
        mPresenter.attach((V) this);
        // The field is static, so only the first fragment to reach onCreate loads the font from
        // assets.
        if (mTypeface == null)
            mTypeface = Typeface.createFromAsset(getActivity().getAssets(), "iconfont/iconfont.ttf");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresenter.detach();
    }

    public abstract P initPresenter();
}
