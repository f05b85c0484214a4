/*
 * Resets the privacy password once the user enters the password in the single input field. The
 * title bar's reset button sends that text to SecurityPresenter.resetPrivacyPassword, and the
 * outcome arrives through the IprivacyOp callback resetPrivacy. Of the three callbacks, only
 * resetPrivacy has a body here.
 */
package com.sellarel.feifeinote.activity.account;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sellarel.feifeinote.R;
import com.sellarel.feifeinote.activity.base.BaseActivity;
import com.sellarel.feifeinote.presenter.account.SecurityPresenter;
import com.sellarel.feifeinote.utils.T;
import com.sellarel.feifeinote.view.EmptyView;
import com.sellarel.feifeinote.view.account.IprivacyOp;

public class ResetPrivacyActivity extends BaseActivity<EmptyView, SecurityPresenter> implements IprivacyOp {
    private EditText mUserPass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before initView wires the reset button, so the presenter has a receiver
        // before any request can start.
        mPresenter.setPrivacyOpListener(this);
        initView();
    }

    @Override
    public SecurityPresenter initPresenter() {
        return new SecurityPresenter();
    }

    private void initView() {
        // The layout is set inside initView, ahead of the findViewById calls in initTitle and
        // below, which need it in place.
        setContentView(R.layout.activity_reset_privacy);
        initTitle();
        mUserPass = (EditText) findViewById(R.id.id_User_pass);
    }

    private void initTitle() {
        TextView btn_left = (TextView) findViewById(R.id.tv_titlebar_left);
        TextView btn_right = (TextView) findViewById(R.id.tv_titlebar_right);
        TextView title = (TextView) findViewById(R.id.tv_titlebar_title);

        btn_left.setText(R.string.titlebar_back);
        btn_left.setTypeface(mTypeface);
        btn_right.setText("重置");
        btn_right.setTextSize(18);
        title.setText("重置隐私密码");

        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entered text goes to the presenter as is, including when it is empty.
                mPresenter.resetPrivacyPassword(ResetPrivacyActivity.this, mUserPass.getText().toString());
            }
        });
    }

    @Override
    public void setPrivacy(boolean status, String msg) {

    }

    @Override
    public void cancelPrivacy(boolean status, String msg) {

    }

    @Override
    public void resetPrivacy(boolean status, String msg) {
        // Success shows a long toast and closes the screen; failure shows the presenter's message
        // briefly and keeps the screen open for another try.
        if (status) {
            T.showL(this, "重置成功！");
            finish();
        } else
            T.showS(this, msg);
    }
}
