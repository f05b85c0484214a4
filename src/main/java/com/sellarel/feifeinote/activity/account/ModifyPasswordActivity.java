/*
 * Lets the user change the account password. The title bar's right button sends the original, new
 * and confirmation passwords as typed to SecurityPresenter.modifyPassword, and the result returns
 * through the IModifyPassword callbacks. The activity registers itself as the presenter's listener
 * in onCreate, after super.onCreate and before the buttons are wired, so any result has a
 * receiver.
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
import com.sellarel.feifeinote.view.account.IModifyPassword;

public class ModifyPasswordActivity extends BaseActivity<EmptyView, SecurityPresenter> implements IModifyPassword {
    private EditText mOriginPass;
    private EditText mNewPass;
    private EditText mConfirmPass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_privacy);
        // Must follow super.onCreate, which supplies mPresenter, and precede initView so a save
        // press can never reach a presenter with no listener.
        mPresenter.setModifyPasswordListener(this);
        initView();
    }

    @Override
    public SecurityPresenter initPresenter() {
        return new SecurityPresenter();
    }

    private void initView() {
        initTitle();
        mOriginPass = (EditText) findViewById(R.id.id_origin_pass);
        mNewPass = (EditText) findViewById(R.id.id_new_pass);
        mConfirmPass = (EditText) findViewById(R.id.id_confirm_pass);
    }

    private void initTitle() {
        TextView btn_left = (TextView) findViewById(R.id.tv_titlebar_left);
        TextView btn_right = (TextView) findViewById(R.id.tv_titlebar_right);
        TextView title = (TextView) findViewById(R.id.tv_titlebar_title);

        btn_left.setText(R.string.titlebar_back);
        btn_left.setTypeface(mTypeface);
        // The right title bar button acts as the save action for this screen.
        btn_right.setText("保存");
        btn_right.setTextSize(18);
        title.setText("修改账号密码");

        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No checks happen here; all three strings, possibly empty, go to the presenter
                // unchanged.
                mPresenter.modifyPassword(ModifyPasswordActivity.this, mOriginPass.getText().toString(),
                        mNewPass.getText().toString(), mConfirmPass.getText().toString());
            }
        });
    }

    @Override
    public void modifySuccess() {
        T.showS(this, "修改密码成功");
        // The screen closes only on success; on failure the typed text stays so the user can
        // correct it.
        finish();
    }

    @Override
    public void modifyFail(String msg) {
        T.showS(this, msg);
    }
}
