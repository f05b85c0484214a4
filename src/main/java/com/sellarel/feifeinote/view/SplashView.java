/*
 * Splash screen callbacks for a fresh install, an update, or a start in a given mode.
 */
package com.sellarel.feifeinote.view;

import com.sellarel.feifeinote.bean.Constant;

public interface SplashView {
    void install();

    void update();

    void start(Constant.START_MODE mode);
}
