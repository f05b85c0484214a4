/*
 * Handles account registration. register checks connectivity and the required fields on the
 * calling thread and reports any problem to the view; otherwise it runs the server call in a
 * background task. On the main thread, that task's result either stores the new user and reports
 * success, or reports the server's description and code. changeHead builds the default avatar
 * asset address from the chosen sex.
 */
package com.sellarel.feifeinote.presenter;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.sellarel.feifeinote.R;
import com.sellarel.feifeinote.bean.ResultCode;
import com.sellarel.feifeinote.bean.people.Sex;
import com.sellarel.feifeinote.bean.people.User;
import com.sellarel.feifeinote.dao.UserManager;
import com.sellarel.feifeinote.service.Logout;
import com.sellarel.feifeinote.service.UserLogin;
import com.sellarel.feifeinote.utils.L;
import com.sellarel.feifeinote.utils.NetworkUtil;
import com.sellarel.feifeinote.view.RegisterView;

public class RegisterPresenter extends BasePresenter<RegisterView> {

    public void register ( String email, String password, String nickname, Sex sex ) {
        if (!NetworkUtil.isConnectingToInternet(getContext()))
            view.registerFail(getContext().getString(R.string.no_internet));
        else {
            // A null result means all three fields are filled; any other value is the message to
            // show.
            String result = checkAccount(email, password, nickname);
            if (result != null)
                view.registerFail(result);
            else
                new MySyncTask().execute(email, password, nickname, sex.toString());
        }
    }

    public Uri changeHead ( Sex sex ) {
        return Uri.parse("asset://com.sellarel.feifeinote/head/default_" + sex.getId() + ".jpg");
    }

    /**
     * Checks email, then nickname, then password, and returns the prompt for the first empty one;
     * no format check is done.
     */
    private String checkAccount ( String email, String password, String nickname ) {
        if (TextUtils.isEmpty(email))
            return "请输入邮箱";
        else if (TextUtils.isEmpty(nickname))
            return "请输入昵称";
        else if (TextUtils.isEmpty(password))
            return "请输入密码";
        else
            return null;
    }

    private class MySyncTask extends AsyncTask<String, Void, ResultCode> {
        @Override
        protected ResultCode doInBackground ( String... params ) {
            UserLogin ul = new UserLogin();
            return ul.register(params[0], params[1], params[2], params[3]);
        }

        @Override
        protected void onPostExecute ( ResultCode resultCode ) {
            // A User result means the register succeeded; any other result code is treated as a
            // failure.
            if (resultCode instanceof User) {
                User user = UserManager.getInstance().readUser();
                // A stored user who is not in the LOGIN state is logged out before the new user
                // replaces it.
                if (user.getStatus() != User.LOGIN) {
                    Logout logout = new Logout();
                    logout.logout(getContext());
                }
                UserManager.getInstance().saveUser((User) resultCode);
                view.registerSuccess();
            } else {
                L.i("tag", resultCode.getDesc() + "(" + resultCode.getCode() + ")");
                view.registerFail(resultCode.getDesc() + "(" + resultCode.getCode() + ")");
            }
        }
    }

}
