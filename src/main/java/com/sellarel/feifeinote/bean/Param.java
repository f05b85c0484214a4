package com.sellarel.feifeinote.bean;

/**
 * 请求参数
 */
public class Param {
    private String name;
    private String value;

    public Param(String name, String value) {
        this.name = name;
        this.value = value == null ? "" : value; // okhttp refuses a null form value (e.g. no location yet)
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
