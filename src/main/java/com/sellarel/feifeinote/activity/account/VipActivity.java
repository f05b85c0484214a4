/*
 * Shows the VIP user screen from its layout, with a title bar whose left button closes the
 * activity and whose right button is hidden.
 */
package com.sellarel.feifeinote.activity.account;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sellarel.feifeinote.R;
import com.sellarel.feifeinote.activity.base.BaseActivity;
import com.sellarel.feifeinote.presenter.EmptyPresenter;
import com.sellarel.feifeinote.view.EmptyView;

/**
 * Pairs with EmptyPresenter, which BaseActivity still creates, attaches and detaches like any
 * other presenter.
 */
public class VipActivity extends BaseActivity<EmptyView, EmptyPresenter>{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);

        initView();
    }

    @Override
    public EmptyPresenter initPresenter() {
        return new EmptyPresenter();
    }

    private void initView() {
        initTitle();

    }

    private void initTitle() {
        TextView btn_left = (TextView) findViewById(R.id.tv_titlebar_left);
        TextView btn_right = (TextView) findViewById(R.id.tv_titlebar_right);
        TextView title = (TextView) findViewById(R.id.tv_titlebar_title);

        btn_left.setText(R.string.titlebar_back);
        // mTypeface is the shared font BaseActivity loads from iconfont/iconfont.ttf before this
        // runs.
        btn_left.setTypeface(mTypeface);
        btn_right.setVisibility(View.INVISIBLE);

        title.setText("专属VIP用户");

        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
