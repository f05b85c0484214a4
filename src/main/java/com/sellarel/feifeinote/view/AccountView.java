/*
 * Callbacks AccountPresenter uses to report logout, image upload and like-count results.
 */
package com.sellarel.feifeinote.view;

public interface AccountView {
    void logout();

    void modifyHeadSuccess();

    void modifyHeadFail(String msg);

    void modifyBackgroundSuccess();

    void modifyBackgroundFail(String msg);

    void updateFlyingLike(int flyingLikeNum);
}
