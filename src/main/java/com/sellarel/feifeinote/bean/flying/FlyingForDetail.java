/*
 * Holds one flying entry fetched for detail display, together with its author and whether the
 * current viewer liked or reported it. Colour and background are kept by name, and init resolves
 * them into a colour code and a Drawable. Until init has run with a Context, those two getters
 * return null. Resource names come from parsing the stored resource string, and each image address
 * is built from the entry id and a resource name.
 */
package com.sellarel.feifeinote.bean.flying;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.sellarel.feifeinote.bean.Constant;
import com.sellarel.feifeinote.bean.people.OtherUser;
import com.sellarel.feifeinote.presenter.CreateNotePresenter;
import com.sellarel.feifeinote.utils.ParseRes;

import java.io.IOException;

public class FlyingForDetail {
    private String id;
    private String content;
    private int fontSize;
    private String fontColorCode;
    private Drawable backgroundDrawable;
    private String location;
    private String weather;
    private int like;
    private int view;
    private String createdAt;
    private String fontColorName;
    private String backgroundName;
    private String resourceStr;
    private OtherUser user;
    /**
     * Both flags stay false until setOptionStatus supplies them.
     */
    private boolean isLike;
    private boolean isReport;

    public FlyingForDetail(String id, String content, int fontSize, String fontColorName, String backgroundName, String location, String weather, String resourceStr, int like, int view, String createdAt, OtherUser user) {
        this.id = id;
        this.content = content;
        this.fontSize = fontSize;
        this.fontColorName = fontColorName;
        this.backgroundName = backgroundName;
        this.location = location;
        this.weather = weather;
        this.resourceStr = resourceStr;
        this.like = like;
        this.view = view;
        this.createdAt = createdAt;
        this.user = user;
    }

    public void setOptionStatus(boolean isLike, boolean isReport) {
        this.isLike = isLike;
        this.isReport = isReport;
    }

    public boolean isLike() {
        return isLike;
    }

    public boolean isReport() {
        return isReport;
    }

    public OtherUser getUser() {
        return user;
    }

    public String getId() { return id; }

    public String getContent() {
        return content;
    }

    public int getFontSize() {
        return fontSize;
    }

    public String getFontColorCode() {
        return fontColorCode;
    }

    public Drawable getBackgroundDrawable() {
        return backgroundDrawable;
    }

    public String getLocation() {
        return location;
    }

    public String getWeather() {
        return weather;
    }

    public int getLike() {
        return like;
    }

    public int getView() {
        return view;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    /**
     * Must run before getFontColorCode or getBackgroundDrawable are used. An IOException while
     * loading the background is only printed, leaving the drawable null while the colour code is
     * still set.
     */
    public void init(Context context) {
        fontColorCode = CreateNotePresenter.getfontcolorCode(context, fontColorName);
        try {
            backgroundDrawable = CreateNotePresenter.getBackgroundDrawable(context, backgroundName);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String[] getAllNoteResourceToArray() {
        return ParseRes.parseResStrToString(resourceStr);
    }

    public String getImageUri(String resName) {
        // Passes the entry id, the resource name and the flag true to Constant.getKeyFlying to
        // form the address.
        return Constant.getKeyFlying(id, resName, true);
    }
}
