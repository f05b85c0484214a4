/*
 * Stand-in for the CBDialog library's CBDialogBuilder (com.zhl.cbdialog, not served), written from the app's calls:
 * one Dialog with views made in code (icon, title, message or loading spinner, single-choice items or a custom view,
 * confirm/cancel buttons), placed at the centre or bottom and sliding in from the right or the bottom.
 */
package com.zhl.cbdialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class CBDialogBuilder {
    public static final int DIALOG_STYLE_NORMAL = 0;
    public static final int DIALOG_STYLE_PROGRESS_AVLOADING = 1;
    public static final int DIALOG_ANIM_SLID_RIGHT = 1;
    public static final int DIALOG_ANIM_SLID_BOTTOM = 2;

    private static final int LOCATION_BOTTOM = 11; // 10 is the centre
    private static final int BUTTON_CONFIRM = 0, BUTTON_CANCEL = 1;

    public interface onDialogbtnClickListener {
        void onDialogbtnClick(Context context, Dialog dialog, int whichBtn);
    }

    public interface onDialogItemClickListener {
        void onDialogItemClick(DialogItemAdapter ItemAdapter, Context context, CBDialogBuilder dialogbuilder, Dialog dialog, int position);
    }

    public static class DialogItemAdapter extends ArrayAdapter<String> {
        DialogItemAdapter(Context context, String[] items) {
            super(context, android.R.layout.simple_list_item_single_choice, items);
        }
    }

    private final Context mContext;
    private final float mWidthFactor;
    private final Dialog mDialog;
    private final LinearLayout mRoot, mHeader, mButtons;
    private final ImageView mIcon;
    private final TextView mTitle, mMessage;
    private final ProgressBar mProgress;
    private final ListView mList;
    private final FrameLayout mBody;
    private final Button mConfirm, mCancel;
    private int mAnim, mLocation;
    private boolean mDismissOnClick = true;
    private onDialogbtnClickListener mBtnListener;

    public CBDialogBuilder(Context context) {
        this(context, DIALOG_STYLE_NORMAL, 0.8f);
    }

    public CBDialogBuilder(Context context, int layoutStyle) {
        this(context, layoutStyle, 0.8f);
    }

    public CBDialogBuilder(Context context, int layoutStyle, float widthFactor) {
        mContext = context;
        mWidthFactor = widthFactor;
        mDialog = new Dialog(context) {
            @Override
            protected void onStart() {
                super.onStart();
                slideIn();
            }
        };
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        boolean loading = layoutStyle == DIALOG_STYLE_PROGRESS_AVLOADING;

        mRoot = new LinearLayout(context);
        mRoot.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(8));
        mRoot.setBackgroundDrawable(bg);

        mHeader = new LinearLayout(context);
        mHeader.setGravity(Gravity.CENTER_VERTICAL);
        mHeader.setPadding(dp(16), dp(16), dp(16), 0);
        mIcon = new ImageView(context);
        mIcon.setImageResource(context.getApplicationInfo().icon);
        mHeader.addView(mIcon, new LinearLayout.LayoutParams(dp(32), dp(32)));
        mTitle = new TextView(context);
        mTitle.setTextSize(18);
        mTitle.setTextColor(Color.BLACK);
        mTitle.setPadding(dp(8), 0, 0, 0);
        mTitle.setVisibility(View.GONE);
        mHeader.addView(mTitle);
        mRoot.addView(mHeader);

        mBody = new FrameLayout(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        mProgress = new ProgressBar(context);
        mProgress.setIndeterminate(true);
        mProgress.setPadding(0, dp(16), 0, 0);
        mProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
        content.addView(mProgress);
        mMessage = new TextView(context);
        mMessage.setTextSize(15);
        mMessage.setPadding(dp(16), dp(16), dp(16), dp(8));
        mMessage.setVisibility(View.GONE);
        content.addView(mMessage);
        mList = new ListView(context);
        mList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mList.setVisibility(View.GONE);
        content.addView(mList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mBody.addView(content);
        mRoot.addView(mBody);

        mButtons = new LinearLayout(context);
        mButtons.setPadding(dp(8), dp(8), dp(8), dp(8));
        mCancel = button("取消", BUTTON_CANCEL);
        mCancel.setVisibility(View.GONE);
        mConfirm = button("确定", BUTTON_CONFIRM);
        mConfirm.setVisibility(loading ? View.GONE : View.VISIBLE);
        mRoot.addView(mButtons);
        showIcon(!loading);
        updateButtons();
        mDialog.setContentView(mRoot);
    }

    private Button button(String text, final int which) {
        Button b = new Button(mContext);
        b.setText(text);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBtnListener != null) mBtnListener.onDialogbtnClick(mContext, mDialog, which);
                if (mBtnListener == null || mDismissOnClick) mDialog.dismiss();
            }
        });
        mButtons.addView(b, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return b;
    }

    private int dp(int v) {
        return (int) (v * mContext.getResources().getDisplayMetrics().density + 0.5f);
    }

    private void updateHeader() {
        mHeader.setVisibility(mIcon.getVisibility() == View.VISIBLE || mTitle.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
    }

    private void updateButtons() {
        mButtons.setVisibility(mConfirm.getVisibility() == View.VISIBLE || mCancel.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
    }

    private void slideIn() {
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        if (mAnim == DIALOG_ANIM_SLID_RIGHT) {
            mRoot.setTranslationX(dm.widthPixels);
            mRoot.animate().translationX(0).setDuration(300);
        } else if (mAnim == DIALOG_ANIM_SLID_BOTTOM) {
            mRoot.setTranslationY(dm.heightPixels);
            mRoot.animate().translationY(0).setDuration(300);
        }
    }

    public CBDialogBuilder setTouchOutSideCancelable(boolean cancelable) {
        mDialog.setCanceledOnTouchOutside(cancelable);
        return this;
    }

    public CBDialogBuilder setTitle(Object title) {
        mTitle.setText(title == null ? null : title.toString());
        mTitle.setVisibility(title == null ? View.GONE : View.VISIBLE);
        updateHeader();
        return this;
    }

    /** Also changes the text of the dialog while it shows. */
    public CBDialogBuilder setMessage(Object message) {
        mMessage.setText(message == null ? null : message.toString());
        mMessage.setVisibility(message == null ? View.GONE : View.VISIBLE);
        return this;
    }

    public CBDialogBuilder showIcon(boolean show) {
        mIcon.setVisibility(show ? View.VISIBLE : View.GONE);
        updateHeader();
        return this;
    }

    public CBDialogBuilder showConfirmButton(boolean show) {
        mConfirm.setVisibility(show ? View.VISIBLE : View.GONE);
        updateButtons();
        return this;
    }

    public CBDialogBuilder showCancelButton(boolean show) {
        mCancel.setVisibility(show ? View.VISIBLE : View.GONE);
        updateButtons();
        return this;
    }

    public CBDialogBuilder setConfirmButtonText(Object text) {
        mConfirm.setText(text.toString());
        return this;
    }

    public CBDialogBuilder setCancelButtonText(Object text) {
        mCancel.setText(text.toString());
        return this;
    }

    /** resID is a drawable id; a colour value passed instead (negative, e.g. white) names no resource and is ignored. */
    public CBDialogBuilder setConfirmBtnDrawable(int resID) {
        if (resID > 0) mConfirm.setBackgroundResource(resID);
        return this;
    }

    public CBDialogBuilder setDialogAnimation(int anim) {
        mAnim = anim;
        return this;
    }

    /** 10: centre, 11: bottom. */
    public CBDialogBuilder setDialoglocation(int location) {
        mLocation = location;
        return this;
    }

    /** whichBtn: 0 confirm, 1 cancel. Without a listener a button just dismisses. */
    public CBDialogBuilder setButtonClickListener(boolean dismissOnClick, onDialogbtnClickListener listener) {
        mDismissOnClick = dismissOnClick;
        mBtnListener = listener;
        return this;
    }

    /** A single-choice list; a click checks the item and calls back with its position (the dialog stays open). */
    public CBDialogBuilder setItems(String[] items, final onDialogItemClickListener listener) {
        final DialogItemAdapter adapter = new DialogItemAdapter(mContext, items);
        mList.setAdapter(adapter);
        mList.setVisibility(View.VISIBLE);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onDialogItemClick(adapter, mContext, CBDialogBuilder.this, mDialog, position);
            }
        });
        return this;
    }

    /** Replaces the body of the dialog, also after create(). */
    public CBDialogBuilder setView(View view) {
        mBody.removeAllViews();
        mBody.addView(view);
        return this;
    }

    public CBDialogBuilder setProgressIndicatorColor(int color) {
        mProgress.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return this;
    }

    /** The indicator kind (7: ball rotate); every kind is drawn as the platform spinner. */
    public CBDialogBuilder setProgressIndicator(int indicator) {
        return this;
    }

    /** The builder's one Dialog, sized and placed; later setters still change it. */
    public Dialog create() {
        Window window = mDialog.getWindow();
        window.setGravity(mLocation == LOCATION_BOTTOM ? Gravity.BOTTOM : Gravity.CENTER);
        window.setLayout((int) (mContext.getResources().getDisplayMetrics().widthPixels * mWidthFactor), ViewGroup.LayoutParams.WRAP_CONTENT);
        return mDialog;
    }
}
