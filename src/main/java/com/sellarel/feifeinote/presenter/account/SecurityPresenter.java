/*
 * Runs the privacy-password and account-password operations. Each public method either answers a
 * listener at once or starts an AsyncTask that calls Account off the main thread. onPostExecute
 * reports status and message to the matching listener, and for privacy changes it mirrors the
 * result into the stored user only on server success. The view type is EmptyView, so results go
 * through the two listeners, which must be set before their operations run.
 */
package com.sellarel.feifeinote.presenter.account;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.sellarel.feifeinote.R;
import com.sellarel.feifeinote.bean.ResultCode;
import com.sellarel.feifeinote.bean.people.User;
import com.sellarel.feifeinote.dao.UserManager;
import com.sellarel.feifeinote.presenter.BasePresenter;
import com.sellarel.feifeinote.service.Account;
import com.sellarel.feifeinote.utils.L;
import com.sellarel.feifeinote.utils.NetworkUtil;
import com.sellarel.feifeinote.view.EmptyView;
import com.sellarel.feifeinote.view.account.IModifyPassword;
import com.sellarel.feifeinote.view.account.IprivacyOp;

/**
 * 账户安全presenter：隐私密码与账号密码
 */
public class SecurityPresenter extends BasePresenter<EmptyView> {
    /**
     * Receives the setPrivacy, cancelPrivacy and resetPrivacy results, from the three privacy
     * tasks and from cancelPrivacy's local check.
     */
    private IprivacyOp privacyOpListener;
    private IModifyPassword modifyPasswordListener;

    public void setPrivacyOpListener(IprivacyOp listener) {
        privacyOpListener = listener;
    }

    public void setModifyPasswordListener(IModifyPassword listener) {
        modifyPasswordListener = listener;
    }

    public boolean isPrivacy() {
        // Reads the stored user on each call, so it reflects the latest savePrivacyPassword.
        return UserManager.getInstance().readUser().isPrivacy();
    }

    /**
     * 创建隐私密码，存到服务器和本地
     */
    public void setPrivacy(String code) {
        // Goes straight to the task; the server call gets an empty string as the old value and the
        // code as the new value.
        new SetPrivacyTask().execute(code);
    }

    /**
     * 删除隐私密码，需验证旧密码
     */
    public void cancelPrivacy(String code) {
        // Compares the code with the locally stored privacy password before any server call, so a
        // mismatch fails at once without using the network.
        if (code.equals(UserManager.getInstance().readUser().getPrivacyPassword())) {
            new CancelPrivacyTask().execute();
        } else {
            privacyOpListener.cancelPrivacy(false, "隐私密码错误");
        }
    }

    /**
     * 验证账号密码后清除隐私密码
     */
    public void resetPrivacyPassword(Context context, String accountPassword) {
        // Checks the network first, then an empty password; only after both pass is the server
        // asked.
        if (!NetworkUtil.isConnectingToInternet(context))
            privacyOpListener.resetPrivacy(false, context.getString(R.string.no_internet));
        else if (TextUtils.isEmpty(accountPassword))
            privacyOpListener.resetPrivacy(false, "请输入账号密码");
        else
            new ResetPrivacyTask().execute(accountPassword);
    }

    /**
     * 修改账号密码
     */
    public void modifyPassword(Context context, String oldPassword, String newPassword, String confirmPassword) {
        // Checks run top to bottom and stop at the first failure: network, old, new, then
        // confirmation. For example, new abc with confirm abd fails on the mismatch. A null
        // confirm also counts as a mismatch, since newPassword is non-empty by then.
        if (!NetworkUtil.isConnectingToInternet(context))
            modifyPasswordListener.modifyFail(context.getString(R.string.no_internet));
        else if (TextUtils.isEmpty(oldPassword))
            modifyPasswordListener.modifyFail("请输入原密码");
        else if (TextUtils.isEmpty(newPassword))
            modifyPasswordListener.modifyFail("请输入新密码");
        else if (!newPassword.equals(confirmPassword))
            modifyPasswordListener.modifyFail("两次输入的新密码不一致");
        else
            new ModifyPasswordTask().execute(oldPassword, newPassword);
    }

    private void savePrivacyPassword(String code) {
        // Read-modify-write of the stored user; cancel and reset both store an empty code here.
        User user = UserManager.getInstance().readUser();
        user.setPrivacyPassword(code);
        UserManager.getInstance().saveUser(user);
    }

    private class SetPrivacyTask extends AsyncTask<String, Void, ResultCode> {
        private String code;

        @Override
        protected ResultCode doInBackground(String... params) {
            // Kept in a field so that onPostExecute, on the main thread, can save the code that
            // was sent.
            code = params[0];
            return new Account().modifyPrivacyPassword("", code);
        }

        @Override
        protected void onPostExecute(ResultCode resultCode) {
            if (resultCode.isSuccess()) {
                savePrivacyPassword(code);
                privacyOpListener.setPrivacy(true, "成功创建隐私密码");
            } else {
                L.i("tag", resultCode.getDesc() + "(" + resultCode.getCode() + ")");
                privacyOpListener.setPrivacy(false, resultCode.getDesc() + "(" + resultCode.getCode() + ")");
            }
        }
    }

    private class CancelPrivacyTask extends AsyncTask<String, Void, ResultCode> {
        @Override
        protected ResultCode doInBackground(String... params) {
            // Takes no params and sends both values empty; the old password was already checked
            // locally by cancelPrivacy.
            return new Account().modifyPrivacyPassword("", "");
        }

        @Override
        protected void onPostExecute(ResultCode resultCode) {
            if (resultCode.isSuccess()) {
                savePrivacyPassword("");
                privacyOpListener.cancelPrivacy(true, "成功删除隐私密码");
            } else {
                L.i("tag", resultCode.getDesc() + "(" + resultCode.getCode() + ")");
                privacyOpListener.cancelPrivacy(false, resultCode.getDesc() + "(" + resultCode.getCode() + ")");
            }
        }
    }

    private class ResetPrivacyTask extends AsyncTask<String, Void, ResultCode> {
        @Override
        protected ResultCode doInBackground(String... params) {
            // The account password goes in the old-value slot, with an empty new value.
            return new Account().modifyPrivacyPassword(params[0], "");
        }

        @Override
        protected void onPostExecute(ResultCode resultCode) {
            if (resultCode.isSuccess()) {
                savePrivacyPassword("");
                privacyOpListener.resetPrivacy(true, "重置成功");
            } else {
                L.i("tag", resultCode.getDesc() + "(" + resultCode.getCode() + ")");
                privacyOpListener.resetPrivacy(false, resultCode.getDesc() + "(" + resultCode.getCode() + ")");
            }
        }
    }

    private class ModifyPasswordTask extends AsyncTask<String, Void, ResultCode> {
        @Override
        protected ResultCode doInBackground(String... params) {
            return new Account().modifyPassword(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(ResultCode resultCode) {
            if (resultCode.isSuccess()) {
                // Account-password changes touch no local data; only the listener is told.
                modifyPasswordListener.modifySuccess();
            } else {
                L.i("tag", resultCode.getDesc() + "(" + resultCode.getCode() + ")");
                modifyPasswordListener.modifyFail(resultCode.getDesc() + "(" + resultCode.getCode() + ")");
            }
        }
    }
}
