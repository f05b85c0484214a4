/*
 * Routes log calls to android.util.Log behind a global switch and a level. A message is written
 * only when isDebug is true and level is at least its threshold, from 5 for verbose down to 1 for
 * error.
 */
package com.sellarel.feifeinote.utils;

import android.util.Log;

public final class L {

    /**
     * For example, init(true, 3) keeps info, warn and error and drops debug and verbose;
     * init(false, n) silences all five.
     */
    public static void init(boolean isDebug, int level) {
        L.isDebug = isDebug;
        L.level = level;
    }

    private static boolean isDebug = true;// 是否需要打印log
    private static final String TAG = "tag";
    private static int level = 5; //打印log的等级, 5为全打, 1只打error

    private L() {
        /* cannot be instantiated */
        throw new UnsupportedOperationException("L cannot be instantiated!");
    }

    // 下面是默认tag的函数
    public static void v(String msg) {
        v(TAG, msg);
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void w(String msg) {
        w(TAG, msg);
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    /**
     * Writes to standard output with no tag, no newline, and no check of isDebug or level.
     */
    public static void s(String msg) {
        System.out.print(msg);
    }

    // 下面是传入自定义tag的函数
    public static void v(String tag, String msg) {
        if (isDebug && level >= 5)
            Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (isDebug && level >= 4)
            Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (isDebug && level >= 3)
            Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (isDebug && level >= 2)
            Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (isDebug && level >= 1)
            Log.e(tag, msg);
    }

}
