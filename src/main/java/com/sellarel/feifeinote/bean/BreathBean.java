/*
 * Immutable holder pairing a Token with an unread count. Both fields are set once in the
 * constructor and only read afterwards.
 */
package com.sellarel.feifeinote.bean;

import com.sellarel.feifeinote.bean.people.Token;

/**
 * 心跳(verify)结果：新token和未读通知数
 */
public class BreathBean {
    private Token token;
    private int noticeNum;

    public BreathBean(Token token, int noticeNum) {
        this.token = token;
        this.noticeNum = noticeNum;
    }

    public Token getToken() {
        return token;
    }

    public int getNoticeNum() {
        return noticeNum;
    }
}
