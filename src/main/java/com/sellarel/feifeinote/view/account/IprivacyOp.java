/*
 * SecurityPresenter's privacy-password results, where status is true on success and msg is the
 * text to show either way.
 */
package com.sellarel.feifeinote.view.account;

public interface IprivacyOp {
    void setPrivacy(boolean status, String msg);

    void cancelPrivacy(boolean status, String msg);

    void resetPrivacy(boolean status, String msg);
}
