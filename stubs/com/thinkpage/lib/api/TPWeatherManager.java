/*
 * Stand-in for the ThinkPage weather SDK's TPWeatherManager (com.thinkpage.lib.api, not served), written from the
 * app's calls, in place of the weather server: it answers, on the main looper, from a city-to-weather table that a
 * run fills with putWeather; for any other city it answers null with a message.
 */
package com.thinkpage.lib.api;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class TPWeatherManager {
    public enum TPWeatherReportLanguage {
        kSimplifiedChinese
    }

    public enum TPTemperatureUnit {
        kCelsius
    }

    private static final TPWeatherManager sInstance = new TPWeatherManager();
    private static final Map<String, TPWeatherNow> sWeather = new HashMap<>();

    public static TPWeatherManager sharedWeatherManager() {
        return sInstance;
    }

    /** The current weather the server gives for a city name, as asked (the app drops "市": "北京"); null removes it. */
    public static void putWeather(String city, TPWeatherNow now) {
        sWeather.put(city, now);
    }

    /** The stand-in server takes any key. */
    public void initWithKeyAndUserId(String key, String userId) {
    }

    /** The table holds texts as given, so language and unit change nothing. */
    public void getWeatherNow(final TPCity city, TPWeatherReportLanguage language, TPTemperatureUnit unit,
                              final TPListeners.TPWeatherNowListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                TPWeatherNow now = sWeather.get(city.name);
                listener.onTPWeatherNowAvailable(now, now == null ? "没有城市“" + city.name + "”的天气" : null);
            }
        });
    }
}
