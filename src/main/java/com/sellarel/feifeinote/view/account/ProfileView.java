/*
 * Callbacks reporting whether a profile update succeeded, with a message on failure.
 */
package com.sellarel.feifeinote.view.account;

public interface ProfileView {
    void updateSuccess();

    void updateFail(String msg);
}
