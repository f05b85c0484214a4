/*
 * Tags that record which screen started an activity; MyWidget passes WIDGET.
 */
package com.sellarel.feifeinote.utils;

public enum FromType {
	MAIN,
	ALARM,
	WIDGET,
	LOOKNOTE;
}
