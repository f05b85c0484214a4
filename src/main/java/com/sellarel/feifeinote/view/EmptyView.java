/*
 * Declares no methods; SecurityPresenter uses it as its view type and reports through separate
 * listeners.
 */
package com.sellarel.feifeinote.view;

public interface EmptyView {
}
