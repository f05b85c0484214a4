/*
 * Stand-in for jzxiang TimePickerDialog's listener.OnDateSetListener (com.jzxiang.pickerview, not served),
 * written from the app's calls: receives the chosen time in epoch milliseconds.
 */
package com.jzxiang.pickerview.listener;

import com.jzxiang.pickerview.TimePickerDialog;

public interface OnDateSetListener {
    void onDateSet(TimePickerDialog timePickerView, long millseconds);
}
