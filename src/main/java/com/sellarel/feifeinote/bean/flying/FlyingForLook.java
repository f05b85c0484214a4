/*
 * Holds one of the user's own flying entries for viewing, with its local id, server sid, styling
 * names and counts. init resolves the font colour name into a colour code and the background name
 * into a Drawable. It then parses the resource string into NoteResource objects backed by files
 * under the app's "user_flying" external files directory. Lookups by resource name search that
 * parsed list, so init must run first; the string-array view parses resourceStr directly and does
 * not depend on init. Creation time is offered both as relative text and as a formatted date.
 */
package com.sellarel.feifeinote.bean.flying;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.sellarel.feifeinote.bean.note.resource.NoteResource;
import com.sellarel.feifeinote.bean.note.resource.NoteResourceFactory;
import com.sellarel.feifeinote.bean.note.resource.NoteResourceName;
import com.sellarel.feifeinote.presenter.CreateNotePresenter;
import com.sellarel.feifeinote.utils.ParseRes;
import com.sellarel.feifeinote.utils.TimeUtil;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class FlyingForLook {
    private int id;
    private String sid;
    private String content;
    private int fontSize;
    private String fontColorCode;
    private Drawable backgroundDrawable;
    private String location;
    private String weather;
    private int like;
    private int view;
    private long createdAt;
    private long updatedAt;
    private String fontColorName;
    private String backgroundName;
    private String resourceStr;
    /**
     * Filled only by handleResource, in the order ParseRes returns the files.
     */
    private LinkedList<NoteResource> resources = new LinkedList<>();

    public FlyingForLook(int id, String sid, String content, int fontSize, String fontColorName, String backgroundName, String location, String weather, String resourceStr, int like, int view, long createdAt, long updatedAt) {
        this.id = id;
        this.sid = sid;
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
        this.updatedAt = updatedAt;
    }

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getSid() {
        return sid;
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

    /**
     * 资源文件处理
     *
     * @param context
     */
    private void handleResource(Context context) {
        // A null or empty resource string leaves the list empty, so resourceSize returns 0 and no
        // directory is looked up.
        if (!TextUtils.isEmpty(resourceStr)) {
            File cacheDir = context.getExternalFilesDir("user_flying");
            List<File> files = ParseRes.parseResStr(resourceStr, cacheDir);
            for (File file : files) {
                // Each call appends without clearing the list, so running init twice would list
                // every resource twice.
                resources.add(NoteResourceFactory.getResource(file.getName(), file.getAbsolutePath()));
            }
        }
    }

    public void init(Context context) {
        fontColorCode = CreateNotePresenter.getfontcolorCode(context, fontColorName);
        // A failed background load is only printed; the drawable stays null, but the resources are
        // still parsed afterwards.
        try {
            backgroundDrawable = CreateNotePresenter.getBackgroundDrawable(context, backgroundName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        handleResource(context);
    }

    public int resourceSize() {
        return resources.size();
    }

    public String getResourceStr() {
        return resourceStr;
    }

    public String[] getAllNoteResourceToArray() {
        return ParseRes.parseResStrToString(resourceStr);
    }

    public NoteResource getNoteResource(String resName) {
        // LinkedList.indexOf tests the NoteResourceName probe's equals against each element. If no
        // resource matches, indexOf yields -1 and get throws IndexOutOfBoundsException.
        return resources.get(resources.indexOf(new NoteResourceName(resName)));
    }

    public String human() {
        return TimeUtil.human(createdAt);
    }

    public String getCreateTime() {
        return TimeUtil.timeStamp2Date(createdAt);
    }
}
