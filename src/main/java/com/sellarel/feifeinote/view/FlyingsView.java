/*
 * Callbacks for the flying list screen, with success and failure pairs for refresh, loading more
 * and the top-flying list; each failure carries a message.
 */
package com.sellarel.feifeinote.view;

import com.sellarel.feifeinote.bean.FlyingTop;
import com.sellarel.feifeinote.bean.flying.FlyingForList;

import java.util.List;

public interface FlyingsView {
    void refreshSuccess(List<FlyingForList> flyings);

    void refreshFail(String msg);

    void loadSuccess(List<FlyingForList> flyings);

    void loadFail(String msg);

    void flyingTopSuccess(List<FlyingTop> flyingTops);

    void flyingTopFail(String msg);
}
