/*
 * Login screen. The login button shows a loading dialog and passes the typed email and password to
 * LoginPresenter, whose results come back through the LoginView methods. A failed login or sync
 * dismisses the dialog and shows the message in a long Toast, while progress messages replace the
 * dialog text. Success reaches toMain either straight from loginSuccess or later from syncSuccess.
 * The register and forget links just open their own screens.
 */
package com.sellarel.feifeinote.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.sellarel.feifeinote.R;
import com.sellarel.feifeinote.activity.base.BaseActivity;
import com.sellarel.feifeinote.presenter.LoginPresenter;
import com.sellarel.feifeinote.utils.CDBDialogLoading;
import com.sellarel.feifeinote.view.LoginView;

/**
 * 登录Activity
 */
public class LoginActivity extends BaseActivity<LoginView, LoginPresenter> implements LoginView, View.OnClickListener {

    private EditText mEtEmail;
    private EditText mEtPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mEtEmail = (EditText) findViewById(R.id.id_login_email);
        mEtPassword = (EditText) findViewById(R.id.id_login_password);
        findViewById(R.id.id_login_btn).setOnClickListener(this);
        findViewById(R.id.id_login_register).setOnClickListener(this);
        findViewById(R.id.id_login_forget).setOnClickListener(this);
    }

    @Override
    public LoginPresenter initPresenter() {
        return new LoginPresenter();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_login_btn:
                // The dialog is shown first so that every later outcome has one to update or
                // dismiss.
                CDBDialogLoading.showLoading(this);
                // Text is passed exactly as typed, with no trimming or empty check here.
                mPresenter.login(mEtEmail.getText().toString(), mEtPassword.getText().toString());
                break;
            case R.id.id_login_register:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.id_login_forget:
                startActivity(new Intent(this, ForgetActivity.class));
                break;
        }
    }

    // 登录成功后会继续下载同步数据，上一次状态为3时不下载，直接进入主界面
    @Override
    public void loginSuccess(boolean sync) {
        // When sync is true the dialog stays open, and navigation waits for syncSuccess or
        // syncFail.
        if (!sync) {
            toMain();
        }
    }

    @Override
    public void loginFail(String msg) {
        CDBDialogLoading.dismiss();
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void syncSuccess() {
        toMain();
    }

    @Override
    public void syncProgress(String msg) {
        CDBDialogLoading.setMessage(msg);
    }

    @Override
    public void syncFail(String msg) {
        CDBDialogLoading.dismiss();
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Dismisses the dialog and calls finishAll before starting MainActivity.
     */
    private void toMain() {
        CDBDialogLoading.dismiss();
        finishAll();
        startActivity(new Intent(this, MainActivity.class));
    }
}
