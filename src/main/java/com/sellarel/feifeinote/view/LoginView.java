/*
 * Login screen callbacks, covering the login itself and the sync download that may follow it.
 */
package com.sellarel.feifeinote.view;

public interface LoginView {
    /**
     * @param isSync 是否继续下载同步数据
     */
    void loginSuccess(boolean isSync);

    void loginFail(String msg);

    void syncSuccess();

    void syncProgress(String msg);

    void syncFail(String msg);
}
