/*
 * Request outcome created through newInstance. It holds a code, where only 200 counts as success,
 * a description, and optional string, object and key-value extras. The string and object setters
 * return this, so they chain after newInstance.
 */
package com.sellarel.feifeinote.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求结果，code 为 200 时成功
 */
public class ResultCode {
    private static final int SUCCESS = 200;

    private int code;
    private String desc;
    private String string;
    private Object object;
    /**
     * setKey overwrites a repeated key, and getKey returns null for a key that was never set.
     */
    private Map<String, String> keys = new HashMap<>();

    protected ResultCode() {
    }

    public static ResultCode newInstance(int code, String desc) {
        ResultCode resultCode = new ResultCode();
        resultCode.code = code;
        resultCode.desc = desc;
        return resultCode;
    }

    public boolean isSuccess() {
        return code == SUCCESS;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public ResultCode setString(String string) {
        this.string = string;
        return this;
    }

    public String getString() {
        return string;
    }

    public boolean existString() {
        // Null and the empty string both count as absent.
        return string != null && !string.isEmpty();
    }

    public ResultCode setObject(Object object) {
        this.object = object;
        return this;
    }

    public Object getObject() {
        return object;
    }

    public void setKey(String key, String value) {
        keys.put(key, value);
    }

    public String getKey(String key) {
        return keys.get(key);
    }
}
