/*
 * Gives the absolute path of fileName inside the app's external files folder user; the file itself
 * is not created.
 */
package com.sellarel.feifeinote.utils;

import android.content.Context;

import java.io.File;

public class UserResourceManager {
    /**
     * @return 用户头像或背景的本地路径
     */
    public static String getHeadOrBackgroundPath(Context context, String fileName) {
        return new File(context.getExternalFilesDir("user"), fileName).getAbsolutePath();
    }
}
