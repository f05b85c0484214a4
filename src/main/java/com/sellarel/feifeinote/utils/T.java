/*
 * Shows short or long toasts, both gated by one static flag that init sets; after init(false),
 * neither method shows anything.
 */
package com.sellarel.feifeinote.utils;

import android.content.Context;
import android.widget.Toast;

public class T {
    /**
     * Throws, so even a reflective call cannot create an instance.
     */
    private T() {
        /* cannot be instantiated */
        throw new UnsupportedOperationException("T cannot be instantiated");
    }

    public static void init(boolean isShow) {
        T.isShow = isShow;
    }

    private static boolean isShow = true;

    // Toast
    public static void showS(Context context, String message) {
        if (isShow) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }


    // Toast
    public static void showL(Context context, String message) {
        if (isShow) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

}
