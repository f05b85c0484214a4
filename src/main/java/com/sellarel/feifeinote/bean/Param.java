package com.sellarel.feifeinote.bean;

/**
 * 请求参数
 */
public class Param {
    private String name;
    private String value;

    public Param(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
