/*
 * Holds the user's display settings for the settings screen. The constructor reads the stored user
 * once, and each setter edits that copy and marks it modified. update then sends the current
 * values to the server in a background task. The edited user is saved locally only after the
 * server reports success; on failure a toast is shown on the most recent activity. A static helper
 * pairs two resource arrays into a colour map.
 */
package com.sellarel.feifeinote.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.sellarel.feifeinote.R;
import com.sellarel.feifeinote.activity.base.BaseActivity;
import com.sellarel.feifeinote.bean.ResultCode;
import com.sellarel.feifeinote.bean.people.User;
import com.sellarel.feifeinote.dao.UserManager;
import com.sellarel.feifeinote.service.Account;
import com.sellarel.feifeinote.utils.L;
import com.sellarel.feifeinote.utils.NetworkUtil;
import com.sellarel.feifeinote.utils.T;
import com.sellarel.feifeinote.view.BaseView;

import java.util.HashMap;
import java.util.Map;

public class SetupPresenter extends BasePresenter<BaseView> {
    /**
     * Set by any setter and cleared by update; it lets update skip the network call when nothing
     * changed.
     */
    private boolean isModify = false;
    /**
     * Working copy read once at construction; setters change it, and it is saved only after a
     * successful upload.
     */
    private User user;
    private UserManager userManager;

    public SetupPresenter () {
        super();
        userManager = UserManager.getInstance();
        user = userManager.readUser();
    }

    public boolean getIsCut () {
        return user.isCut();
    }

    public void setIsCut ( boolean isCut ) {
        user.setCut(isCut);
        isModify = true;
    }

    public boolean getIsFlyingShowLocation () {
        return user.isFlyingShowLocation();
    }

    public void setIsFlyingShowLocation ( boolean isFlyingShowLocation ) {
        user.setFlyingShowLocation(isFlyingShowLocation);
        isModify = true;
    }

    public String getDefaultNoteBackgroundName () {
        return user.getNoteBackground();
    }

    public void setDefaultNoteBackgroundName ( String defaultNoteBackgroundName ) {
        user.setNoteBackground(defaultNoteBackgroundName);
        isModify = true;
    }

    public String getDefaultNoteFontSize () {
        return user.getFontSize();
    }

    public void setDefaultNoteFontSize ( int defaultNoteFontSize ) {
        // The size is kept as a string, so 14 becomes "14".
        user.setFontSize(String.valueOf(defaultNoteFontSize));
        isModify = true;
    }

    public String getDefaultNoteFontColorName () {
        return user.getFontColor();
    }

    public void setDefaultNoteFontColorName ( String defaultNoteFontColorName ) {
        user.setFontColor(defaultNoteFontColorName);
        isModify = true;
    }

    public Map<String, Bitmap> getAllNoteBackgrounds ( Context context ) {
        return CreateNotePresenter.loadAllBackgrounds(context);
    }

    public static Map<String, String> getAllNoteFontColors ( Context context ) {
        Map<String, String> colors = new HashMap<>();

        // Keys and values are paired by index, so both arrays must share one order and hold at
        // least as many values as keys; a repeated key keeps its last value.
        String[] key = context.getResources().getStringArray(R.array.font_color_key);
        String[] value = context.getResources().getStringArray(R.array.font_color_value);
        for (int poi = 0; poi < key.length; poi++) {
            colors.put(key[poi], value[poi]);
        }
        return colors;
    }

    public void update ( Context context ) {
        if (isModify) {
            // Returning here skips the reset below, so the changes stay pending and the next
            // update sends them again.
            if (!NetworkUtil.isConnectingToInternet(context)) {
                T.showL(BaseActivity.getLatestActivity(), "设置失败!" + context.getString(R.string.no_internet));
                return;
            }
            // Values are copied into the task now, so setter calls made later do not change what
            // this request sends.
            new ModifySetupTask(user.isCut(),
                    user.isFlyingShowLocation(),
                    user.getFontSize(),
                    user.getFontColor(),
                    user.getNoteBackground()).execute();
        }
        // Cleared as soon as the task starts, before its result is known, so a failed upload is
        // not resent by a later update unless another setting changes.
        isModify = false;
    }

    private class ModifySetupTask extends AsyncTask<Void, Void, ResultCode> {
        private boolean isCut;
        private boolean isFlyingShowLocation;
        private String fontSize;
        private String fontColor;
        private String noteBackground;

        public ModifySetupTask ( boolean isCut, boolean isFlyingShowLocation, String fontSize, String fontColor, String noteBackground ) {
            this.isCut = isCut;
            this.isFlyingShowLocation = isFlyingShowLocation;
            this.fontSize = fontSize;
            this.fontColor = fontColor;
            this.noteBackground = noteBackground;
        }

        @Override
        protected ResultCode doInBackground ( Void... params ) {
            Account account = new Account();
            // Booleans are sent as "1" or "0".
            return account.modifySetup(isCut ? "1" : "0", isFlyingShowLocation ? "1" : "0", fontSize, fontColor, noteBackground);
        }

        @Override
        protected void onPostExecute ( ResultCode resultCode ) {
            if (resultCode.isSuccess()) {
                // Local storage is written only after the server accepts the settings.
                userManager.saveUser(user);
            } else {
                L.i("tag", resultCode.getDesc() + "(" + resultCode.getCode() + ")");
                T.showL(BaseActivity.getLatestActivity(), "设置失败," + resultCode.getDesc());
            }
        }
    }
}
