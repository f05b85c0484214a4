/*
 * Runs password recovery in two steps: send a security code to an email, then set a new password
 * using that code. Each step checks connectivity, then validates its input locally and puts the
 * first problem into the fail callback. Only valid input starts a background task. That task calls
 * the Forget service, logs failures, and reports "desc(code)" or success to the view on the UI
 * thread.
 */
package com.sellarel.feifeinote.presenter;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.sellarel.feifeinote.R;
import com.sellarel.feifeinote.bean.ResultCode;
import com.sellarel.feifeinote.service.Forget;
import com.sellarel.feifeinote.utils.L;
import com.sellarel.feifeinote.utils.NetworkUtil;
import com.sellarel.feifeinote.view.ForgetView;

/**
 * Description：忘记密码presenter
 */
public class ForgetPresenter extends BasePresenter<ForgetView>
{
    public ForgetPresenter()
    {
    }

    /**
     * 发送验证码
     * @param account 传入邮箱
     */
    public void sendSecurityCode(String account)
    {
        if(!NetworkUtil.isConnectingToInternet(getContext()))
        {
            view.sendSecurityCodeFail(getContext().getString(R.string.no_internet));
            return;
        }

        // A non-null message means the input is invalid. The same check runs again to get the
        // message for the view.
        if(checkAccount(account)!=null)
        {
            view.sendSecurityCodeFail(checkAccount(account));
        }
        else
        {
            new MyAsyncTaskCode().execute(account);
        }
    }

    /**
     * 设置新密码
     * @param securityCode 传入验证码
     * @param account 传入邮箱
     * @param password 传入新密码
     */
    public void setNewPassword(String securityCode,String account,String password)
    {
        if(!NetworkUtil.isConnectingToInternet(getContext()))
        {
            view.setNewPasswordFail(getContext().getString(R.string.no_internet));
            return;
        }

        // Only the code and the password are checked here. The account is passed through as given.
        if(checkAccount(securityCode,password)!=null)
        {
            view.setNewPasswordFail(checkAccount(securityCode,password));
        }
        else
        {
            // The order of the parameters must match the resetPassword arguments read at
            // params[0..2].
            new MyAsyncTaskPWD().execute(securityCode,account,password);
        }
    }

    //检测用户名合法性
    private String checkAccount(String account)
    {
        String result = null;

        // TextUtils.isEmpty is true for both null and "".
        if(TextUtils.isEmpty(account)) result="请输入邮箱";

        return result;
    }
    //检测用户名密码合法性
    private String checkAccount(String securityCode,String password)
    {
        String result = null;

        // The first missing field wins: with both empty, the message asks for the security code.
        if(TextUtils.isEmpty(securityCode))
        {
            result="请输入验证码";
        }
        else
        {
            if(TextUtils.isEmpty(password))
                result="请输入新密码";
        }

        return result;
    }

    //修改账号密码
    private class MyAsyncTaskPWD extends AsyncTask<String,Void,ResultCode>
    {
        @Override
        protected ResultCode doInBackground(String... params)
        {
            // params are securityCode, account and password, in the order given to execute.
            return new Forget().resetPassword(params[0],params[1],params[2]);
        }

        @Override
        protected void onPostExecute(ResultCode resultCode)
        {
            if (resultCode.isSuccess())
            {
                view.setNewPasswordSuccess();
            }
            else
            {
                L.i("tag",resultCode.getDesc()+"("+resultCode.getCode()+")");
                view.setNewPasswordFail(resultCode.getDesc()+"("+resultCode.getCode()+")");
            }
        }
    }

    //发送验证码
    private class MyAsyncTaskCode extends AsyncTask<String,Void,ResultCode>
    {
        @Override
        protected ResultCode doInBackground(String... params)
        {
            return new Forget().send(params[0]);
        }

        @Override
        protected void onPostExecute(ResultCode resultCode)
        {
            // The view gets only a success signal. Any detail in the result is dropped.
            if (resultCode.isSuccess())
            {
                view.sendSecurityCodeSuccess();
            }
            else
            {
                L.i("tag", resultCode.getDesc() + "(" + resultCode.getCode() + ")");
                view.sendSecurityCodeFail(resultCode.getDesc()+"("+resultCode.getCode()+")");
            }
        }
    }
}
