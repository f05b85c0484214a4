/*
 * Callbacks for deleting a flying from its viewing screen, with a failure message.
 */
package com.sellarel.feifeinote.view;

public interface LookFlyingView {
    void deleteSuccess();

    void deleteFail(String msg);
}
