/*
 * Login token returned by the server together with its result code. It carries the token text and
 * its creation and expiry times as strings. expired parses the expiry time and reports the token
 * as expired five minutes early.
 */
package com.sellarel.feifeinote.bean.people;

import com.sellarel.feifeinote.bean.ResultCode;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class Token extends ResultCode {
    private String tokenStr;
    private String createdAt;
    private String expiredAt;

    public Token(String tokenStr, String createdAt, String expiredAt) {
        this.tokenStr = tokenStr;
        this.createdAt = createdAt;
        this.expiredAt = expiredAt;
    }

    /**
     * Empty token: all three strings are empty, so expired cannot be used on it, because an empty
     * expiry does not parse.
     */
    public Token() {
        tokenStr = "";
        createdAt = "";
        expiredAt = "";
    }

    public String getTokenStr() {
        return tokenStr;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getExpiredAt() {
        return expiredAt;
    }

    /**
     * 检测token是否过期（提前5分钟视为过期）
     *
     * @return true if expired
     * false if not expired
     */
    public boolean expired() {
        // expiredAt must match yyyy-MM-dd HH:mm:ss, or Joda-Time throws IllegalArgumentException.
        // The time is read in the device's default time zone.
        DateTime old = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").parseDateTime(expiredAt);
        // Example: an expiry of 12:00:00 becomes 11:55:00, so at 11:55:01 the token already counts
        // as expired.
        return DateTime.now().isAfter(old.plusMinutes(-5));
    }
}
