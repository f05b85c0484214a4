/*
 * Shows the launch screen: it colours the status bar and slides the two app-name views in from
 * opposite sides. It then calls SplashPresenter.start, which reports through install, update and
 * start. start chooses the next screen from a START_MODE (main, login or welcome) or shows a
 * failure toast, and finishes the splash in every case.
 */
package com.sellarel.feifeinote.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.Toast;

import com.sellarel.feifeinote.R;
import com.sellarel.feifeinote.activity.base.BaseActivity;
import com.sellarel.feifeinote.bean.Constant;
import com.sellarel.feifeinote.presenter.SplashPresenter;
import com.sellarel.feifeinote.utils.ScreenUtils;
import com.sellarel.feifeinote.view.SplashView;

/**
 * 启动页Activity
 */
public class SplashActivity extends BaseActivity<SplashView, SplashPresenter> implements SplashView {
    private TextView mName1;
    private TextView mName2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initAnimation();
        // Called last, after the views exist and the animations have started, so presenter
        // callbacks act on a built screen.
        mPresenter.start();
    }

    @Override
    public SplashPresenter initPresenter() {
        return new SplashPresenter();
    }

    @Override
    public void initWindow() {

        // Lollipop and above colour the status bar directly; KitKat can only make it translucent,
        // and older versions keep the default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.blue));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

    }

    private void initAnimation() {
        int screenWidth = ScreenUtils.getScreenHeight(SplashActivity.this);
        // The offset is half the value ScreenUtils.getScreenHeight returns. For 1920 the first
        // name starts 960 px to the left and the second 960 px to the right, and both slide to
        // their place over 600 ms.
        TranslateAnimation translate1 = new TranslateAnimation(-screenWidth / 2, 0, 0, 0);
        translate1.setDuration(600);
        TranslateAnimation translate2 = new TranslateAnimation(screenWidth / 2, 0, 0, 0);
        translate2.setDuration(600);
        mName1.startAnimation(translate1);
        mName2.startAnimation(translate2);
    }

    private void initView() {
        setContentView(R.layout.activity_splash);
        mName1 = (TextView) findViewById(R.id.app_name1);
        mName2 = (TextView) findViewById(R.id.app_name2);
    }

    @Override
    public void install() {
        Toast.makeText(SplashActivity.this, "安装成功！", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void update() {
        Toast.makeText(SplashActivity.this, "版本升级成功！", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void start(Constant.START_MODE mode) {
        switch (mode) {
            case NORMAL:
                startActivity(new Intent(this, MainActivity.class));
                break;
            case LOGIN:
                startActivity(new Intent(this, LoginActivity.class));
                break;
            case WELCOME:
                startActivity(new Intent(this, WelcomeActivity.class));
                break;
            case FAIL:
                Toast.makeText(this, "抱歉，飞飞记事启动失败！", Toast.LENGTH_LONG).show();
                break;
        }
        // Runs for every mode, including FAIL, so the splash never stays on the back stack.
        finish();
    }
}
