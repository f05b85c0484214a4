/*
 * Stand-in for the ThinkPage weather SDK's TPListeners (com.thinkpage.lib.api, not served), written from the
 * app's calls: the callback of a current-weather request.
 */
package com.thinkpage.lib.api;

public class TPListeners {

    public interface TPWeatherNowListener {
        /** weatherNow is null on failure, and then error says why. */
        void onTPWeatherNowAvailable(TPWeatherNow weatherNow, String error);
    }
}
