/*
 * All three public getters return the same number from noticeNum, which casts the result of SP.get
 * for notice_num to int.
 */
package com.sellarel.feifeinote.module.badge;

import com.sellarel.feifeinote.utils.SP;

/**
 * 未读通知的角标数，来自SP的notice_num
 */
public class BadgeManager {

    /**
     * @return 主界面菜单按钮的红点数
     */
    public static int menuButton() {
        return noticeNum();
    }

    /**
     * @return 个人中心“消息通知”的角标数
     */
    public static int accountNotice() {
        return noticeNum();
    }

    /**
     * @return 侧滑菜单昵称的红点数
     */
    public static int menuNickname() {
        return noticeNum();
    }

    private static int noticeNum() {
        return (int) SP.get("notice_num", 0);
    }
}
