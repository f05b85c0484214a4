/*
 * Collects email, nickname, password and a sex choice, and hands them to RegisterPresenter. The
 * sex radio group rebuilds a Sex value from the checked button's label and asks the presenter for
 * a matching head image to preview. A loading dialog is shown when registration starts and
 * dismissed by whichever result callback the presenter invokes; success starts MainActivity after
 * finishAll, while failure shows the message in a long toast.
 */
package com.sellarel.feifeinote.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sellarel.feifeinote.R;
import com.sellarel.feifeinote.activity.base.BaseActivity;
import com.sellarel.feifeinote.bean.people.Sex;
import com.sellarel.feifeinote.presenter.RegisterPresenter;
import com.sellarel.feifeinote.utils.CDBDialogLoading;
import com.sellarel.feifeinote.view.RegisterView;

/**
 * 注册Activity
 */
public class RegisterActivity extends BaseActivity<RegisterView, RegisterPresenter> implements RegisterView, View.OnClickListener {

    private EditText mEtEmail;
    private EditText mEtNickname;
    private EditText mEtPassword;
    private Button mBtnRegister;

    private SimpleDraweeView mHead;
    private RadioGroup mRegistSex;
    private RadioButton mRegistMan;
    private RadioButton mRegistWonMan;
    private RadioButton mRegistNone;
    /**
     * Rebuilt from the checked radio button's text on every change and passed unchanged to the
     * presenter on register.
     */
    private Sex mSex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    public RegisterPresenter initPresenter() {
        return new RegisterPresenter();
    }

    private void initView() {
        setContentView(R.layout.activity_register);
        initTitle();
        mEtEmail = (EditText) findViewById(R.id.et_email);
        mEtNickname = (EditText) findViewById(R.id.et_nickname);
        mEtPassword = (EditText) findViewById(R.id.et_password);
        mBtnRegister = (Button) findViewById(R.id.btn_register);
        mBtnRegister.setOnClickListener(this);

        mHead = (SimpleDraweeView) findViewById(R.id.id_regist_head);
        mRegistSex = (RadioGroup) findViewById(R.id.id_regist_sex);
        mRegistMan = (RadioButton) findViewById(R.id.id_regist_sex_man);
        mRegistWonMan = (RadioButton) findViewById(R.id.id_regist_sex_wonman);
        mRegistNone = (RadioButton) findViewById(R.id.id_regist_sex_none);
        // The "none" button is checked by default and mSex is built from its label, so register
        // always receives a Sex even if the group is never touched.
        mRegistNone.setChecked(true);
        mSex = Sex.newInstance(mRegistNone.getText().toString());
        mRegistSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId) {
                    case R.id.id_regist_sex_man:
                        mSex = Sex.newInstance(mRegistMan.getText().toString());
                        break;
                    case R.id.id_regist_sex_wonman:
                        mSex = Sex.newInstance(mRegistWonMan.getText().toString());
                        break;
                    case R.id.id_regist_sex_none:
                        mSex = Sex.newInstance(mRegistNone.getText().toString());
                        break;
                }
                // The preview head image is refreshed after every change, using the image URI the
                // presenter returns for the new Sex.
                mHead.setImageURI(mPresenter.changeHead(mSex));
            }
        });
    }

    private void initTitle() {
        TextView title = (TextView) findViewById(R.id.tv_titlebar_title);
        TextView left = (TextView) findViewById(R.id.tv_titlebar_left);
        TextView right = (TextView) findViewById(R.id.tv_titlebar_right);
        title.setText("用户注册");
        left.setText(R.string.titlebar_back);
        left.setTypeface(mTypeface);
        // INVISIBLE keeps the right slot's space, so the title stays in its usual position.
        right.setVisibility(View.INVISIBLE);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void registerSuccess() {
        // Closes the loading dialog opened in onClick before leaving the screen.
        CDBDialogLoading.dismiss();
        finishAll();
        startActivity(new Intent(this, MainActivity.class));
    }

    @Override
    public void registerFail(String msg) {
        CDBDialogLoading.dismiss();
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_register:
                // The dialog is shown before the presenter call, and only registerSuccess or
                // registerFail dismiss it. The field texts are passed as entered, with no trimming
                // or checks here.
                CDBDialogLoading.showLoading(this);
                String email = mEtEmail.getText().toString();
                String password = mEtPassword.getText().toString();
                String nickname = mEtNickname.getText().toString();
                mPresenter.register(email, password, nickname, mSex);
                break;
        }
    }
}
