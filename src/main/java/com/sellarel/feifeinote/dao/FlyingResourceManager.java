/*
 * Caches image files for flying posts in the app's external files folder user_flying, and fetches
 * missing files from the OSS bucket. getImage decodes a cached file. If the file is missing, it
 * downloads the object, writes it with saveFile and decodes the written copy. putImage stores a
 * bitmap as JPEG, and getImageFile returns a cached file only if it is present. The singleton must
 * first be created through getInstance(Context).
 */
package com.sellarel.feifeinote.dao;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.sellarel.feifeinote.bean.Constant;
import com.sellarel.feifeinote.module.oss.OSSHelper;
import com.sellarel.feifeinote.utils.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FlyingResourceManager {
    private File directory;
    private static FlyingResourceManager instance = null;

    private FlyingResourceManager(Context context) {
        // Files are named by the res string directly inside this folder.
        this.directory = context.getExternalFilesDir("user_flying");
    }

    public static FlyingResourceManager getInstance(Context context) {
        if(instance == null)
            synchronized (FlyingResourceManager.class)
            {
                if(instance==null)
                    instance = new FlyingResourceManager(context);
            }
        return instance;
    }

    /**
     * Returns null until getInstance(Context) has been called once.
     */
    public static FlyingResourceManager getInstance() {
        return instance;
    }

    public Bitmap getImage(String sid, String res) {
        File file = new File(directory, res);

        Bitmap bitmap = null;

        if (file.exists())
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        else {
            String bucketName = Constant.BUCKET_NAME;
            // The object key joins prefix, sid and file name, e.g. sid "abc" and res "1.jpg" give
            // "note/abc/1.jpg".
            String objectKey = "note/" + sid +"/"+res;
            try (InputStream stream = OSSHelper.getInstance().getObject(bucketName, objectKey)) {
                saveFile(stream,file);
                // 流已被写入文件，从缓存文件解码
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            } catch (ClientException e) {
                e.printStackTrace();
            } catch (ServiceException e) {
                L.e("RequestId", e.getRequestId());
                L.e("ErrorCode", e.getErrorCode());
                L.e("HostId", e.getHostId());
                L.e("RawMessage", e.getRawMessage());
            } catch (IOException e) {
                e.printStackTrace();
                file.delete(); // 下载不完整的缓存文件，下次重新下载
            }
        }
        return bitmap;
    }

    public File getImageFile(String res) {
        File file = new File(directory, res);

        // Returns null rather than a path when nothing is cached, so callers can tell a hit from a
        // miss.
        if (!file.exists())
            file = null;

        return file;
    }

    public boolean putImage(String res, Bitmap bitmap) {
        File file = new File(directory, res);

        boolean b = false;

        try (FileOutputStream fos = new FileOutputStream(file)) {
            // Quality 100 JPEG; the result is compress's success flag, or false if opening or
            // writing the file throws.
            b = bitmap.compress(Bitmap.CompressFormat.JPEG,100,fos);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return b;
    }

    public void saveFile(InputStream is, File file) throws IOException {
        // Creates the file if needed; the stream then truncates any existing content.
        file.createNewFile();
        try (FileOutputStream fos = new FileOutputStream(file)) {
            byte[] buffer = new byte[2048];
            int len;
            // Copies in 2 KB chunks until read returns -1; closing the input stream is left to the
            // caller.
            while ( (len = is.read(buffer)) != -1 )
                fos.write(buffer, 0, len);
            fos.flush();
        }
    }
}
