/*
 * Manages note attachments in three app-specific external directories: "user_note_cache" stages
 * files, "user_note" holds note resources and "user_flying" holds flying resources. Resource names
 * arrive as ";"-separated strings or lists and are resolved inside the target directory. Files are
 * moved out of the cache with FileUtils.removeFiles or deleted with FileUtils.deleteFiles. Save
 * and move methods report failure by IOException or a false result, while the delete methods turn
 * IOException into false.
 */
package com.sellarel.feifeinote.utils;

import android.content.Context;
import android.text.TextUtils;

import com.sellarel.feifeinote.bean.note.resource.NoteResource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class NoteResourceManager {

    /**
     * 缓存笔记资源到临时文件夹
     * @return 是否保存成功
     */
    public static boolean saveNoteResourceToCache(Context context, NoteResource noteResource) {
        // Any IOException from NoteResource.save becomes a false result, with the stack trace
        // printed.
        File resCache = context.getExternalFilesDir("user_note_cache");
        try {
            noteResource.save(resCache);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 保存笔记资源
     * @throws IOException
     */
    public static void saveNoteResourceIS(Context context, InputStream is, String filename) throws IOException {
        File resFile = context.getExternalFilesDir("user_note");
        // resolveInDir throws IOException for a name that escapes resFile, before the stream is
        // read.
        FileUtils.saveFile(is, resolveInDir(resFile, filename));
    }

    /**
     * 保存投影资源
     * @throws IOException
     */
    public static void saveFlyingResourceIS(Context context, InputStream is, String filename) throws IOException {
        File resFile = context.getExternalFilesDir("user_flying");
        FileUtils.saveFile(is, resolveInDir(resFile, filename));
    }

    /**
     * 合并资源文件夹
     * @param addResStr  新资源字符串
     * @param delResStr  旧资源字符串，新资源中没有的将被删除
     * @return 是否成功
     * @throws IOException
     */
    public static boolean mergeRes(Context context, String addResStr, String delResStr) throws IOException {
        // For example, with add "a;b;c" and del "b;d", addRes becomes [a, c] and is moved from the
        // cache. delRes then becomes [d] and is deleted from user_note, while b is left where it
        // is.
        List<String> addRes = ParseRes.parseResStrToList(addResStr);
        List<String> delRes = ParseRes.parseResStrToList(delResStr);
        addRes.removeAll(ParseRes.parseResStrToList(delResStr));
        // Deletion runs only after a successful transfer, so a failed move leaves the old
        // resources untouched.
        if(!transferRes(context, addRes)) {
            return false;
        } else {
            delRes.removeAll(ParseRes.parseResStrToList(addResStr));
            return FileUtils.deleteFiles(delRes, context.getExternalFilesDir("user_note"));
        }
    }

    /**
     * 传输资源 从 临时资源文件夹 到 笔记资源文件夹
     * @param ress  资源List
     * @return 是否移动成功，如果为空直接返回true
     * @throws IOException
     */
    public static boolean transferRes(Context context, List<String> ress) throws IOException {
        if (ress.isEmpty()) {
            return true;
        }
        File resCache = context.getExternalFilesDir("user_note_cache");
        List<File> files = new ArrayList<>();
        for (String resValue : ress) {
            // Unlike the String overload, a name that escapes the cache here throws IOException
            // instead of being skipped.
            files.add(resolveInDir(resCache, resValue));
        }
        File resNoteDirectory = context.getExternalFilesDir("user_note");
        return FileUtils.removeFiles(files, resNoteDirectory);
    }

    /**
     * 传输资源 从 临时资源文件夹 到 笔记资源文件夹
     * @param resStr  资源字符串
     * @return 是否移动成功，如果为空直接返回true
     * @throws IOException
     */
    public static boolean transferRes(Context context, String resStr) throws IOException {
        if (TextUtils.isEmpty(resStr)) {
            return true;
        }
        File resCache = context.getExternalFilesDir("user_note_cache");
        // parseResStr drops names that resolve outside the cache, so those names are neither moved
        // nor reported.
        List<File> files = ParseRes.parseResStr(resStr, resCache);
        File resNoteDirectory = context.getExternalFilesDir("user_note");
        return FileUtils.removeFiles(files, resNoteDirectory);
    }

    /**
     * 传输临时资源到投影资源
     * @param resStr  资源字符串
     * @return 是否移动成功，如果为空直接返回true
     * @throws IOException
     */
    public static boolean transferResToFlyingRes(Context context, String resStr) throws IOException {
        if (TextUtils.isEmpty(resStr)) {
            return true;
        }
        File resCache = context.getExternalFilesDir("user_note_cache");
        List<File> files = ParseRes.parseResStr(resStr, resCache);
        File resFlyingDirectory = context.getExternalFilesDir("user_flying");
        return FileUtils.removeFiles(files, resFlyingDirectory);
    }

    /**
     * 根据资源List删除投影资源
     * @param ofResources 资源
     * @return 是否删除成功
     */
    public static boolean deleteFlyingResource(Context context, List<String> ofResources) {
        // An empty list returns true without touching the directory; a name outside the directory
        // makes deleteFiles return false.
        if (ofResources.isEmpty()) {
            return true;
        }
        try {
            return FileUtils.deleteFiles(ofResources, context.getExternalFilesDir("user_flying"));
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 根据资源List删除笔记资源
     * @param ofResources 资源
     * @return 是否删除成功
     */
    public static boolean deleteNoteResource(Context context, List<String> ofResources) {
        if (ofResources.isEmpty()) {
            return true;
        }
        try {
            return FileUtils.deleteFiles(ofResources, context.getExternalFilesDir("user_note"));
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Resolves name inside dir or throws IOException. Appending the separator stops
     * "/x/user_note2" from passing as inside "/x/user_note".
     */
    private static File resolveInDir(File dir, String name) throws IOException {
        File file = new File(dir, name);
        String base = (dir != null ? dir : new File("")).getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        if (!file.getCanonicalPath().startsWith(base)) {
            throw new IOException("Invalid resource name: " + name);
        }
        return file;
    }

}
