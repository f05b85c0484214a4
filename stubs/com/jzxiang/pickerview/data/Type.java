/*
 * Stand-in for jzxiang TimePickerDialog's data.Type (com.jzxiang.pickerview, not served), written from the app's calls:
 * which wheels the picker shows. The app uses only MONTH_DAY_HOUR_MIN.
 */
package com.jzxiang.pickerview.data;

public enum Type {
    MONTH_DAY_HOUR_MIN
}
