/*
 * Sets up the app's shared services once when the process starts, before any activity is created.
 * initUtils runs first, preparing SP, T, L, JodaTime, SkinManager, Fresco and Universal Image
 * Loader, then UserManager, Api and OSSHelper get this context, and MobclickAgent settings come
 * last.
 */
package com.sellarel.feifeinote.activity.base;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.sellarel.feifeinote.R;
import com.sellarel.feifeinote.bean.Api;
import com.sellarel.feifeinote.dao.UserManager;
import com.sellarel.feifeinote.module.oss.OSSHelper;
import com.sellarel.feifeinote.module.skin.SkinManager;
import com.sellarel.feifeinote.utils.L;
import com.sellarel.feifeinote.utils.SP;
import com.sellarel.feifeinote.utils.T;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.analytics.MobclickAgent;

import net.danlew.android.joda.JodaTimeAndroid;

public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        initUtils();
        UserManager.init(this);
        Api.init(this);
        OSSHelper.init(this);
        initOther();

    }

    private void initOther() {
        // 设置友盟调试模式，上线关闭
        MobclickAgent.setDebugMode(false);
    }

    private void initUtils() {
        SP.init(this);
        T.init(true);
        L.init(false, 5);
        JodaTimeAndroid.init(this);
        SkinManager.getInstance().init(this);
        Fresco.initialize(this);

        initImageLoader(getApplicationContext());
    }

    private void initImageLoader(Context context) {
        // RGB_565 keeps two bytes per pixel instead of the four of ARGB_8888, halving bitmap
        // memory, but drops transparency.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.uil_loding) // 加载中
                .showImageForEmptyUri(R.drawable.uil_failure) // 空的资源路径
                .showImageOnFail(R.drawable.uil_failure)  // 加载失败
                .cacheInMemory(true)
                .cacheOnDisk(true) //缓存到磁盘
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // Keeps a single decoded size per image in memory, stores files without a size limit under
        // the app's external "flying" folder, and with LIFO loads the most recently requested
        // images first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .denyCacheImageMultipleSizesInMemory()
                .diskCache(new UnlimitedDiskCache(context.getExternalFilesDir("flying")))
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(options)
                .build();
        // Must run before any ImageLoader display call, which is why it happens at application
        // start.
        ImageLoader.getInstance().init(config);
    }
}
