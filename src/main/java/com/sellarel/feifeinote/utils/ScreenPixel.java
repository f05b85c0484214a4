/*
 * Delegates to ScreenUtils.getScreenHeight, giving the display metrics' height in pixels.
 */
package com.sellarel.feifeinote.utils;

import android.content.Context;

public class ScreenPixel {

    /**
     * @return 屏幕高度(px)
     */
    public static int getScreenHeight(Context context) {
        return ScreenUtils.getScreenHeight(context);
    }
}
