/*
 * Reads pixel sizes from the context's resource DisplayMetrics, which follow the current
 * orientation, so width and height swap on rotation.
 */
package com.sellarel.feifeinote.utils;

import android.content.Context;

public class ScreenUtils {

    /**
     * @return 屏幕宽度(px)
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * @return 屏幕高度(px)
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
