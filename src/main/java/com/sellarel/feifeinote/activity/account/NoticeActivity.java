/*
 * Shows a notice page in a WebView. The URL is the "notice" endpoint from Api followed by the last
 * stored notice id, with "0" when none is stored. The page can call back through a JavaScript
 * object named "Notice" to store a new notice id and set the stored notice count to 0 in SP. A
 * progress bar follows the page load and is hidden when loading reaches 100.
 */
package com.sellarel.feifeinote.activity.account;

import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sellarel.feifeinote.R;
import com.sellarel.feifeinote.activity.base.BaseActivity;
import com.sellarel.feifeinote.bean.Api;
import com.sellarel.feifeinote.presenter.EmptyPresenter;
import com.sellarel.feifeinote.utils.SP;
import com.sellarel.feifeinote.view.EmptyView;

public class NoticeActivity extends BaseActivity<EmptyView, EmptyPresenter> implements View.OnClickListener {
    private WebView webview;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        handlerDraft();
    }

    @Override
    public EmptyPresenter initPresenter() {
        return new EmptyPresenter();
    }

    private void handlerDraft() {

    }

    private class JsInterface {
        @JavascriptInterface
        public void updateNoticeId(String noticeId) {
            //更新id
            SP.put("notice_id", noticeId);
            // Stored together with the id, so the id and the count change on the same call from
            // the page.
            SP.put("notice_num", 0);
        }
    }

    private void initViews() {
        setContentView(R.layout.activity_notice);

        TextView titlebarLeft = (TextView) findViewById(R.id.tv_titlebar_left);
        TextView titlebarRight = (TextView) findViewById(R.id.tv_titlebar_right);
        TextView titlebarTitle = (TextView) findViewById(R.id.tv_titlebar_title);

        titlebarLeft.setText(R.string.titlebar_back);
        titlebarLeft.setTypeface(mTypeface);
        titlebarLeft.setOnClickListener(this);
        titlebarRight.setVisibility(View.INVISIBLE);
        titlebarTitle.setText(R.string.activity_notice);

        progressBar = (ProgressBar) findViewById(R.id.progress);
        webview = (WebView) findViewById(R.id.webview);
        // JavaScript must be enabled for both the page scripts and the Notice bridge to run.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.addJavascriptInterface(new JsInterface(), "Notice");
        // When nothing is stored yet, the default "0" gives a path ending in /0.
        String noticeId = (String) SP.get("notice_id", "0");
        webview.loadUrl(Api.getInstance().getUrl("notice") + "/" + noticeId);
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar is hidden at 100 and never shown again, so later navigations inside the
                // WebView show no progress.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_titlebar_left://返回
                finish();
                break;
        }
    }
}
