/*
 * Stand-in for the ThinkPage weather SDK's TPWeatherNow (com.thinkpage.lib.api, not served), written from the
 * app's calls: the current weather of a city; text is its description (e.g. "晴").
 */
package com.thinkpage.lib.api;

public class TPWeatherNow {
    public String text;
}
