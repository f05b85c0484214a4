/*
 * Splits ";"-separated resource strings into arrays, string lists or File lists, and parseResStr
 * also drops names that resolve outside the given directory. Null or empty input gives an empty
 * result in all three methods.
 */
package com.sellarel.feifeinote.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ParseRes {

    /**
     * 根据资源字符串解析资源，返回File List
     * @param resStr 资源字符串
     * @param fromDirectory 资源文件夹
     * @return 返回获得的File List
     */
    public static List<File> parseResStr(String resStr, File fromDirectory) {
        List<File> files = new ArrayList<>();
        if (!TextUtils.isEmpty(resStr)) {
            // String.split drops trailing empty names but keeps inner ones. "a;;b" gives "a", "",
            // "b", and the empty name resolves to the directory itself, which fails the inside
            // check and is dropped.
            String[] ress = resStr.split(";");
            for (String res : ress) {
                File file = new File(fromDirectory, res);
                if (isInsideDir(fromDirectory, file)) {
                    files.add(file);
                }
            }
        }
        return files;
    }

    /**
     * @param resStr  字符串
     * @return 返回 返回List<String>
     */
    public static List<String> parseResStrToList(String resStr) {
        // Returns a mutable ArrayList, which mergeRes relies on when it calls removeAll.
        List<String> ress = new ArrayList<>();
        if (!TextUtils.isEmpty(resStr)) {
            String[] resArray = resStr.split(";");
            Collections.addAll(ress, resArray);
        }
        return ress;
    }

    /**
     * @param resStr  字符串
     * @return 返回 返回String[]
     */
    public static String[] parseResStrToString(String resStr) {
        return !TextUtils.isEmpty(resStr) ? resStr.split(";"): new String[0];
    }

    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = (dir != null ? dir : new File("")).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            // A path that cannot be canonicalized counts as outside, so its name is skipped.
            e.printStackTrace();
            return false;
        }
    }

}
