/*
 * SecurityPresenter's account-password results: success, or failure with the message to show.
 */
package com.sellarel.feifeinote.view.account;

public interface IModifyPassword {
    void modifySuccess();

    void modifyFail(String msg);
}
