/*
 * Wraps one OSS client that init creates from the endpoint and key resources; getInstance returns
 * null until init runs. Its methods upload a local file, download an object as a stream, and build
 * an object address for image loading. One upload variant asks OSS to call the server and returns
 * that reply's body.
 */
package com.sellarel.feifeinote.module.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.sellarel.feifeinote.R;
import com.sellarel.feifeinote.module.oss.bean.OSSKey;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * 阿里云OSS，endpoint与AK/SK来自设置
 */
public class OSSHelper {
    private static OSSHelper instance;
    private OSS oss;

    private OSSHelper(Context context) {
        // The application context is used so the client does not keep a reference to the passed
        // context, which may be an Activity.
        oss = new OSSClient(context.getApplicationContext(), context.getString(R.string.oss_endpoint),
                new OSSPlainTextAKSKCredentialProvider(context.getString(R.string.oss_access_key_id),
                        context.getString(R.string.oss_access_key_secret)));
    }

    public static void init(Context context) {
        instance = new OSSHelper(context);
    }

    public static OSSHelper getInstance() {
        return instance;
    }

    /**
     * 上传并回调服务器
     *
     * @return 回调服务器返回的内容
     */
    public String putObject(String bucket, String key, String localPath, Map<String, String> callbackParam,
                            Map<String, String> callbackVars) throws ClientException, ServiceException {
        PutObjectRequest request = new PutObjectRequest(bucket, key, localPath);
        request.setCallbackParam(callbackParam);
        request.setCallbackVars(callbackVars);
        return oss.putObject(request).getServerCallbackReturnBody();
    }

    public void putObject(String bucket, OSSKey key) throws ClientException, ServiceException {
        oss.putObject(new PutObjectRequest(bucket, key.getObjectKey(), key.getLocalFilePath()));
    }

    public void putMultiObject(String bucket, List<OSSKey> keys) throws ClientException, ServiceException {
        // Uploads one file at a time. The first failure throws and stops the loop, and files
        // uploaded before it stay uploaded.
        for (OSSKey key : keys) {
            putObject(bucket, key);
        }
    }

    public InputStream getObject(String bucket, String key) throws ClientException, ServiceException {
        // The caller receives the open content stream and is responsible for closing it.
        return oss.getObject(new GetObjectRequest(bucket, key)).getObjectContent();
    }

    /**
     * @return 对象的公开地址（用于图片加载）
     */
    public String getObjectUrl(String bucket, String key) {
        return oss.presignPublicObjectURL(bucket, key);
    }
}
