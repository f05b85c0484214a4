/*
 * Keeps the home-page list of flyings and two paging cursors, so that refresh adds newer items at
 * the top and load adds older items at the bottom. MyAsyncTask calls the service with the cursor
 * it needs off the UI thread. It builds a new merged list, swaps it into the shared field, and
 * posts a numeric progress code. onProgressUpdate turns that code into the matching view callback
 * on the UI thread. Pinned flyings load separately through TopTask and do not touch the list or
 * the cursors.
 */
package com.sellarel.feifeinote.presenter;

import android.os.AsyncTask;

import com.sellarel.feifeinote.R;
import com.sellarel.feifeinote.bean.FlyingTop;
import com.sellarel.feifeinote.bean.ResultCode;
import com.sellarel.feifeinote.bean.flying.FlyingForList;
import com.sellarel.feifeinote.service.Flyings;
import com.sellarel.feifeinote.utils.L;
import com.sellarel.feifeinote.utils.NetworkUtil;
import com.sellarel.feifeinote.view.FlyingsView;

import java.util.ArrayList;
import java.util.List;

/**
 * Description：放飞首页Presenter
 */
public class FlyingsPresenter extends BasePresenter<FlyingsView>
{
    /**
     * These strings are passed as the task's only parameter to pick the branch. REFRESH holds
     * "update".
     */
    private static final String LOAD="load";//加载放飞
    private static final String REFRESH="update";//刷新放飞

    /**
     * Written in the background thread and read in onProgressUpdate on the UI thread, hence
     * volatile. It is always replaced rather than changed in place, so a list already given to the
     * view is never modified afterwards.
     */
    private volatile List<FlyingForList> flyingForLists = new ArrayList<>();
    /**
     * Cursor for newer items, sent to update(). It starts at "0" and is replaced after each
     * refresh that returns items.
     */
    private String preflag="0";//返回顶部的flag 将更新的放飞接到最顶
    /**
     * "0" means no older cursor is known yet. The first non-empty refresh sets it, and each
     * non-empty load then moves it further back.
     */
    private String lastflag="0";//放飞接到最后

    public FlyingsPresenter()
    {
    }

    /**
     * 更新放飞
     */
    public void refresh()
    {
        if(!NetworkUtil.isConnectingToInternet(getContext()))
        {
            view.refreshFail(getContext().getString(R.string.no_internet));
            return;
        }

        new MyAsyncTask().execute(REFRESH);
    }

    /**
     * 加载等更多的放飞
     */
    public void load()
    {
        if(!NetworkUtil.isConnectingToInternet(getContext()))
        {
            view.loadFail(getContext().getString(R.string.no_internet));
            return;
        }

        new MyAsyncTask().execute(LOAD);
    }

    /**
     * 加载置顶的放飞
     */
    public void loadFlyingTop()
    {
        if(!NetworkUtil.isConnectingToInternet(getContext()))
        {
            view.flyingTopFail(getContext().getString(R.string.no_internet));
            return;
        }

        new TopTask().execute();
    }

    /**
     * 加载置顶放飞
     */
    private class TopTask extends AsyncTask<Void,Void,ResultCode>
    {
        @Override
        protected ResultCode doInBackground(Void... params)
        {
            return new Flyings().top();
        }

        @SuppressWarnings("uncheck")
        @Override
        protected void onPostExecute(ResultCode resultCode)
        {
            if (resultCode.isSuccess())
            {
                // Unchecked cast: the service must put a List<FlyingTop> in the result object.
                view.flyingTopSuccess((List<FlyingTop>) resultCode.getObject());
            }
            else
            {
                L.i("tag", resultCode.getDesc() + "(" + resultCode.getCode() + ")");
                view.flyingTopFail(resultCode.getDesc() + "(" + resultCode.getCode() + ")");
            }
        }
    }

    /**
     * 更新和加载
     */
    private class MyAsyncTask extends AsyncTask<String,String,Void>
    {
        @Override
        protected Void doInBackground(String... params)
        {
            ResultCode resultCode;
            switch (params[0])
            {
                //获取更新列表
                case REFRESH:
                    resultCode=new Flyings().update(preflag);
                    if(resultCode.isSuccess())
                    {
                        //如果上一次刷新的时间为0,而这次返回的为空 表示还没有公开过放飞
                        if(resultCode.getKey("type").equals("empty"))
                        {
                            // Code "2" goes to refreshFail, so an empty first list is shown as a
                            // message and not as a list.
                            publishProgress("2", "你赶紧放飞一篇记事吧！");
                        }
                        else
                        {
                            //保存放飞，换成新的列表，界面手里的列表不在后台被改动
                            List<FlyingForList> flyings = new ArrayList<>((List<FlyingForList>) resultCode.getObject());
                            flyings.addAll(flyingForLists);
                            flyingForLists = flyings;

                            // Posted before the cursors are updated. The view reads the field when
                            // the update runs, so it sees the swapped list.
                            publishProgress("1");

                            //初始化数据
                            preflag=resultCode.getKey("preflag");
                            //只在第一次加载时取最旧的flag，之后的刷新只接到最顶
                            if(lastflag.equals("0"))
                            {
                                lastflag=resultCode.getKey("lastflag");
                            }
                        }
                    }
                    else
                    {
                        publishProgress("2",resultCode.getDesc()+"("+resultCode.getCode()+")");
                    }

                    break;
                //加载更多
                case LOAD:
                    // If no refresh has succeeded yet, lastflag is still "0" when it is sent here.
                    resultCode=new Flyings().load(lastflag);
                    if(resultCode.isSuccess())
                    {
                        if(resultCode.getKey("type").equals("empty"))
                        {
                            // An empty page is reported through loadFail with code "4".
                            publishProgress("4","已经到底了！");
                        }
                        else
                        {
                            //保存放飞，换成新的列表，界面手里的列表不在后台被改动
                            List<FlyingForList> flyings = new ArrayList<>(flyingForLists);
                            flyings.addAll((List<FlyingForList>) resultCode.getObject());
                            flyingForLists = flyings;

                            publishProgress("3");

                            //初始化数据
                            lastflag=resultCode.getKey("lastflag");
                        }
                    }
                    else
                    {
                        publishProgress("4",resultCode.getDesc()+"("+resultCode.getCode()+")");
                    }

                    break;
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(String... values)
        {
            // Maps the string code to an index: "1" to 0 (refresh success), "2" to 1 (refresh
            // fail), "3" to 2 (load success), "4" to 3 (load fail). Any other code gives -1, and
            // then no callback runs.
            int which;
            switch (values[0])
            {
                case "1":
                    which=0;
                    break;
                case "2":
                    which=1;
                    break;
                case "3":
                    which=2;
                    break;
                case "4":
                    which=3;
                    break;
                default:
                    which=-1;
                    break;
            }

            switch (which)
            {
                case 0:
                    // Passes the field's current list, which is the one swapped in before this
                    // update was posted.
                    view.refreshSuccess(flyingForLists);
                    break;
                case 1:
                    // values[1] is the message that was published together with code "2".
                    view.refreshFail(values[1]);
                    break;
                case 2:
                    view.loadSuccess(flyingForLists);
                    break;
                case 3:
                    view.loadFail(values[1]);
                    break;
            }
        }
    }
}
