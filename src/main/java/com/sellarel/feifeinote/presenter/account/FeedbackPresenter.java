/*
 * Validates and sends user feedback. feedback checks connectivity and content on the calling
 * thread and reports failures straight to the view. Otherwise an AsyncTask calls Account.feedback
 * off the main thread, and onPostExecute reports the ResultCode.
 */
package com.sellarel.feifeinote.presenter.account;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.sellarel.feifeinote.R;
import com.sellarel.feifeinote.bean.ResultCode;
import com.sellarel.feifeinote.presenter.BasePresenter;
import com.sellarel.feifeinote.service.Account;
import com.sellarel.feifeinote.utils.L;
import com.sellarel.feifeinote.utils.NetworkUtil;
import com.sellarel.feifeinote.view.account.FeedbackView;

/**
 * 意见反馈presenter
 */
public class FeedbackPresenter extends BasePresenter<FeedbackView> {

    public enum FeedbackType {
        advice, error, help
    }

    public void feedback(Context context, FeedbackType type, String content) {
        // Order matters here: with no network, the network message wins even when the content is
        // also empty.
        if (!NetworkUtil.isConnectingToInternet(context))
            view.feedbackFail(context.getString(R.string.no_internet));
        else if (TextUtils.isEmpty(content))
            view.feedbackFail("请输入反馈内容");
        else
            new FeedbackTask().execute(type.toString(), content);
    }

    private class FeedbackTask extends AsyncTask<String, Void, ResultCode> {
        @Override
        protected ResultCode doInBackground(String... params) {
            // params[0] is the enum constant name, such as advice, and params[1] is the content,
            // matching the order of the execute call.
            return new Account().feedback(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(ResultCode resultCode) {
            if (resultCode.isSuccess()) {
                view.feedbackSuccess();
            } else {
                L.i("tag", resultCode.getDesc() + "(" + resultCode.getCode() + ")");
                // The failure text is the description followed by the code in brackets, so
                // description X with code 500 gives X(500).
                view.feedbackFail(resultCode.getDesc() + "(" + resultCode.getCode() + ")");
            }
        }
    }
}
