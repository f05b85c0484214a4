/*
 * Drives the personal center screen. Each action runs its network call in an AsyncTask and reports
 * to the AccountView on the main thread. A refreshed like count and new head or background names
 * are written into the stored User through UserManager before the view is told. Every callback
 * checks for a null view because the screen may close while a task runs. Logout tells the server
 * in the background, then clears local state through Logout and signs off analytics whatever the
 * server answered.
 */
package com.sellarel.feifeinote.presenter.account;

import android.os.AsyncTask;

import com.sellarel.feifeinote.R;
import com.sellarel.feifeinote.bean.ResultCode;
import com.sellarel.feifeinote.bean.people.User;
import com.sellarel.feifeinote.dao.UserManager;
import com.sellarel.feifeinote.presenter.BasePresenter;
import com.sellarel.feifeinote.service.Account;
import com.sellarel.feifeinote.service.Logout;
import com.sellarel.feifeinote.utils.EncryptUtil;
import com.sellarel.feifeinote.utils.FileUtils;
import com.sellarel.feifeinote.utils.L;
import com.sellarel.feifeinote.utils.NetworkUtil;
import com.sellarel.feifeinote.utils.UserResourceManager;
import com.sellarel.feifeinote.view.AccountView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;

/**
 * 个人中心presenter
 */
public class AccountPresenter extends BasePresenter<AccountView> {

    /**
     * 获取最新的飞记被赞数
     */
    public void updateFlyingLike() {
        // Without network the refresh is skipped silently; nothing is reported to the view.
        if (NetworkUtil.isConnectingToInternet(getContext()))
            new FlyingLikeTask().execute();
    }

    /**
     * 退出当前账号
     */
    public void logout() {
        new LogoutTask().execute();
    }

    public void modifyHead(String imagePath) {
        // Offline fails at once with the no_internet text and starts no task.
        if (!NetworkUtil.isConnectingToInternet(getContext()))
            view.modifyHeadFail(getContext().getString(R.string.no_internet));
        else
            new ModifyImageTask(true).execute(imagePath);
    }

    public void modifyBackground(String imagePath) {
        if (!NetworkUtil.isConnectingToInternet(getContext()))
            view.modifyBackgroundFail(getContext().getString(R.string.no_internet));
        else
            new ModifyImageTask(false).execute(imagePath);
    }

    private class FlyingLikeTask extends AsyncTask<Void, Void, ResultCode> {
        @Override
        protected ResultCode doInBackground(Void... params) {
            return new Account().getFlyingLike();
        }

        @Override
        protected void onPostExecute(ResultCode resultCode) {
            if (resultCode.isSuccess()) {
                // On success the count arrives as a string in the result and is parsed to an int
                // here.
                int like = Integer.parseInt(resultCode.getString());
                User user = UserManager.getInstance().readUser();
                user.setLike(like);
                // Saved before the view check, so the new count is kept even when the screen has
                // closed.
                UserManager.getInstance().saveUser(user);
                if (view != null) // 界面已关闭
                    view.updateFlyingLike(like);
            } else {
                L.i("tag", resultCode.getDesc() + "(" + resultCode.getCode() + ")");
            }
        }
    }

    private class LogoutTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            User user = UserManager.getInstance().readUser();
            // The server's answer is not inspected; onPostExecute clears the local login either
            // way.
            new Account().logout(user.getUid(), user.getToken().getTokenStr());
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Local logout runs on the main thread, only after the server call has returned.
            new Logout().logout(getContext());
            MobclickAgent.onProfileSignOff();
            if (view != null)
                view.logout();
        }
    }

    /**
     * 上传头像或背景，成功后存入用户目录
     */
    private class ModifyImageTask extends AsyncTask<String, Void, ResultCode> {
        private boolean isHead;

        ModifyImageTask(boolean isHead) {
            this.isHead = isHead;
        }

        @Override
        protected ResultCode doInBackground(String... params) {
            User user = UserManager.getInstance().readUser();
            // 临时文件统一叫user.jpg，上传前改为唯一的名字，如：c62556720383196b65fb812de9d14c57-head.jpg
            File temp = new File(params[0]);
            // The MD5 of uid plus the current time gives 32 hex characters and then "-head.jpg" or
            // "-background.jpg"; the time keeps repeated uploads apart.
            File file = new File(temp.getParent(), EncryptUtil.stringMD5(user.getUid() + System.currentTimeMillis())
                    + (isHead ? "-head.jpg" : "-background.jpg"));
            temp.renameTo(file);
            Account account = new Account();
            // Upload uses the renamed file, so the server sees the unique name.
            ResultCode resultCode = isHead ? account.modifyHead(file) : account.modifyBackground(file);
            if (resultCode.isSuccess()) {
                // On success getString holds the name the server stored; the local copy goes to
                // the user path for that name.
                File target = new File(UserResourceManager.getHeadOrBackgroundPath(getContext(), resultCode.getString()));
                try {
                    FileUtils.copySingleFile(file, target.getParentFile(), target.getName());
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed local copy turns a successful upload into code 1, so onPostExecute
                    // does not record the new name.
                    resultCode = ResultCode.newInstance(1, "保存图片失败");
                }
            }
            // The renamed temp file is removed whatever the outcome; only the copy in the user
            // directory remains.
            file.delete();
            return resultCode;
        }

        @Override
        protected void onPostExecute(ResultCode resultCode) {
            if (resultCode.isSuccess()) {
                User user = UserManager.getInstance().readUser();
                if (isHead)
                    user.setHeadName(resultCode.getString());
                else
                    user.setBackgroundName(resultCode.getString());
                UserManager.getInstance().saveUser(user);
                if (view == null)
                    return;
                if (isHead)
                    view.modifyHeadSuccess();
                else
                    view.modifyBackgroundSuccess();
            } else {
                String msg = resultCode.getDesc() + "(" + resultCode.getCode() + ")";
                L.i("tag", msg);
                if (view == null)
                    return;
                if (isHead)
                    view.modifyHeadFail(msg);
                else
                    view.modifyBackgroundFail(msg);
            }
        }
    }
}
