/*
 * Callbacks for a flying's detail screen: loading it, liking it, which returns like and look
 * counts, and reporting it.
 */
package com.sellarel.feifeinote.view;

import com.sellarel.feifeinote.bean.flying.FlyingForDetail;

public interface FlyingDetailView {
    void getFlyingSuccess(FlyingForDetail flyingForDetail);

    void getFlyingFail(String msg);

    void likeSuccess(int like, int look);

    void likeFail(String msg);

    void reportSuccess(String msg);

    void reportFail(String msg);
}
