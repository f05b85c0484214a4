/*
 * Shows one locally stored flying and deletes it. getFlying reads the local id from the activity's
 * intent, loads the flying and initialises it synchronously. delete checks connectivity and then
 * runs a background task that removes the flying on the server first. Only when that succeeds does
 * the task remove its resource files and the local row. The outcome goes to the view's
 * deleteSuccess or deleteFail.
 */
package com.sellarel.feifeinote.presenter;

import android.os.AsyncTask;

import com.sellarel.feifeinote.R;
import com.sellarel.feifeinote.activity.base.BaseActivity;
import com.sellarel.feifeinote.bean.ResultCode;
import com.sellarel.feifeinote.bean.flying.FlyingForLook;
import com.sellarel.feifeinote.dao.FlyingsManager;
import com.sellarel.feifeinote.service.FlyingNote;
import com.sellarel.feifeinote.utils.L;
import com.sellarel.feifeinote.utils.NetworkUtil;
import com.sellarel.feifeinote.utils.NoteResourceManager;
import com.sellarel.feifeinote.utils.ParseRes;
import com.sellarel.feifeinote.view.LookFlyingView;

/**
 * Description：查看放飞的Presenter
 */
public class LookFlyingPresenter extends LookPresenter<LookFlyingView>
{
    public LookFlyingPresenter()
    {
    }

    /**
     * 获取放飞
     * @param activity 携带note_id的界面
     * @return 没有note_id就返回null
     */
    public FlyingForLook getFlying(BaseActivity activity)
    {
        FlyingForLook flying = null;
        // The default of 0 stands for "no id", so a flying whose local id is 0 cannot be opened
        // this way.
        int _id=activity.getIntent().getIntExtra("note_id",0);
        if (_id != 0)
        {
            flying = new FlyingsManager(activity).getFlyingForLook(_id);
            // The flying is initialised with the activity before it is returned to the caller.
            flying.init(activity);
        }
        return flying;
    }

    /**
     * 删除云端和本地的数据
     * @param flying 要删除的放飞
     */
    public void delete(FlyingForLook flying)
    {
        if(!NetworkUtil.isConnectingToInternet(getContext()))
        {
            view.deleteFail(getContext().getString(R.string.no_internet));
            return;
        }

        new DeleteFlyingAsyncTask(flying).execute();
    }

    class DeleteFlyingAsyncTask extends AsyncTask<Void,Void,ResultCode>
    {
        private FlyingForLook flying;
        public DeleteFlyingAsyncTask(FlyingForLook flying)
        {
            this.flying=flying;
        }

        @Override
        protected ResultCode doInBackground(Void... params)
        {
            // The server is deleted from first. If it fails, the local resources and row stay in
            // place, so local and server data still match.
            ResultCode resultCode=new FlyingNote().deleteFlying(flying.getSid());

            if(resultCode.isSuccess())//云端删除成功，则删除本地
            {
                // The resource files are removed before the row is deleted, while the flying's
                // resource string is still at hand.
                NoteResourceManager.deleteFlyingResource(getContext(),ParseRes.parseResStrToList(flying.getResourceStr()));
                new FlyingsManager(getContext()).delete(flying.getId());
            }

            return resultCode;
        }

        @Override
        protected void onPostExecute(ResultCode result)
        {
            if(result.isSuccess())
            {
                view.deleteSuccess();
            }
            else
            {
                L.i("tag",result.getDesc()+"("+result.getCode()+")");
                // Failure text is logged and then shown as "desc(code)".
                view.deleteFail(result.getDesc()+"("+result.getCode()+")");
            }
        }
    }
}
