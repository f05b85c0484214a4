/*
 * Image helpers: decoding a file at a reduced sample size to save memory, launching the system
 * crop activity, and re-encoding a file as a JPEG.
 */
package com.sellarel.feifeinote.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageUtils {

    public static int getScreenWidth(Context context) {
        return ScreenUtils.getScreenWidth(context);
    }

    /**
     * 按所需尺寸采样解码图片
     */
    public static Bitmap decodeSampledBitmapFromPath(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions into options, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles the sample size while the halved image still covers both required sides; e.g.
        // 4000×3000 for 1000×1000 gives 2, since 4 would leave 750 in height. An unreadable file
        // leaves outWidth at -1, so the size stays 1.
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 调用系统裁剪，结果写回原 uri
     */
    public static void cropImageUri(Activity activity, Uri uri, int aspectX, int aspectY, int outputX, int outputY, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        // The crop is written back to the same uri and return-data is false, so the caller reads
        // the file, not an intent extra.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 将图片压缩为 JPEG 保存到 destPath
     */
    public static void saveBitmap(String srcPath, String destPath) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath);
        // An unreadable source becomes an IOException rather than a null bitmap passed to
        // compress.
        if (bitmap == null)
            throw new IOException("无法读取图片: " + srcPath);
        try (OutputStream out = new FileOutputStream(destPath)) {
            // Quality 80 on a 0 to 100 scale.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        bitmap.recycle();
    }
}
