/*
 * Holds the result of a version check. The constructor sets only whether an update exists; the
 * other fields stay 0 or null until setVersionInfo fills them.
 */
package com.sellarel.feifeinote.module.update;

/**
 * 服务器返回的版本信息
 */
public class AppVersion {
    private boolean isUpdate;//是否有新版本
    private int versionCode;
    private String versionName;
    private String description;
    private String url;//下载地址

    public AppVersion(boolean isUpdate) {
        this.isUpdate = isUpdate;
    }

    /**
     * Overwrites all four fields together, and a null argument stays null.
     */
    public void setVersionInfo(int versionCode, String versionName, String description, String url) {
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.description = description;
        this.url = url;
    }

    public boolean isUpdate() {
        return isUpdate;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }
}
