/*
 * Collects a feedback category and free text, then passes both to FeedbackPresenter.feedback when
 * the submit button is pressed. The category lives in the type field: it starts as advice and is
 * updated by the radio group listener. The submit button is disabled when a request is sent and
 * enabled again by whichever of feedbackSuccess or feedbackFail the presenter calls back. A stored
 * press time limits sending to at most once per two seconds.
 */
package com.sellarel.feifeinote.activity.account;

import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sellarel.feifeinote.R;
import com.sellarel.feifeinote.activity.base.BaseActivity;
import com.sellarel.feifeinote.module.skin.SkinManager;
import com.sellarel.feifeinote.presenter.account.FeedbackPresenter;
import com.sellarel.feifeinote.utils.T;
import com.sellarel.feifeinote.view.account.FeedbackView;

/**
 * 意见反馈界面
 */
public class FeedbackActivity extends BaseActivity<FeedbackView, FeedbackPresenter> implements FeedbackView, View.OnClickListener {
    private EditText mSuggestion;
    private Button mSubmit;
    private RadioGroup mType;
    private RadioButton mSuggest, mError, mHelp;
    /**
     * Category sent with the next submission; set to advice in initView and then kept in step with
     * the checked radio button.
     */
    private FeedbackPresenter.FeedbackType type;
    /**
     * Time in milliseconds of the last submit press, accepted or rejected; zero means no press
     * yet, so the first press skips the interval check.
     */
    private long lastTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initView();
    }

    @Override
    public FeedbackPresenter initPresenter() {
        return new FeedbackPresenter();
    }

    private void initView() {
        initTitle();
        //查找控件
        mSubmit = (Button) findViewById(R.id.id_feedback_submit);
        mSuggestion = (EditText) findViewById(R.id.id_feedback_info);
        //添加监听
        mSubmit.setOnClickListener(this);
        //单选框
        mSuggest = (RadioButton) findViewById(R.id.id_feedback_suggest);
        mError = (RadioButton) findViewById(R.id.id_feedback_fault);
        mHelp = (RadioButton) findViewById(R.id.id_feedback_help);
        // Only the suggest button gets the skin-colored stroke at start, which matches the advice
        // default assigned to type below.
        setRadioStatus(mSuggest);

        mType = (RadioGroup) findViewById(R.id.id_feedback_type);
        type = FeedbackPresenter.FeedbackType.advice;
        mType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Choosing suggest only resets type, while the fault and help choices also
                // re-apply the skin stroke to their own button.
                switch (checkedId) {
                    case R.id.id_feedback_suggest:
                        type = FeedbackPresenter.FeedbackType.advice;
                        break;
                    case R.id.id_feedback_fault:
                        setRadioStatus(mError);
                        type = FeedbackPresenter.FeedbackType.error;
                        break;
                    case R.id.id_feedback_help:
                        setRadioStatus(mHelp);
                        type = FeedbackPresenter.FeedbackType.help;
                        break;
                }
            }
        });
    }

    private void setRadioStatus(RadioButton btn) {
        int color = SkinManager.getInstance().getColor();
        // Assumes the button background is a StateListDrawable whose current state is a
        // GradientDrawable; any other drawable makes these casts throw ClassCastException.
        StateListDrawable stateListDrawable = (StateListDrawable) btn.getBackground();
        GradientDrawable gradientDrawable = (GradientDrawable) stateListDrawable.getCurrent();
        // Draws a 5-pixel border in the current skin color on the drawable shown for the button's
        // present state.
        gradientDrawable.setStroke(5, color);
    }

    private void initTitle() {
        TextView btn_left = (TextView) findViewById(R.id.tv_titlebar_left);
        TextView btn_right = (TextView) findViewById(R.id.tv_titlebar_right);
        TextView title = (TextView) findViewById(R.id.tv_titlebar_title);

        btn_left.setText(R.string.titlebar_back);
        btn_left.setTypeface(mTypeface);
        btn_right.setVisibility(View.INVISIBLE);//不可见
        title.setText("意见反馈");

        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_feedback_submit:
                // Example: a press at t=10000 sends; a press at t=11500 gives 1500, not over 2000,
                // so only the toast appears. lastTime then becomes 11500, so the next press must
                // come after 13500.
                if (lastTime == 0) {
                    mSubmit.setEnabled(false);
                    mPresenter.feedback(this, type, mSuggestion.getText().toString());
                } else if (System.currentTimeMillis() - lastTime > 2000) {
                    mSubmit.setEnabled(false);
                    mPresenter.feedback(this, type, mSuggestion.getText().toString());
                } else {
                    T.showS(this, "反馈至少间隔两秒哦！");
                }
                // Updated even when a press is rejected, so a run of rapid presses keeps pushing
                // back the time when sending is allowed again.
                lastTime = System.currentTimeMillis();

                break;
        }
    }

    @Override
    public void feedbackSuccess() {
        T.showS(this, "反馈成功！");
        // Enabling the button again here and in feedbackFail means a new submission can start only
        // after the presenter has reported back.
        mSubmit.setEnabled(true);
    }

    @Override
    public void feedbackFail(String msg) {
        T.showS(this, msg);
        mSubmit.setEnabled(true);
    }
}
