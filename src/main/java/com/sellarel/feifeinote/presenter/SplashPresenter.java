/*
 * Runs the startup checks behind the splash screen on a background thread and hands the view a
 * start mode. First, stored options are created or upgraded and the external folders are made; if
 * either step fails, the mode is FAIL. Next, the update service is started. The first-run flag,
 * the saved login and a token refresh then choose between WELCOME, LOGIN and NORMAL. The task
 * waits so the splash lasts at least SHOW_TIME_MIN milliseconds, then reports the mode on the main
 * thread.
 */
package com.sellarel.feifeinote.presenter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;

import com.sellarel.feifeinote.bean.BreathBean;
import com.sellarel.feifeinote.bean.Constant;
import com.sellarel.feifeinote.bean.ResultCode;
import com.sellarel.feifeinote.bean.people.User;
import com.sellarel.feifeinote.dao.UserManager;
import com.sellarel.feifeinote.dao.WelcomeNoteManager;
import com.sellarel.feifeinote.module.sync.SyncService;
import com.sellarel.feifeinote.module.update.VersionUpdateService;
import com.sellarel.feifeinote.service.Breath;
import com.sellarel.feifeinote.utils.L;
import com.sellarel.feifeinote.utils.NetworkUtil;
import com.sellarel.feifeinote.utils.SP;
import com.sellarel.feifeinote.utils.ScreenUtils;
import com.sellarel.feifeinote.view.SplashView;

import java.io.File;

public class SplashPresenter extends BasePresenter<SplashView> {
    /**
     * Minimum splash time in milliseconds; a startup that takes 300 ms sleeps 500 ms more.
     */
    private static final int SHOW_TIME_MIN = 800;

    private Constant.START_MODE doSomeThing () {
        Constant.START_MODE r;

        // 初始化选项
        if (!initOption()) {
            r = Constant.START_MODE.FAIL;
        }
        // 初始化目录（外存）是否可用
        else if (!initDirectory()) {
            r = Constant.START_MODE.FAIL;
        }
        // 检查并更新
        else {
            // The update service starts on every run that passes the option and folder steps,
            // before any login check.
            Intent updateService = new Intent(getContext(), VersionUpdateService.class);
            updateService.putExtra("auto_update", true);
            getContext().startService(updateService);
            // 第一次启动，添加欢迎笔记
            if ((boolean) SP.get("is_welcome", true)) {
                new WelcomeNoteManager(getContext()).addWelcomeNote(getContext());
                r = Constant.START_MODE.WELCOME;
            }
            // 检查登录有效性
            else if (!checkUserStatus()) {
                r = Constant.START_MODE.LOGIN;
            }
            // 更新token
            else if (!updateUserToken()) {
                r = Constant.START_MODE.LOGIN;
            } else {
                // Sync starts only when the login check and the token step both pass.
                getContext().startService(new Intent(getContext(), SyncService.class));
                r = Constant.START_MODE.NORMAL;
            }
        }
        return r;
    }

    // 检查用户登录状态
    private boolean checkUserStatus () {
        boolean r = false;
        User user = UserManager.getInstance().readUser();
        // Only a status of 1 can pass; with that status, an expired token is cleared and saved,
        // and the check fails.
        if (user.getStatus() == 1) {
            // token过期
            if (user.getToken().expired()) {
                user.clearToken();
                UserManager.getInstance().saveUser(user);
            } else
                r = true;
        }
        return r;
    }

    // 更新用户token
    private boolean updateUserToken () {
        boolean r;
        // Without a connection, the saved token is kept and the step passes.
        if (!NetworkUtil.isConnectingToInternet(getContext())) {
            r = true;
        } else {
            User user = UserManager.getInstance().readUser();
            // The request carries the last seen notice id, which defaults to "0".
            ResultCode resultCode = new Breath().breath((String) SP.get("notice_id", "0"));
            if (resultCode.isSuccess()) {
                BreathBean breathBean = (BreathBean) resultCode.getObject();
                user.setToken(breathBean.getToken());
                UserManager.getInstance().saveUser(user);
                SP.put("notice_num", breathBean.getNoticeNum());
                r = true;
            } else if (resultCode.getCode() == 210) {
                r = true;
                L.i("tag", resultCode.getDesc() + "(" + resultCode.getCode() + ")");
            } else {
                L.i("tag", resultCode.getDesc() + "(" + resultCode.getCode() + ")");
                user.clearToken();
                UserManager.getInstance().saveUser(user);
                r = false;
            }
        }
        return r;
    }

