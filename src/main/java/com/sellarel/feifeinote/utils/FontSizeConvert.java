package com.sellarel.feifeinote.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * <p>将DIP/SP转为像素并去除小数点
 */
public class FontSizeConvert {

    /** DIP to pixels, the Remove decimal point*/
    public static int ConvertToDIP(int fontSize, Context context) {
        // The cast truncates the result. For example, 15 dp at density 1.5 is 22.5, which becomes
        // 22 px.
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) fontSize, context.getResources().getDisplayMetrics());
    }

    /** SP to pixels, the Remove decimal point*/
    public static int ConvertToSP(int fontSize, Context context) {
        // SP also follows the user's font scale setting, so the result can differ from
        // ConvertToDIP at the same density.
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, (float) fontSize, context.getResources().getDisplayMetrics());
    }
}
