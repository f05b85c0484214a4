/*
 * Holds the server host read from resources and builds request paths and full URLs from an API
 * name. init must run first; until then getInstance returns null.
 */
package com.sellarel.feifeinote.bean;

import android.content.Context;

import com.sellarel.feifeinote.R;

/**
 * 服务器接口地址，主机来自设置 R.string.api_host
 */
public class Api {

    public enum Version {
        V1("1");

        private String value;

        Version(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            // Gives the bare number, so V1 prints as 1.
            return value;
        }
    }

    public static final Version DefaultApiVersion = Version.V1;

    private static Api instance;
    private String host;

    private Api(String host) {
        // Strips one trailing slash so the join with getUri has no double slash. Only one slash is
        // removed.
        this.host = host.endsWith("/") ? host.substring(0, host.length() - 1) : host;
    }

    public static void init(Context context) {
        instance = new Api(context.getString(R.string.api_host));
    }

    public static Api getInstance() {
        return instance;
    }

    /**
     * @return 接口路径，参与签名，如：/api/login
     */
    public String getUri(String apiName) {
        return "/api/" + apiName;
    }

    /**
     * @return 完整地址，如：http://127.0.0.1:18080/api/login
     */
    public String getUrl(String apiName) {
        return host + getUri(apiName);
    }
}
