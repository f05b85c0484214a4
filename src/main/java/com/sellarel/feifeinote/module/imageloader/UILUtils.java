/*
 * Builds Universal-Image-Loader display options from one shared builder: the same loading and
 * failure placeholders, EXACTLY_STRETCHED scaling and RGB_565 bitmaps. Only caching differs.
 * localSimple caches in memory, the network options cache in memory and on disk, and localHead and
 * localBackground do not cache. Every call builds a new options object.
 */
package com.sellarel.feifeinote.module.imageloader;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.sellarel.feifeinote.R;

/**
 * Universal-Image-Loader 的显示选项
 */
public class UILUtils {

    /**
     * 本地记事图片：本地文件不缓存到磁盘
     */
    public static DisplayImageOptions localSimple() {
        return builder().cacheInMemory(true).build();
    }

    /**
     * 飞记网络图片
     */
    public static DisplayImageOptions flyingSimple() {
        return network();
    }

    public static DisplayImageOptions flyingUserHead() {
        return network();
    }

    public static DisplayImageOptions flyingUserBackground() {
        return network();
    }

    /**
     * 自己的头像：修改后立即显示新图，不做内存缓存
     */
    public static DisplayImageOptions localHead() {
        return builder().build();
    }

    public static DisplayImageOptions localBackground() {
        return builder().build();
    }

    private static DisplayImageOptions network() {
        return builder().cacheInMemory(true).cacheOnDisk(true).build();
    }

    // 与BaseApplication中的默认选项相同，不含缓存设置
    private static DisplayImageOptions.Builder builder() {
        // RGB_565 uses two bytes per pixel and has no alpha channel, so transparent areas are not
        // kept.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.uil_loding) // 加载中
                .showImageForEmptyUri(R.drawable.uil_failure) // 空的资源路径
                .showImageOnFail(R.drawable.uil_failure) // 加载失败
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565);
    }
}
