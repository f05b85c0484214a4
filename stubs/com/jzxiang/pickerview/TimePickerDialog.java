/*
 * Stand-in for jzxiang's TimePickerDialog (com.jzxiang.pickerview, not served), written from the app's calls:
 * a support DialogFragment at the bottom of the screen with a bar (cancel, title, sure) in the theme colour and
 * month, day, hour and minute NumberPickers made in code, starting at now. "Sure" gives the chosen time in ms to
 * the OnDateSetListener; as there is no year wheel, a month/day already past this year means next year.
 */
package com.jzxiang.pickerview;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

import java.util.Calendar;

public class TimePickerDialog extends DialogFragment {

    public static class Builder {
        private OnDateSetListener mCallBack;
        private String mCancel = "取消", mSure = "确定", mTitle = "";
        private String mMonthText = "", mDayText = "", mHourText = "", mMinuteText = "";
        private boolean mCyclic = true;
        private int mThemeColor = 0xFFE60012, mNormalColor = 0xFF999999, mSelectorColor = 0xFF404040, mTextSize = 12;
        /**
         * Only setType writes this and nothing reads it, so the dialog always shows the month,
         * day, hour and minute wheels, whereas the library picks which wheels to show from the
         * type.
         */
        private Type mType = Type.MONTH_DAY_HOUR_MIN;

        public Builder setCallBack(OnDateSetListener callBack) {
            mCallBack = callBack;
            return this;
        }

        public Builder setCancelStringId(String cancel) {
            mCancel = cancel;
            return this;
        }

        public Builder setSureStringId(String sure) {
            mSure = sure;
            return this;
        }

        public Builder setTitleStringId(String title) {
            mTitle = title;
            return this;
        }

        /** Whether the wheels wrap around. */
        public Builder setCyclic(boolean cyclic) {
            mCyclic = cyclic;
            return this;
        }

        public Builder setMonthText(String text) {
            mMonthText = text;
            return this;
        }

        public Builder setDayText(String text) {
            mDayText = text;
            return this;
        }

        public Builder setHourText(String text) {
            mHourText = text;
            return this;
        }

        public Builder setMinuteText(String text) {
            mMinuteText = text;
            return this;
        }

        public Builder setThemeColor(int color) {
            mThemeColor = color;
            return this;
        }

        /** MONTH_DAY_HOUR_MIN, the wheels this picker has. */
        public Builder setType(Type type) {
            mType = type;
            return this;
        }

        public Builder setWheelItemTextNormalColor(int color) {
            mNormalColor = color;
            return this;
        }

        public Builder setWheelItemTextSelectorColor(int color) {
            mSelectorColor = color;
            return this;
        }

        /** In sp. */
        public Builder setWheelItemTextSize(int size) {
            mTextSize = size;
            return this;
        }

        public TimePickerDialog build() {
            TimePickerDialog dialog = new TimePickerDialog();
            dialog.mBuilder = this;
            return dialog;
        }
    }

    private Builder mBuilder;
    private NumberPicker mMonth, mDay, mHour, mMinute;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(mBuilder.mThemeColor);
        TextView cancel = barText(bar, mBuilder.mCancel, 0);
        barText(bar, mBuilder.mTitle, 1).setGravity(Gravity.CENTER);
        TextView sure = barText(bar, mBuilder.mSure, 0);
        root.addView(bar);

        LinearLayout wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER);
        Calendar now = Calendar.getInstance();
        mMonth = wheel(wheels, mBuilder.mMonthText, 1, 12, now.get(Calendar.MONTH) + 1);
        mDay = wheel(wheels, mBuilder.mDayText, 1, now.getActualMaximum(Calendar.DAY_OF_MONTH), now.get(Calendar.DAY_OF_MONTH));
        mHour = wheel(wheels, mBuilder.mHourText, 0, 23, now.get(Calendar.HOUR_OF_DAY));
        mMinute = wheel(wheels, mBuilder.mMinuteText, 0, 59, now.get(Calendar.MINUTE));
        root.addView(wheels);

        mMonth.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Calendar c = Calendar.getInstance();
                c.set(c.get(Calendar.YEAR), newVal - 1, 1);
                mDay.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
                mDay.setWrapSelectorWheel(mBuilder.mCyclic);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBuilder.mCallBack.onDateSet(TimePickerDialog.this, getMillseconds());
                dismiss();
            }
        });
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** The chosen time, seconds 0; this year, or next year if that time has passed. */
    private long getMillseconds() {
        Calendar c = Calendar.getInstance();
        long now = c.getTimeInMillis();
        c.set(c.get(Calendar.YEAR), mMonth.getValue() - 1, mDay.getValue(), mHour.getValue(), mMinute.getValue(), 0);
        c.set(Calendar.MILLISECOND, 0);
        if (c.getTimeInMillis() < now - 60000) c.add(Calendar.YEAR, 1);
        return c.getTimeInMillis();
    }

    private TextView barText(LinearLayout bar, String text, int weight) {
        TextView tv = new TextView(bar.getContext());
        tv.setText(text);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(16);
        int p = dp(12);
        tv.setPadding(p, p, p, p);
        bar.addView(tv, new LinearLayout.LayoutParams(weight == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : 0, ViewGroup.LayoutParams.WRAP_CONTENT, weight));
        return tv;
    }

    private NumberPicker wheel(LinearLayout wheels, String label, int min, int max, int value) {
        NumberPicker picker = new NumberPicker(wheels.getContext());
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        picker.setWrapSelectorWheel(mBuilder.mCyclic);
        picker.setTextColor(mBuilder.mNormalColor);
        picker.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, mBuilder.mTextSize, getResources().getDisplayMetrics()));
        for (int i = 0; i < picker.getChildCount(); i++) {
            if (picker.getChildAt(i) instanceof EditText)
                ((EditText) picker.getChildAt(i)).setTextColor(mBuilder.mSelectorColor);
        }
        wheels.addView(picker);
        TextView tv = new TextView(wheels.getContext());
        tv.setText(label);
        tv.setTextColor(mBuilder.mSelectorColor);
        tv.setPadding(dp(4), 0, dp(12), 0);
        wheels.addView(tv);
        return picker;
    }

    private int dp(int v) {
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }
}
