/*
 * Declares no methods, so any class can implement it without adding code.
 */
package com.sellarel.feifeinote.view;

public interface BaseView {
}
