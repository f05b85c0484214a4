/*
 * Keeps the selected skin name, persisted through SP, and turns it into a colour for title bars.
 * Activities join through register, which hooks application lifecycle callbacks once per
 * Application. Those callbacks paint each registered activity's rl_titlebar_layout on every start
 * and drop the activity on destroy. changeSkin saves the new name and repaints every activity
 * still listed. init must run before getColor, because the pink, black and blue cases read
 * resources through the context it stores.
 */
package com.sellarel.feifeinote.module.skin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.sellarel.feifeinote.R;
import com.sellarel.feifeinote.activity.base.BaseActivity;
import com.sellarel.feifeinote.utils.SP;

import java.util.ArrayList;
import java.util.List;

/**
 * 皮肤管理：当前皮肤的颜色，用于状态栏、标题栏等
 */
public class SkinManager {
    private static final String KEY_SKIN = "skin_name";
    private static final String DEFAULT_SKIN = "blue";
    private static SkinManager mInstance = new SkinManager();

    private Context context;
    private String skinName = DEFAULT_SKIN;
    private Application application;
    private final List<Activity> activities = new ArrayList<>();

    private SkinManager() {
    }

    public static SkinManager getInstance() {
        return mInstance;
    }

    public void init(Context context) {
        // Keeps the application context rather than the caller's, so the stored context outlives
        // any single activity.
        this.context = context.getApplicationContext();
        // Reads the saved name, and the skin stays blue when nothing is saved; SP.init must have
        // run before this.
        skinName = (String) SP.get(KEY_SKIN, DEFAULT_SKIN);
    }

    public String getSkinName() {
        return skinName;
    }

    /**
     * @return 当前皮肤的ARGB颜色
     */
    public int getColor() {
        // Any name not listed here, blue included, falls to the default and gives R.color.blue;
        // orange and green are fixed ARGB literals rather than resources.
        switch (skinName) {
            case "pink":
                return ContextCompat.getColor(context, R.color.bg_pink);
            case "black":
                return ContextCompat.getColor(context, R.color.black);
            case "orange":
                return 0xFFFF9800;
            case "green":
                return 0xFF4CAF50;
            default:
                return ContextCompat.getColor(context, R.color.blue);
        }
    }

    /**
     * 换肤并保存，已打开界面的标题栏随之变色（状态栏由BaseActivity.changeSkin处理）
     */
    public void changeSkin(String skinName) {
        this.skinName = skinName;
        SP.put(KEY_SKIN, skinName);
        // Repaints at once the title bars of all registered activities that are not yet destroyed,
        // whether they are started or not.
        for (Activity activity : activities) {
            paintTitleBar(activity);
        }
    }

    /**
     * 在onCreate中调用（setContentView之前），界面onStart时为标题栏rl_titlebar_layout着色
     */
    public void register(BaseActivity activity) {
        // Compares by reference, so the callbacks are registered once per Application instance
        // rather than once per activity.
        if (application != activity.getApplication()) {
            application = activity.getApplication();
            application.registerActivityLifecycleCallbacks(callbacks);
        }
        activities.add(activity);
    }

    private void paintTitleBar(Activity activity) {
        View titleBar = activity.findViewById(R.id.rl_titlebar_layout);
        // Activities without a view of that id are skipped without error.
        if (titleBar != null) {
            titleBar.setBackgroundColor(getColor());
        }
    }

    // 界面onStart时（内容已设置）为标题栏着色，销毁时移除
    private final Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityStarted(Activity activity) {
            // The contains check limits painting to registered activities, since these callbacks
            // see every activity of the application.
            if (activities.contains(activity)) {
                paintTitleBar(activity);
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Removing here keeps destroyed activities out of changeSkin's loop; for activities
            // that never registered, the remove does nothing.
            activities.remove(activity);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    };
}
