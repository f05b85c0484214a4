/*
 * Stand-in for the ThinkPage weather SDK's TPCity (com.thinkpage.lib.api, not served), written from the app's
 * calls: the city a weather request is for, by name.
 */
package com.thinkpage.lib.api;

public class TPCity {
    final String name;

    public TPCity(String name) {
        this.name = name;
    }
}
