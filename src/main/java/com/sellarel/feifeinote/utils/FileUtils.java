/*
 * Copies, moves and deletes files between app directories. Every target is resolved against its
 * directory, and a name whose canonical path lands outside that directory is rejected. A move is a
 * copy followed by deleting the source. List operations stop at the first failure and return
 * false, leaving files already handled where they are.
 */
package com.sellarel.feifeinote.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class FileUtils {

    /**
     * 移动List中所有文件到指定目录
     * @param oldFiles 要移动的文件List
     * @param toDir 写入的指定目录
     * @return 是否移动成功
     * @throws IOException
     */
    public static boolean removeFiles(List<File> oldFiles, File toDir) throws IOException {
        // Stops at the first file that fails; files moved before it stay in toDir.
        for (File oldfile : oldFiles) {
            if(!removeFile(oldfile, toDir)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 移动单个文件到指定目录
     * @param oldFile 旧文件
     * @param toDir 指定目录
     * @return 是否移动成功
     * @throws IOException
     */
    public static boolean removeFile(File oldFile, File toDir) throws IOException {
        // When oldFile doesn't exist, nothing is copied and delete returns false, so the move
        // reports failure.
        copySingleFile(oldFile, toDir);
        return oldFile.delete();
    }

    /**
     * 删除List中所有文件
     * @param oldFiles 文件List
     * @return 是否删除成功
     * @throws IOException
     */
    public static boolean deleteFiles(List<File> oldFiles) throws IOException {
        for (File oldfile : oldFiles) {
            if(!oldfile.delete()) {
                return false;
            };
        }
        return true;
    }

    public static void saveFile(InputStream is, File file) throws IOException {
        // Both streams are closed on exit, including the stream the caller passed in.
        try (InputStream in = is; FileOutputStream fs = new FileOutputStream(file)) {
            byte[] buffer = new byte[1444];
            int byteread = 0;// 读取的字节数
            while ((byteread = in.read(buffer)) != -1) {
                fs.write(buffer, 0, byteread);
            }
        }
    }

    /**
     * 删除指定目录文件
     * @throws IOException
     */
    public static boolean deleteFiles(List<String> oldFiles, File dir) throws IOException {
        for (String oldfile : oldFiles) {
            File deleteFile = new File(dir, oldfile);
            // A name such as "../x" resolves outside dir and makes the method return false before
            // later entries are deleted.
            if(!isInsideDir(dir, deleteFile) || !deleteFile.delete()) {
                return false;
            };
        }
        return true;
    }

    public static String copySingleFile(File oldFile, File toDir) throws IOException {
        return copySingleFile(oldFile, toDir, oldFile.getName());
    }

    public static String copySingleFile(File oldFile, File toDir, String newFileName) throws IOException {
        int bytesum = 0;
        int byteread = 0;// 读取的字节数

        File targetfile = new File(toDir, newFileName);
        if (!isInsideDir(toDir, targetfile)) {
            throw new IOException("Invalid file name: " + newFileName);
        }

        // When the source is missing, nothing is written, yet the target path is still returned.
        if (oldFile.exists()) {
            try (InputStream is = new FileInputStream(oldFile);// 读入原文件
                 FileOutputStream fs = new FileOutputStream(targetfile)) {
                byte[] buffer = new byte[1444];
                while ((byteread = is.read(buffer)) != -1) {
                    bytesum += byteread;// 读取的字节数
                    fs.write(buffer, 0, byteread);
                }
            }
        }
        return targetfile.getAbsolutePath();
    }

    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = (dir != null ? dir : new File("")).getCanonicalPath();
        // Appending the separator keeps a sibling such as "/a/bc" from matching the base "/a/b". A
        // null dir is checked against the current working directory.
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

}
