/*
 * Sends multipart form POSTs to named server APIs with OkHttp and returns the response body as a
 * string. Requests are either signed, with a seconds timestamp and a sign from UrlSign, or
 * unsigned. Each call builds a new client and runs synchronously on the calling thread. The
 * visitOSS methods instead upload a file through OSSHelper, and one of them attaches a server
 * callback whose body carries the same sign, timestamp and version values.
 */
package com.sellarel.feifeinote.net;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.sellarel.feifeinote.bean.Api;
import com.sellarel.feifeinote.bean.Param;
import com.sellarel.feifeinote.bean.people.User;
import com.sellarel.feifeinote.dao.UserManager;
import com.sellarel.feifeinote.module.oss.OSSHelper;
import com.sellarel.feifeinote.module.oss.bean.OSSKey;
import com.sellarel.feifeinote.utils.L;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Interview {

    public static String visitSecurity(String apiName, List<Param> params) throws IOException {
        return visitSecurity(Api.DefaultApiVersion, apiName, params);
    }

    public static String visitSecurity(Api.Version version, String apiName, List<Param> params) throws IOException {
        String json = null;
        OkHttpClient client = new OkHttpClient();
        MultipartBody.Builder multipartBodyBulder = new MultipartBody.Builder();
        multipartBodyBulder.setType(MultipartBody.FORM);
        // The stored user's token and uid feed the sign, so a user must already be stored before
        // this is called.
        User user = UserManager.getInstance().readUser();
        // Unix time in whole seconds, e.g. 5999 ms gives "5"; the same string goes into the sign
        // and into the timestamp field.
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        // The sign covers the API's URI, while the request itself goes to the API's full URL
        // below.
        String sign = UrlSign.sign(Api.getInstance().getUri(apiName), user.getToken().getTokenStr(), user.getUid(), timestamp);
        multipartBodyBulder.addFormDataPart("sign", sign);
        multipartBodyBulder.addFormDataPart("timestamp", timestamp);
        multipartBodyBulder.addFormDataPart("version", version.toString());
        // Caller params follow the fixed fields; a param with an existing name adds a second part
        // rather than replacing the first.
        for (Param param : params) {
            multipartBodyBulder.addFormDataPart(param.getName(), param.getValue());
        }
        Request request = new Request.Builder().url(Api.getInstance().getUrl(apiName)).post(multipartBodyBulder.build()).build();
        // execute blocks until the response arrives and throws IOException on network failure, so
        // this must run off the Android main thread.
        Response response = client.newCall(request).execute();
        if (response.isSuccessful()) {
            json = response.body().string();
            L.i("json:" + json);
            // An empty body is returned as null, the same as a failed status, so callers cannot
            // tell the two apart from the result.
            if (json.isEmpty()) {
                json = null;
            }
        } else {
            // On a status outside 200-299 only the error body is logged, and the method returns
            // null.
            L.s("访问错误:" + response.body().string());
        }

        return json;
    }

    /**
     * Same signed request as above, but the sign uses the uid and token passed in instead of the
     * stored user.
     */
    public static String visitSecurity(Api.Version version, String apiName, String uid, String token, List<Param> params) throws IOException {
        String json = null;
        OkHttpClient client = new OkHttpClient();
        MultipartBody.Builder multipartBodyBulder = new MultipartBody.Builder();
        multipartBodyBulder.setType(MultipartBody.FORM);
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        String sign = UrlSign.sign(Api.getInstance().getUri(apiName), token, uid, timestamp);
        multipartBodyBulder.addFormDataPart("sign", sign);
        multipartBodyBulder.addFormDataPart("timestamp", timestamp);
        multipartBodyBulder.addFormDataPart("version", version.toString());
        for (Param param : params) {
            multipartBodyBulder.addFormDataPart(param.getName(), param.getValue());
        }
        Request request = new Request.Builder().url(Api.getInstance().getUrl(apiName)).post(multipartBodyBulder.build()).build();
        Response response = client.newCall(request).execute();
        if (response.isSuccessful()) {
            json = response.body().string();
            L.i("json:" + json);
            if (json.isEmpty()) {
                json = null;
            }
        } else {
            L.s("访问错误:" + response.body().string());
        }

        return json;
    }

    /**
     * Unsigned variant: only the caller's params are sent, with no sign, timestamp or version
     * fields.
     */
    public static String visit(String apiName, List<Param> params) throws IOException {
        String json = null;
        OkHttpClient client = new OkHttpClient();
        MultipartBody.Builder multipartBodyBulder = new MultipartBody.Builder();
        multipartBodyBulder.setType(MultipartBody.FORM);
        for (Param param : params) {
            multipartBodyBulder.addFormDataPart(param.getName(), param.getValue());
        }
        Request request = new Request.Builder().url(Api.getInstance().getUrl(apiName)).post(multipartBodyBulder.build()).build();
        Response response = client.newCall(request).execute();
        if (response.isSuccessful()) {
            json = response.body().string();
            L.i("json:" + json);
            if (json.isEmpty()) {
                json = null;
            }
        } else {
            L.s("访问错误:" + response.body().string());
        }

        return json;
    }

    public String visitOSS(Api.Version version, String bucketName, String key, File file, String apiName, Map<String, String> callbackParam,
                           Map<String, String> callbackCustomVars) throws ClientException, ServiceException {
        User user = UserManager.getInstance().readUser();
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        // Signed the same way as visitSecurity, but the values travel to OSS as custom callback
        // variables instead of form fields.
        String sign = UrlSign.sign(Api.getInstance().getUri(apiName), user.getToken().getTokenStr(), user.getUid(), timestamp);
        // This changes the caller's maps. callbackParam should already hold a callbackBody, which
        // gets three placeholders appended, e.g. "a=1" becomes
        // "a=1&sign=${x:sign}&timestamp=${x:timestamp}&version=${x:version}".
        callbackParam.put("callbackUrl", Api.getInstance().getUrl(apiName));
        callbackParam.put("callbackBody", callbackParam.get("callbackBody") + "&sign=${x:sign}");
        callbackParam.put("callbackBody", callbackParam.get("callbackBody") + "&timestamp=${x:timestamp}");
        callbackParam.put("callbackBody", callbackParam.get("callbackBody") + "&version=${x:version}");
        // These keys match the ${x:...} placeholders appended above.
        callbackCustomVars.put("x:sign", sign);
        callbackCustomVars.put("x:timestamp", timestamp);
        callbackCustomVars.put("x:version", version.toString());
        return OSSHelper.getInstance().putObject(bucketName, key, file.getAbsolutePath(), callbackParam, callbackCustomVars);
    }

    public void visitOSS(String bucketName, String key, File file) throws ClientException, ServiceException {
        // Plain upload with no callback; the key is paired with the local file's absolute path.
        OSSHelper.getInstance().putObject(bucketName, new OSSKey(key, file.getAbsolutePath()));
    }
}
