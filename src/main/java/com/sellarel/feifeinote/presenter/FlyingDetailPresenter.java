/*
 * Loads one flying's detail, likes it, or reports it, and hands each outcome to the attached view.
 * Each public method first checks connectivity, then starts a GetFlyingDetailTask tagged with an
 * operation code. The task runs the matching service call off the UI thread and routes the result
 * to that operation's success or fail callback on the UI thread. When there is no connection, the
 * fail callback gets the no_internet string and no task starts.
 */
package com.sellarel.feifeinote.presenter;

import android.os.AsyncTask;

import com.sellarel.feifeinote.R;
import com.sellarel.feifeinote.bean.ResultCode;
import com.sellarel.feifeinote.bean.flying.FlyingForDetail;
import com.sellarel.feifeinote.bean.flying.FlyingForList;
import com.sellarel.feifeinote.service.FlyingDetail;
import com.sellarel.feifeinote.utils.L;
import com.sellarel.feifeinote.utils.NetworkUtil;
import com.sellarel.feifeinote.view.FlyingDetailView;

/**
 * Description：放飞详情Presenter
 */
public class FlyingDetailPresenter extends BasePresenter<FlyingDetailView>
{
    public static final String FLYING_ID="flying_id";

    /**
     * Operation codes passed to GetFlyingDetailTask. Each code picks both the service call in
     * doInBackground and the pair of view callbacks in onPostExecute.
     */
    private static final int FLYING=1;
    private static final int LIKE=2;
    private static final int REPORT=3;

    public FlyingDetailPresenter()
    {
    }

    /**
     * 获取放飞详情
     * @param flying 传放飞在本地的id进来就可以了
     */
    public void getFlying(FlyingForList flying)
    {
        if(!NetworkUtil.isConnectingToInternet(getContext()))
        {
            view.getFlyingFail(getContext().getString(R.string.no_internet));
            return;
        }

        // Only the flying's id is sent, as params[0]. The returned detail object comes back
        // through the view's getFlyingSuccess.
        new GetFlyingDetailTask(FLYING).execute(flying.getId());
    }

    /**
     * 点赞
     * @param flying 要点赞的放飞
     */
    public void like(FlyingForDetail flying)
    {
        if(!NetworkUtil.isConnectingToInternet(getContext()))
        {
            view.likeFail(getContext().getString(R.string.no_internet));
            return;
        }

        new GetFlyingDetailTask(LIKE).execute(flying.getId());
    }

    /**
     * 举报放飞
     * @param flying 要举报的放飞
     * @param type reason
     */
    public void report(FlyingForDetail flying,ReportType type)
    {
        if(!NetworkUtil.isConnectingToInternet(getContext()))
        {
            view.reportFail(getContext().getString(R.string.no_internet));
            return;
        }

        // Three parameters go to the service in this order: the flying id, the reason as the enum
        // constant's name (for example "ad"), and an empty string as the third argument.
        new GetFlyingDetailTask(REPORT).execute(flying.getId(),type.toString(),"");
    }

    /**
     * 举报类型
     */
    public enum ReportType
    {
        /**
         * Reasons are sent by constant name through toString(), so renaming a constant changes the
         * text sent to the service.
         */
        ad,//广告、滥发信息
        eroticism,//有关色情
        violence,//宫斗暴力信息
        law,//不实法律信息
        other,//其他人身攻击等行为
    }

    /**
     * 获取放飞详情、点赞或举报
     */
    class GetFlyingDetailTask extends AsyncTask<String,Void,ResultCode>
    {
        /**
         * Set once at construction, so each task instance does exactly one kind of request.
         */
        private int type;

        public GetFlyingDetailTask(int type)
        {
            this.type=type;
        }

        @Override
        protected ResultCode doInBackground(String... params)
        {
            ResultCode result=null;
            // A type that matches no case leaves result null.
            switch (type)
            {
                case FLYING:
                    result=new FlyingDetail().show(params[0]);
                    break;
                case LIKE:
                    result=new FlyingDetail().like(params[0]);
                    break;
                case REPORT:
                    result=new FlyingDetail().report(params[0],params[1],params[2]);
                    break;
            }
            return result;
        }

        @Override
        protected void onPostExecute(ResultCode result)
        {
            // A null result matches neither branch, so the view gets no callback at all.
            if(result!=null)
                if(result.isSuccess())
                {
                    switch (type)
                    {
                        case FLYING:
                            // temp and result.getObject() are the same object, so the instance
                            // initialised with the context is the one passed to the view.
                            FlyingForDetail temp= (FlyingForDetail) result.getObject();//当前显示必须初始化！
                            temp.init(getContext());
                            view.getFlyingSuccess((FlyingForDetail) result.getObject());
                            break;
                        case LIKE:
                            // Both keys must hold decimal integer strings, because
                            // Integer.parseInt throws NumberFormatException on anything else,
                            // including null.
                            view.likeSuccess(Integer.parseInt(result.getKey("like_num")),
                                    Integer.parseInt(result.getKey("view_num")));
                            break;
                        case REPORT:
                            view.reportSuccess(result.getString());
                            break;
                    }
                }
                else
                {
                    // Failure text is the description followed by the code in parentheses, for
                    // example "desc(500)". It is logged and then sent to the fail callback of the
                    // operation that ran.
                    L.i("tag",result.getDesc()+"("+result.getCode()+")");
                    switch (type)
                    {
                        case FLYING:
                            view.getFlyingFail(result.getDesc()+"("+result.getCode()+")");
                            break;
                        case LIKE:
                            view.likeFail(result.getDesc()+"("+result.getCode()+")");
                            break;
                        case REPORT:
                            view.reportFail(result.getDesc()+"("+result.getCode()+")");
                            break;
                    }
                }
        }
    }
}
