/*
 * Drives the forgot-password screen: the send button passes the typed email to ForgetPresenter,
 * and the commit button passes the security code, email and new password. The presenter reports
 * back through the four ForgetView callbacks. These show a toast, close the screen after a
 * successful reset, or start a countdown once the code is sent. The countdown runs on a background
 * thread that posts one Message per second to mHandler, and only the handler touches the send
 * button, so view changes stay on the main thread.
 */
package com.sellarel.feifeinote.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sellarel.feifeinote.R;
import com.sellarel.feifeinote.activity.base.BaseActivity;
import com.sellarel.feifeinote.presenter.ForgetPresenter;
import com.sellarel.feifeinote.utils.T;
import com.sellarel.feifeinote.view.ForgetView;

//找回密码
public class ForgetActivity extends BaseActivity<ForgetView, ForgetPresenter> implements ForgetView, View.OnClickListener {

    private Button mBtnOk;
    private EditText mEtPassword;// 新密码EditText
    private EditText mEtSecurityCode;//安全码EditText
    private EditText mEtEmail;
    private Button mBtnSend;//发送
    private Button mCommit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 初始化视图
        initView();
    }

    @Override
    public ForgetPresenter initPresenter() {
        return new ForgetPresenter();
    }

    private void initView() {
        setContentView(R.layout.activity_forget_pwd);
        // 初始化TitleBar
        initTitle();
        mEtSecurityCode = (EditText) findViewById(R.id.ed_verification_code);
        mEtPassword = (EditText) findViewById(R.id.ed_new_PassWord);
        mBtnSend = (Button) findViewById(R.id.btn_send);
        mEtEmail = (EditText) findViewById(R.id.et_email);
        mCommit = (Button) findViewById(R.id.ed_commit);

        mBtnSend.setOnClickListener(this);
        mCommit.setOnClickListener(this);
    }

    private void initTitle() {//初始化
        TextView title = (TextView) findViewById(R.id.tv_titlebar_title);
        TextView left = (TextView) findViewById(R.id.tv_titlebar_left);
        TextView right = (TextView) findViewById(R.id.tv_titlebar_right);
        title.setText("忘记密码");
        left.setText(R.string.titlebar_back);
        left.setTypeface(mTypeface);
        right.setVisibility(View.INVISIBLE);

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void sendSecurityCodeSuccess() {
        // 指定发送验证码的按钮为不可点击
        mBtnSend.setClickable(false);

        // The loop posts 31 messages, 30 down to 0, sleeping one second after each, so the button
        // becomes clickable again about 30 seconds after the code was sent; sleeping here instead
        // of on the main thread keeps the screen responsive.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 30秒倒计时，每秒通知一次handler
                for (int i = 30; i >= 0; i--) {
                    Message msg = Message.obtain();
                    msg.arg1 = i;
                    mHandler.sendMessage(msg);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();

    }

    @Override
    public void sendSecurityCodeFail(String msg) {
        T.showS(this, msg);
    }

    @Override
    public void setNewPasswordSuccess() {
        T.showS(this, "密码设置成功，请使用新密码进行登录！");
        finish();
    }

    @Override
    public void setNewPasswordFail(String msg) {
        T.showS(this,msg);
    }

    // 使用handler来处理计数
    private Handler mHandler = new Handler() {
        // Runs on the thread that created the handler, the one constructing the activity, so it
        // may change mBtnSend; arg1 is the seconds left, e.g. 12 shows "12秒", and 0 restores the
        // label and makes the button clickable.
        public void handleMessage(Message msg) {
            int time = msg.arg1;
            mBtnSend.setText(time + "秒");
            if (time == 0) {
                mBtnSend.setClickable(true);
                mBtnSend.setText("获取验证码");
            }
        }

        ;
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            //发送邮箱的数据到服务器
            case R.id.btn_send:
                // The countdown starts only when the presenter calls sendSecurityCodeSuccess, not
                // on the click itself, so a failed send leaves the button clickable.
                String email = mEtEmail.getText().toString();
                mPresenter.sendSecurityCode(email);
                break;
            case R.id.ed_commit:
                // No field is checked for emptiness in this activity before the reset call; the
                // raw text of all three inputs is passed as typed.
                mPresenter.setNewPassword(mEtSecurityCode.getText().toString(),mEtEmail.getText().toString(),mEtPassword.getText().toString());
                break;
        }
    }


}