    private void breath () {

    }

    private boolean initDirectory () {
        boolean r = false;

        String status = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(status)) {
            File file = getContext().getExternalFilesDir("user");
            // A folder passes if getExternalFilesDir returned null, if it already exists, or if
            // mkdir creates it; the first folder that fails stops the chain and leaves the result
            // false.
            if (file == null || file.exists() || file.mkdir()) {
                file = getContext().getExternalFilesDir("flying");
                if (file == null || file.exists() || file.mkdir()) {
                    file = getContext().getExternalFilesDir("user_note");
                    if (file == null || file.exists() || file.mkdir()) {
                        file = getContext().getExternalFilesDir("user_note_cache");
                        if (file == null || file.exists() || file.mkdir()) {
                            file = getContext().getExternalFilesDir("user_flying");
                            if (file == null || file.exists() || file.mkdir()) {
                                r = true;
                            }
                        }
                    }
                }
            }
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(status)) {
            L.e("tag", "内存卡不能写");
        } else {
            L.e("tag", "不存在内存卡");
        }

        return r;
    }

    // 初始化选项
    private boolean initOption () {
        boolean r;
        // The stored version number picks the path: 5 is current and passes; 0 (never set) and 2
        // to 4 reset every option and store 5; any other value fails startup.
        int versionNumber = (int) SP.get("version_number", 0);
        SharedPreferences.Editor editor = SP.getEdit();
        switch (versionNumber) {
            case 5:
                r = true;
                break;
            case 0:
            case 4:
            case 3:
            case 2:
                // 是否第一次启动
                editor.putBoolean("is_welcome", true);
                // 是否有桌面部件
                editor.putBoolean("has_widget", false);
                // 桌面部件的笔记ID
                editor.putInt("widget_note_id", 0);
                // 主页引导
                editor.putBoolean("guide_main", true);
                // 创建笔记引导
                editor.putBoolean("guide_createnote", true);
                // 飞飞引导
                editor.putBoolean("guide_flying", true);
                // 上次飞飞截取的内容
                editor.putString("last_cut_content", "");
                // 上次确认过的公告
                editor.putString("notice_id", "0");
                // 公告数量
                editor.putInt("notice_num", 0);
                // 屏幕高度
                editor.putInt("screen_width", ScreenUtils.getScreenHeight(getContext()));
                // 屏幕宽度
                editor.putInt("screen_height", ScreenUtils.getScreenWidth(getContext()));
                // 上次判断更新的时间戳
                editor.putLong("version_update_time", 0);
                // 版本序号
                editor.putInt("version_number", 5);
                // All defaults are written together, including is_welcome set to true, so an
                // upgrade from an older version shows the welcome note again.
                SP.saveEdit(editor);
                r = true;
                break;
            default:
                r = false;
        }
        return r;
    }

    public void start () {
        new MyAsyncTask().execute();
    }

    private class MyAsyncTask extends AsyncTask<Void, Void, Constant.START_MODE> {
        @Override
        protected Constant.START_MODE doInBackground ( Void... params ) {
            long time = System.currentTimeMillis();
            Constant.START_MODE result = doSomeThing();
            long timeUse = System.currentTimeMillis() - time;
            // Only a faster run sleeps; if the sleep is interrupted, this is logged and the result
            // is returned early.
            if (timeUse < SHOW_TIME_MIN) {
                try {
                    Thread.sleep(SHOW_TIME_MIN - timeUse);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute ( Constant.START_MODE result ) {
            // Runs on the main thread, so the view can move to the next screen from here.
            view.start(result);
        }
    }
}
