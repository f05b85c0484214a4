/*
 * Shares one centred Toast whose custom TextView is built once in initToast. showToast only
 * changes the text and background, so initToast must run first.
 */
package com.sellarel.feifeinote.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 单字提示，背景为皮肤颜色
 */
public class ToastUtil {
    private static Toast toast;
    private static TextView textView;

    public static void initToast(Context context) {
        // The application context keeps the shared views from holding an activity.
        Context app = context.getApplicationContext();
        // Converts 16dp to pixels, e.g. 32 at density 2.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, app.getResources().getDisplayMetrics());
        textView = new TextView(app);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(padding, padding, padding, padding);
        toast = new Toast(app);
        toast.setView(textView);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
    }

    public static void showToast(String text, int bgColor) {
        textView.setText(text);
        // The background is set on each call, so every toast can take the caller's colour.
        textView.setBackgroundColor(bgColor);
        toast.show();
    }
}
