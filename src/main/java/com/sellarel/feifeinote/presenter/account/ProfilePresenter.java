/*
 * Updates the user profile. modifyProfile validates input on the calling thread and reports
 * failures to the view. ModifyProfileTask then sends the change through Account. Only when the
 * server reports success does it write the same values into the locally stored user.
 */
package com.sellarel.feifeinote.presenter.account;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.sellarel.feifeinote.R;
import com.sellarel.feifeinote.bean.ResultCode;
import com.sellarel.feifeinote.bean.people.Sex;
import com.sellarel.feifeinote.bean.people.User;
import com.sellarel.feifeinote.dao.UserManager;
import com.sellarel.feifeinote.presenter.BasePresenter;
import com.sellarel.feifeinote.service.Account;
import com.sellarel.feifeinote.utils.L;
import com.sellarel.feifeinote.utils.NetworkUtil;
import com.sellarel.feifeinote.view.account.ProfileView;

/**
 * 修改资料presenter
 */
public class ProfilePresenter extends BasePresenter<ProfileView> {

    public void modifyProfile(Context context, String nickname, String ageText, Sex sex, String sign) {
        // Checks run in the order network, nickname, age; the first failure returns with its
        // message.
        if (!NetworkUtil.isConnectingToInternet(context)) {
            view.updateFail(context.getString(R.string.no_internet));
            return;
        }
        if (TextUtils.isEmpty(nickname)) {
            view.updateFail("请输入昵称");
            return;
        }
        int age;
        try {
            // Whitespace is trimmed first, so " 25 " gives 25. Empty text or "25a" throws
            // NumberFormatException and is reported, while a negative number such as -3 passes.
            age = Integer.parseInt(ageText.trim());
        } catch (NumberFormatException e) {
            view.updateFail("年龄请输入数字");
            return;
        }
        // The validated values are copied into the task, so onPostExecute saves exactly what was
        // sent.
        new ModifyProfileTask(nickname, age, sex, sign).execute();
    }

    private class ModifyProfileTask extends AsyncTask<Void, Void, ResultCode> {
        private String nickname;
        private int age;
        private Sex sex;
        private String sign;

        ModifyProfileTask(String nickname, int age, Sex sex, String sign) {
            this.nickname = nickname;
            this.age = age;
            this.sex = sex;
            this.sign = sign;
        }

        @Override
        protected ResultCode doInBackground(Void... params) {
            return new Account().modifyProfile(nickname, age, sex.toString(), sign);
        }

        @Override
        protected void onPostExecute(ResultCode resultCode) {
            if (resultCode.isSuccess()) {
                // Read-modify-write of the stored user, so fields other than these four, such as
                // the privacy password, stay unchanged.
                User user = UserManager.getInstance().readUser();
                user.setNickName(nickname);
                user.setAge(age);
                user.setSex(sex);
                user.setSign(sign);
                UserManager.getInstance().saveUser(user);
                view.updateSuccess();
            } else {
                // On failure the local user is left as it was.
                L.i("tag", resultCode.getDesc() + "(" + resultCode.getCode() + ")");
                view.updateFail(resultCode.getDesc() + "(" + resultCode.getCode() + ")");
            }
        }
    }
}
