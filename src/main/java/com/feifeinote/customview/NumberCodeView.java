// 六位数字密码输入键盘：上面一排 6 个数字框，下面 0-9 键盘和删除键
package com.feifeinote.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Vertical view built entirely in code: a centered row of CODE_LENGTH bordered boxes, then a
 * keypad. Each tap goes through onClick, which edits mCode and fills or clears the matching box.
 * The callback fires when the sixth digit lands.
 */
public class NumberCodeView extends LinearLayout implements View.OnClickListener {

    private static final int CODE_LENGTH = 6;
    private static final String DELETE = "删除";
    /**
     * Twelve keys at three per row give four rows. The empty string at index 9 is a blank cell to
     * the left of 0 and gets no click listener.
     */
    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", DELETE};

    private TextView[] mBoxes = new TextView[CODE_LENGTH];
    /**
     * Digits typed so far. Its length is also the index of the next box to fill, so boxes 0 to
     * length-1 show a dot and the rest are empty.
     */
    private StringBuilder mCode = new StringBuilder();
    private OnInputNumberCodeCallback mCallback;

    public NumberCodeView(Context context) {
        this(context, null);
    }

    public NumberCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        // Whole-number scale for pixel sizes; with density 3 a box becomes 40*3 = 120 px square.
        int dp = (int) getResources().getDisplayMetrics().density;

        LinearLayout boxRow = new LinearLayout(context);
        boxRow.setGravity(Gravity.CENTER);
        boxRow.setPadding(0, 16 * dp, 0, 16 * dp);
        for (int i = 0; i < CODE_LENGTH; i++) {
            TextView box = new TextView(context);
            GradientDrawable border = new GradientDrawable();
            border.setStroke(dp, Color.GRAY);
            box.setBackground(border);
            box.setGravity(Gravity.CENTER);
            box.setTextSize(20);
            box.setTextColor(Color.BLACK);
            box.setTag("box" + i);
            LayoutParams lp = new LayoutParams(40 * dp, 40 * dp);
            lp.setMargins(4 * dp, 0, 4 * dp, 0);
            boxRow.addView(box, lp);
            mBoxes[i] = box;
        }
        addView(boxRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout row = null;
        for (int i = 0; i < KEYS.length; i++) {
            // Rows start at indexes 0, 3, 6 and 9, and index 0 comes first, so row is set before
            // its first addView.
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 56 * dp));
            }
            TextView key = new TextView(context);
            key.setText(KEYS[i]);
            // The tag carries the key text that onClick reads back, including the delete label.
            key.setTag(KEYS[i]);
            key.setGravity(Gravity.CENTER);
            key.setTextSize(KEYS[i].equals(DELETE) ? 16 : 22);
            key.setTextColor(Color.BLACK);
            if (!KEYS[i].isEmpty()) key.setOnClickListener(this);
            // Zero width with weight 1 splits each row into three equal columns.
            row.addView(key, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    public void setNumberCodeCallback(OnInputNumberCodeCallback callback) {
        mCallback = callback;
    }

    // 清空已输入的数字
    public void restoreViews() {
        mCode.setLength(0);
        for (TextView box : mBoxes) box.setText("");
    }

    @Override
    public void onClick(View v) {
        String key = (String) v.getTag();
        if (DELETE.equals(key)) {
            if (mCode.length() > 0) {
                mCode.deleteCharAt(mCode.length() - 1);
                // After the delete, the length equals the index of the removed digit's box. With 3
                // digits the length drops to 2 and box 2 is cleared. Delete on an empty code does
                // nothing.
                mBoxes[mCode.length()].setText("");
            }
            return;
        }
        // 上一次六位已输满（如密码错误），再按数字则重新输入
        if (mCode.length() == CODE_LENGTH) restoreViews();
        // The dot is placed before the append, while the length still points at the empty box.
        mBoxes[mCode.length()].setText("●");
        mCode.append(key);
        // Fires only on the step that reaches six digits. With no callback set, input still fills
        // the boxes.
        if (mCode.length() == CODE_LENGTH && mCallback != null) {
            mCallback.onResult(mCode.toString());
        }
    }

    public interface OnInputNumberCodeCallback {
        void onResult(String code);
    }
}
