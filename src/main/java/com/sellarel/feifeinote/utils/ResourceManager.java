/*
 * Points at one temporary image, "user.jpg", in the app's "temp" external files directory, and
 * copies files into that directory.
 */
package com.sellarel.feifeinote.utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class ResourceManager {
    /**
     * @return 获取临时路径
     */
    public static String getTempFilePath(Context context) {
        File tempFile = context.getExternalFilesDir("temp");
        // Returns an empty string when the external directory is unavailable.
        return tempFile != null ? tempFile.getAbsolutePath() + "/user.jpg" : "";
    }

    /**
     * @return 获取临时文件
     */
    public static File getTempFile(Context context) {
        return new File(context.getExternalFilesDir("temp"), "user.jpg");
    }

    /**
     * @return 复制文件到临时目录并返回其路径
     */
    public static String getTempFilePathByFile(Context context, String oldFile) throws IOException {
        // The copy keeps the source's own file name, and its path is returned even when the source
        // didn't exist.
        return FileUtils.copySingleFile(new File(oldFile), context.getExternalFilesDir("temp"));
    }
}
