/*
 * Base class that creates and attaches each activity's presenter, loads a shared font, registers
 * with SkinManager and colors the status bar. onCreate adds the activity to a static list and
 * onDestroy removes it, so changeSkin, finishAll and getLatestActivity act only on activities
 * created and not yet destroyed, most recent last. Subclasses must implement initPresenter and
 * call super.onCreate before using mPresenter.
 */
package com.sellarel.feifeinote.activity.base;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.sellarel.feifeinote.module.skin.SkinManager;
import com.sellarel.feifeinote.presenter.BasePresenter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity<V, P extends BasePresenter<V>> extends AppCompatActivity {

    /**
     * Kept in creation order, which is what getLatestActivity relies on.
     */
    private static final List<BaseActivity> activities = new ArrayList<>();

    /**
     * Static so the font file is read once and shared by all activities.
     */
    protected static Typeface mTypeface;

    protected P mPresenter;

    public abstract P initPresenter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = initPresenter();
        // The presenter is created and attached before subclass onCreate code runs, so subclasses
        // can use it right away.
        mPresenter.attach(this);
        activities.add(this);
        initSkin();
        initWindow();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause so MobclickAgent can time each visible session.
        MobclickAgent.onResume(getApplicationContext());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(getApplicationContext());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresenter.detach();
        activities.remove(this);
    }

    private void initSkin() {
        if(mTypeface==null) {
            mTypeface = Typeface.createFromAsset(getAssets(), "iconfont/iconfont.ttf");
        }
        SkinManager.getInstance().register(this);
    }

    /**
     *  初始化窗口，设置statusBar
     */
    @SuppressWarnings("ConstantConditions")
    public void initWindow() {
        // On Lollipop and later the status bar takes the skin color, on KitKat it is only made
        // translucent, and older versions are left as they are.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(SkinManager.getInstance().getColor());
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Recolors the status bar of each live activity; their content views are not touched here.
     */
    public static void changeSkin() {
        for (BaseActivity activity : activities) {
            activity.initWindow();
        }
    }

    /**
     * finish() only schedules destruction, so the list entry is removed later in onDestroy, not
     * during this loop.
     */
    public static void finishAll() {
        for (BaseActivity activity : activities) {
            activity.finish();
        }
    }

    public static BaseActivity getLatestActivity() {
        // Returns the most recently created live activity, or null when none is alive; order is by
        // creation, not by which screen is in front.
        return activities.isEmpty() ? null : activities.get(activities.size()-1);
    }
}
