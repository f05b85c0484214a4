/*
 * Callbacks for password recovery: sending a security code and setting a new password.
 */
package com.sellarel.feifeinote.view;

public interface ForgetView {
    void sendSecurityCodeSuccess();

    void sendSecurityCodeFail(String msg);

    void setNewPasswordSuccess();

    void setNewPasswordFail(String msg);
}
