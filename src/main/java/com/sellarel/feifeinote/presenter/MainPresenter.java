/*
 * Binds the main screen's view type to the base presenter and adds no behaviour.
 */
package com.sellarel.feifeinote.presenter;

import com.sellarel.feifeinote.view.MainView;

public class MainPresenter extends BasePresenter<MainView> {

}
