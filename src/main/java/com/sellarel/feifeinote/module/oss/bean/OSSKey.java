/*
 * Pairs a storage object key with the local file to upload to it, as read by OSSHelper.putObject;
 * both are fixed at construction.
 */
package com.sellarel.feifeinote.module.oss.bean;

/**
 * OSS的key与本地文件
 */
public class OSSKey {
    private String objectKey;
    private String localFilePath;

    public OSSKey(String objectKey, String localFilePath) {
        this.objectKey = objectKey;
        this.localFilePath = localFilePath;
    }

    public String getObjectKey() {
        return objectKey;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }
}
