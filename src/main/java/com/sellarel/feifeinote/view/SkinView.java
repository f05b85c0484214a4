/*
 * Declares no callbacks; it only gives the skin screen a view type.
 */
package com.sellarel.feifeinote.view;

public interface SkinView {
}
