/*
 * Shares one progress dialog across the app through static fields. showLoading builds the dialog
 * once and shows it, and setMessage changes its text while it is up. dismiss hides it and clears
 * the reference, so the next showLoading builds a new dialog with that caller's Context.
 */
package com.sellarel.feifeinote.utils;

import android.app.Dialog;
import android.content.Context;

import com.zhl.cbdialog.CBDialogBuilder;

public class CDBDialogLoading {
    public static Dialog dialog = null;
    public static CBDialogBuilder builder;

    public static void showLoading(Context context) {
        if (dialog == null) {
            builder = new CBDialogBuilder(context, CBDialogBuilder.DIALOG_STYLE_PROGRESS_AVLOADING);
            dialog = builder.setTouchOutSideCancelable(false)
                    .showCancelButton(true)
                    .setMessage("正在加载,请稍后...")
                    .setDialogAnimation(CBDialogBuilder.DIALOG_ANIM_SLID_BOTTOM)
                    .setProgressIndicatorColor(0xAA198675)
                    .setProgressIndicator(7)
                    .create();
        }

        dialog.show();
    }

    public static void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    public static void setMessage(String content) {
        if (dialog != null && dialog.isShowing()) {
            // The text is changed through the builder kept from showLoading, and only while the
            // dialog is showing; at any other time the call does nothing.
            CDBDialogLoading.builder.setMessage(content);
        }
    }
}
