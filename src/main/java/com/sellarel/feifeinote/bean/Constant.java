/*
 * Builds storage object keys under fixed folder prefixes. When url is true it turns them into an
 * address through OSSHelper for the feifeinote bucket. For example, getKeyFlying("12", "a.jpg",
 * false) gives flying/12/a.jpg.
 */
package com.sellarel.feifeinote.bean;

import com.sellarel.feifeinote.module.oss.OSSHelper;

/**
 * 常量与OSS的key
 */
public class Constant {
    public static final String BUCKET_NAME = "feifeinote";

    public enum START_MODE {
        NORMAL, LOGIN, WELCOME, FAIL
    }

    /**
     * @param url false返回OSS的key，true返回图片地址
     */
    public static String getKeyUserHead(String headName, boolean url) {
        return key("head/" + headName, url);
    }

    public static String getKeyBackground(String backgroundName, boolean url) {
        return key("background/" + backgroundName, url);
    }

    /**
     * @return 飞记资源的key前缀，如：flying/12/
     */
    public static String getKeyFlying(String flyingId) {
        return "flying/" + flyingId + "/";
    }

    public static String getKeyFlying(String flyingId, String resName, boolean url) {
        return key(getKeyFlying(flyingId) + resName, url);
    }

    private static String key(String key, boolean url) {
        // The url path needs OSSHelper.init to have run first. With url false, no OSS call is
        // made.
        return url ? OSSHelper.getInstance().getObjectUrl(BUCKET_NAME, key) : key;
    }
}
