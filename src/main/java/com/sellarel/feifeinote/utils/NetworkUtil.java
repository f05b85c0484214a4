/*
 * Reports whether the active network is connected. With no active network, getActiveNetworkInfo
 * gives null and the result is false. Presenters call it before starting server tasks.
 */
package com.sellarel.feifeinote.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    /**
     * @return 是否已连接网络
     */
    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
