/*
 * Callbacks reporting whether registration succeeded, with a message on failure.
 */
package com.sellarel.feifeinote.view;

public interface RegisterView {
    void registerSuccess();

    void registerFail(String msg);
}
