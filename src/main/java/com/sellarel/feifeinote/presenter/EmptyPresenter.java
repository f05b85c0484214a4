/*
 * Presenter for EmptyView that adds nothing to BasePresenter's behavior.
 */
package com.sellarel.feifeinote.presenter;

import com.sellarel.feifeinote.view.EmptyView;

public class EmptyPresenter extends BasePresenter<EmptyView> {
}
