/*
 * Shows the about screen: a title bar with a back action, two name labels that slide in from
 * opposite sides, an animated logo and arrow, and two list rows. The activity binds to
 * VersionUpdateService in onCreate and keeps the binder handed back on connection, so the
 * check-update row can call update() on it. The binding is released in onDestroy. The contact row
 * copies a fixed number to the clipboard and then shows a confirmation dialog.
 */
package com.sellarel.feifeinote.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.feifeinote.R;
import com.sellarel.feifeinote.activity.base.BaseActivity;
import com.sellarel.feifeinote.customview.Listbox;
import com.sellarel.feifeinote.module.update.VersionUpdateService;
import com.sellarel.feifeinote.presenter.EmptyPresenter;
import com.sellarel.feifeinote.utils.SP;
import com.sellarel.feifeinote.utils.T;
import com.sellarel.feifeinote.view.EmptyView;
import com.zhl.cbdialog.CBDialogBuilder;

public class AboutActivity extends BaseActivity<EmptyView, EmptyPresenter> implements View.OnClickListener {

    private TextView mName1, mName2;
    private ImageView mArrow, mLogo;
    /**
     * Stays null until onServiceConnected runs, so any click that arrives before the connection
     * completes has to handle the null case.
     */
    private VersionUpdateService.MyBinder myBinder;
    private ServiceConnection updateServiceConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            myBinder = (VersionUpdateService.MyBinder) iBinder;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BIND_AUTO_CREATE starts the service if it is not running. This call is paired with the
        // unbindService in onDestroy.
        bindService(new Intent(this, VersionUpdateService.class), updateServiceConn, BIND_AUTO_CREATE);
        // Must run before initAnimation, because the animations start on views that initView looks
        // up.
        initView();
        initAnimation();
    }

    private void initView() {
        setContentView(R.layout.about_layout);
        // 上方标题栏
        TextView titlebarLeft = (TextView) findViewById(R.id.tv_titlebar_left);
        TextView titlebarRight = (TextView) findViewById(R.id.tv_titlebar_right);
        TextView titlebarTitle = (TextView) findViewById(R.id.tv_titlebar_title);
        titlebarLeft.setText(R.string.titlebar_back);
        titlebarLeft.setTypeface(mTypeface);
        titlebarLeft.setOnClickListener(this);
        titlebarRight.setVisibility(View.INVISIBLE);
        titlebarTitle.setText(R.string.activity_about);
        // 对应控件
        mName1 = (TextView) findViewById(R.id.about_name1);
        mName2 = (TextView) findViewById(R.id.about_name2);
        mLogo = (ImageView) findViewById(R.id.about_icon);
        mArrow = (ImageView) findViewById(R.id.arrow);
        Listbox checkUpdateItem = (Listbox) findViewById(R.id.ll_check_update);
        Listbox contactItem = (Listbox) findViewById(R.id.ll_contact);
        checkUpdateItem.setOnClickListener(this);
        contactItem.setOnClickListener(this);
    }

    private void initAnimation() {
        // The width is read from stored preferences with a default of 0. If no width was saved,
        // both slide distances below become 0 and the labels do not move.
        int mScreenWidth = (int) SP.get("screen_width", 0);
        // Starts half a screen to the left and slides back to its laid-out place in 2000 ms. For
        // example, a width of 1080 gives a start offset of -540 px.
        TranslateAnimation translate1 = new TranslateAnimation(-mScreenWidth / 2, 0, 0, 0);
        translate1.setDuration(2000);
        mName1.startAnimation(translate1);

        TranslateAnimation translate2 = new TranslateAnimation(mScreenWidth / 2, 0, 0, 0);
        translate2.setDuration(2000);
        mName2.startAnimation(translate2);
        Animation rotate = AnimationUtils.loadAnimation(this, R.anim.about_icon);
        mLogo.startAnimation(rotate);
        Animation arrow = AnimationUtils.loadAnimation(this, R.anim.about_arrow);
        mArrow.startAnimation(arrow);
    }

    // 点击事件通用
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_titlebar_left:
                finish();
                break;
            case R.id.ll_check_update:
                // The binder is only set once the bind from onCreate has connected, so a tap
                // before that shows a toast instead of starting an update.
                if (myBinder == null) {
                    T.showL(this, "版本更新服务启动失败");
                } else {
                    myBinder.update();
                }
                break;
            case R.id.ll_contact:
                ClipboardManager clm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // The clip label and the number are fixed strings. The dialog below only tells the
                // user that the number is now on the clipboard.
                ClipData clipData = ClipData.newPlainText("qq.qun", "123456789");
                clm.setPrimaryClip(clipData);
                new CBDialogBuilder(this)
                        .showIcon(false)
                        .setTitle("我们交个朋友吧！")
                        .setMessage("QQ群号已复制到剪切板，赶快打开QQ加入我们吧！")
                        .setConfirmButtonText("去加群")
                        .setTouchOutSideCancelable(false)
                        .create().show();
                break;
            default:
                break;
        }
    }

    @Override
    public EmptyPresenter initPresenter() {
        return new EmptyPresenter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the connection made in onCreate.
        unbindService(updateServiceConn);
    }
}
