/*
 * Callbacks reporting whether sending feedback succeeded, with a message on failure.
 */
package com.sellarel.feifeinote.view.account;

public interface FeedbackView {
    void feedbackSuccess();

    void feedbackFail(String msg);
}
