/*
 * Logs a user in and then restores their cloud data onto the device. After local input checks and
 * a connectivity check, one background task calls the login service. On success it stores the user
 * and signs in analytics. Unless the previous local status was VERIFY, it then downloads the head
 * and background images and the synced notes and flyings, plus every resource file, and saves them
 * locally. String progress codes carry each stage to the view on the UI thread, so login success
 * and sync progress arrive separately.
 */
package com.sellarel.feifeinote.presenter;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.sellarel.feifeinote.R;
import com.sellarel.feifeinote.bean.ResultCode;
import com.sellarel.feifeinote.bean.flying.Flying;
import com.sellarel.feifeinote.bean.note.NoteForDownload;
import com.sellarel.feifeinote.bean.note.NoteForServer;
import com.sellarel.feifeinote.bean.people.User;
import com.sellarel.feifeinote.dao.FlyingsManager;
import com.sellarel.feifeinote.dao.NotesManager;
import com.sellarel.feifeinote.dao.UserManager;
import com.sellarel.feifeinote.module.sync.Sync;
import com.sellarel.feifeinote.service.UserLogin;
import com.sellarel.feifeinote.utils.L;
import com.sellarel.feifeinote.utils.NetworkUtil;
import com.sellarel.feifeinote.utils.ParseRes;
import com.sellarel.feifeinote.view.LoginView;
import com.umeng.analytics.MobclickAgent;

/**
 * Description：登录界面Presenter
 */
public class LoginPresenter extends BasePresenter<LoginView>
{
    public LoginPresenter()
    {
    }

    /**
     * 用户登录
     * @param account 传入邮箱
     * @param password 传入密码
     */
    public void login(String account,String password)
    {
        if(!NetworkUtil.isConnectingToInternet(getContext()))
        {
            view.loginFail(getContext().getString(R.string.no_internet));
            return;
        }

        // A non-null message means validation failed. checkAccount runs again to get the text for
        // the view.
        if(checkAccount(account, password) != null)// 验证用户名和密码的合法性,失败
        {
            view.loginFail(checkAccount(account, password));
        }
        else
        {
            new MyAsyncTask().execute(account, password);
        }
    }

    //检测用户名密码合法性
    private String checkAccount(String account,String password)
    {
        String result = null;

        //筛选出错的账号和密码
        if(TextUtils.isEmpty(account))
        {
            result="请输入邮箱";
        }
        else if(TextUtils.isEmpty(password))
        {
            result="请输入密码";
        }

        return result;
    }

    //登录
    class MyAsyncTask extends AsyncTask<String,String,Void>
    {
        @Override
        protected Void doInBackground(String... params)
        {
            // This instance is used only for downloadHead. The login call uses a separate
            // instance.
            UserLogin ul=new UserLogin();

            ResultCode result = new UserLogin().login(params[0], params[1]);

            // The login service returns a User on success. Any other ResultCode carries the
            // failure's desc and code.
            if(result instanceof User)
            {
                // Must be read before saveUser replaces the stored user, or the previous status
                // would be lost.
                int oldStatus=UserManager.getInstance().readUser().getStatus();//保存上一次的登录状态

                User user=(User) result;
                UserManager.getInstance().saveUser(user);//先前的user必须被删除,保存的时候自动调用删除方法
                // Records the sign-in with the Umeng analytics SDK under the user's uid.
                MobclickAgent.onProfileSignIn(user.getUid());

                //上一次登录的状态为3时不下载同步数据
                if(oldStatus == User.VERIFY)
                {
                    // Code "2" tells the view the login succeeded but that no sync will follow.
                    publishProgress("2");
                }
                else
                {
                    //下载封面
                    ul.downloadHead(getContext(),user.getHeadName(),user.getBackgroundName());
                    L.d(user.getHeadName()+" a "+user.getBackgroundName());
                    // Code "1" is sent before the sync starts, so the view learns of the login
                    // first and then receives sync progress.
                    publishProgress("1");
                    Sync sync = new Sync();
                    // The token comes from the logged-in user before result is overwritten with
                    // the sync download result.
                    result=sync.download(((User) result).getToken().getTokenStr());

                    if (result instanceof NoteForDownload)//判断云端数据下载情况
                    {
                        //下载笔记资源
                        String[] resources;
                        // total and count build the progress text. For 3 notes the view sees
                        // "(1/3)", "(2/3)" and then "(3/3)", each shown before that note's
                        // resources download.
                        int total = ((NoteForDownload) result).getNotes().size(), count = 0;
                        for (NoteForServer n : ((NoteForDownload) result).getNotes())
                        {
                            publishProgress("5", "正在同步记事(" + (++count) + "/" + total + ")");
                            // Each resource name in the note's resource string is downloaded under
                            // the note's sid.
                            resources = ParseRes.parseResStrToString(n.getResourceStr());
                            for (String resource : resources)
                            {
                                sync.downloadResource(getContext(), n.getSid(), resource);
                            }
                        }

                        //下载放飞资源
                        total = ((NoteForDownload) result).getFlyings().size();
                        count = 0;
                        for (Flying flying : ((NoteForDownload) result).getFlyings())
                        {
                            publishProgress("5", "正在同步放飞(" + (++count) + "/" + total + ")");
                            resources = ParseRes.parseResStrToString(flying.getResourceStr());
                            for (String resource : resources)
                            {
                                // Flying resources use a separate download method, keyed by the
                                // flying's sid.
                                sync.downloadFlyingResource(getContext(), flying.getSid(), resource);
                            }
                        }

                        //保存数据
                        NotesManager notesManager = new NotesManager(getContext());
                        // Notes and flyings are saved locally only after all their resources have
                        // been fetched. Code "4" follows the save.
                        notesManager.syncAddNotes(((NoteForDownload) result).getNotes());
                        FlyingsManager flyingsManager = new FlyingsManager(getContext());
                        flyingsManager.syncAddFlyings(((NoteForDownload) result).getFlyings());

                        publishProgress("4");
                    }
                    else//获取出错
                    {
                        // Sync failure comes after the view has already been told the login
                        // succeeded.
                        publishProgress("6",result.getDesc()+"("+result.getCode()+")");
                    }
                }
            }
            else//登录出错
            {
                publishProgress("3",result.getDesc()+"("+result.getCode()+")");
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values)
        {
            // Codes: "1" login with sync, "2" login without sync, "3" login failed, "4" sync done,
            // "5" sync progress text, "6" sync failed.
            switch (values[0])
            {
                case "1":
                    view.loginSuccess(true);
                    break;
                case "2":
                    view.loginSuccess(false);
                    break;
                case "3":
                    view.loginFail(values[1]);
                    break;
                case "4":
                    view.syncSuccess();
                    break;
                case "5":
                    view.syncProgress(values[1]);
                    break;
                case "6":
                    view.syncFail(values[1]);
                    break;
            }
        }
    }
}
