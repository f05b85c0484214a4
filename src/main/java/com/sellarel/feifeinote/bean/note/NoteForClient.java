/*
 * Models a note while it is shown or edited on the device. On top of the stored Note fields it
 * keeps styling resolved through CreateNotePresenter, an ordered in-memory list of NoteResource
 * items, and flags for privacy, reminder and sync. handleResource or handleDraftResource fills the
 * list from the stored resource string, and the add and delete methods then edit it.
 * getCurrentResStr turns the list back into a string, while getResourceStr still returns the
 * string the note was built with. Each add method saves the resource to the cache first and
 * changes the list only if that succeeds.
 */
package com.sellarel.feifeinote.bean.note;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.sellarel.feifeinote.bean.imp.HumanTime;
import com.sellarel.feifeinote.bean.note.resource.NoteResource;
import com.sellarel.feifeinote.bean.note.resource.NoteResourceFactory;
import com.sellarel.feifeinote.bean.note.resource.NoteResourceName;
import com.sellarel.feifeinote.dao.UserManager;
import com.sellarel.feifeinote.presenter.CreateNotePresenter;
import com.sellarel.feifeinote.utils.NoteResourceManager;
import com.sellarel.feifeinote.utils.ParseRes;
import com.sellarel.feifeinote.utils.TimeUtil;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * 客户端笔记
 */
public class NoteForClient extends Note implements HumanTime {
    /**
     * Caps image resources only; addNoteImageEnabled counts names containing "img" against it.
     */
    private static final int MAX_IMAGE_NUM = 5;//最大图片数量

    private String fontColorCode;//字体颜色值
    /**
     * Transient, so Java serialization skips it. A deserialized note has a null drawable until
     * setBackgroundName runs again.
     */
    private transient Drawable backgroundDrawable;//背景图Drawable
    /**
     * Order matters: getCurrentResStr writes names in this order, and the positional add, get and
     * delete methods index into it.
     */
    private LinkedList<NoteResource> resources = new LinkedList<>();
    /**
     * Stays null unless setTag is called; no constructor sets it.
     */
    private TYPE tag;// 标记笔记的用途
    private boolean isPrivacy;//是否私密
    private long remindTime;//提醒时间戳
    private boolean syncStatus;//同步状态

    /**
     * 无参创建笔记
     */
    public NoteForClient() {
        // Passes empty content, size 0 and empty colour, background and resource strings, so a new
        // note starts with no resources.
        super("", 0, "", "", "");
        this.isPrivacy = false;
        this.remindTime = 0;
    }

    /**
     * 完整构造（获取客户端笔记）
     *
     * @param id             笔记本地id
     * @param sid            笔记在线id
     * @param content        笔记内容
     * @param fontSize       字体大小
     * @param fontColorName  字体颜色名称
     * @param backgroundName 背景名称
     * @param location
     * @param weather
     * @param resourceStr    笔记资源字符串
     * @param createdAt      笔记创建时间
     * @param updatedAt      笔记更新时间
     * @param isPrivacy      是否私密
     * @param remindTime     提醒时间戳
     * @param syncStatus     同步状态
     */
    public NoteForClient(int id, String sid, String content, int fontSize, String fontColorName, String backgroundName, String location, String weather, String resourceStr, long createdAt, long updatedAt, boolean isPrivacy, long remindTime, boolean syncStatus) {
        super(id, sid, content, fontSize, fontColorName, backgroundName, location, weather, resourceStr, createdAt, updatedAt);
        this.isPrivacy = isPrivacy;
        this.remindTime = remindTime;
        this.syncStatus = syncStatus;
    }

    public Drawable setBackgroundName(Context context, String backgroundName) {
        super.setBackgroundName(backgroundName);
        // Cleared first, so that if loading throws IOException the method returns null rather than
        // the previous background.
        backgroundDrawable = null;
        try {
            backgroundDrawable = CreateNotePresenter.getBackgroundDrawable(context, backgroundName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return backgroundDrawable;
    }

    public String setFontColorName(Context context, String fontColorName) {
        super.setFontColorName(fontColorName);
        // The colour code is recomputed on every call, keeping it in step with the stored name.
        fontColorCode = CreateNotePresenter.getfontcolorCode(context, fontColorName);
        return fontColorCode;
    }

    /**
     * Overrides only to make the protected Note setter public; it returns the value just stored.
     */
    @Override
    public int setFontSize(int fontSize) {
        return super.setFontSize(fontSize);
    }

    public String getFontColorCode() {
        return fontColorCode;
    }

    public Drawable getBackgroundDrawable() {
        return backgroundDrawable;
    }

    /**
     * 获取隐私式数字
     *
     * @return
     */
    public int getPrivacyToInt() {
        // Reports the raw note flag as 1 or 0, ignoring the user-level setting that isPrivacy also
        // checks.
        return isPrivacy ? 1 : 0;
    }

    /**
     * 设置隐私
     *
     * @param privacy
     */
    public void setPrivacy(boolean privacy) {
        isPrivacy = privacy;
    }

    /**
     * 设置提醒时间
     *
     * @param remindTime
     */
    public void setRemindTime(long remindTime) {
        this.remindTime = remindTime;
    }

    /**
     * 设置标签
     *
     * @param tag
     */
    public void setTag(TYPE tag) {
        this.tag = tag;
    }

    /**
     * 处理资源
     *
     * @param context
     */
    public void handleResource(Context context) {
        // Uses the stored resource string and the "user_note" directory; drafts use
        // handleDraftResource instead.
        handleResource(context, getResourceStr());
    }

    /**
     * 处理资源
     *
     * @param context
     * @param resStr
     */
    private void handleResource(Context context, String resStr) {
        // Null or empty strings add nothing. Every call appends to the existing list without
        // clearing it, so it should run once per note.
        if (!TextUtils.isEmpty(resStr)) {
            File cacheDir = context.getExternalFilesDir("user_note");
            List<File> files = ParseRes.parseResStr(resStr, cacheDir);
            for (File file : files) {
                resources.add(NoteResourceFactory.getResource(file.getName(), file.getAbsolutePath()));
            }
        }
    }

    /**
     * 处理草稿资源
     *
     * @param context
     */
    public void handleDraftResource(Context context) {
        if (!TextUtils.isEmpty(getResourceStr())) {
            // Same parsing as handleResource, but the files are resolved under "user_note_cache".
            File cacheDir = context.getExternalFilesDir("user_note_cache");
            List<File> files = ParseRes.parseResStr(getResourceStr(), cacheDir);
            for (File file : files) {
                resources.add(NoteResourceFactory.getResource(file.getName(), file.getAbsolutePath()));
            }
        }
    }

    /**
     * 是否有资源
     *
     * @return
     */
    public boolean existResource() {
        return !resources.isEmpty();
    }

    /**
     * 资源数量
     *
     * @return
     */
    public int resourceSize() {
        return resources.size();
    }

    /**
     * 是否可以添加图片
     *
     * @return
     */
    public boolean addNoteImageEnabled() {
        int currentImageNum = 0;
        for (NoteResource resource : resources) {
            // Counts any resource whose name contains "img". With 4 such names, 5 > 4 allows
            // another image; with 5, it does not.
            if (resource.getResName().contains("img"))
                currentImageNum++;
        }
        return MAX_IMAGE_NUM > currentImageNum;
    }

    /**
     * 添加资源到最前面
     *
     * @param type
     * @param path
     * @return 添加成功 返回资源名称
     */
    public String addResourceFirst(Context context, NoteResourceFactory.RESOURCE_TYPE type, String path) {
        NoteResource resource = NoteResourceFactory.getResource(type, path);
        // Returns null without touching the list when caching fails, so a failed save leaves the
        // resources unchanged.
        if (!NoteResourceManager.saveNoteResourceToCache(context, resource)) {
            return null;
        }
        resources.addFirst(resource);
        return resource.getResName();
    }

    /**
     * 添加资源到最后面
     *
     * @param type
     * @param path
     * @return 添加成功 返回资源名称
     */
    public String addResourceLast(Context context, NoteResourceFactory.RESOURCE_TYPE type, String path) {
        NoteResource resource = NoteResourceFactory.getResource(type, path);
        if (!NoteResourceManager.saveNoteResourceToCache(context, resource)) {
            return null;
        }
        resources.addLast(resource);
        return resource.getResName();
    }

    /**
     * 在某个元素的前面添加资源
     *
     * @param resName 某个元素的名称
     * @param type
     * @param path
     * @return 添加成功 返回资源名称
     */
    public String addResourceBefore(Context context, String resName, NoteResourceFactory.RESOURCE_TYPE type, String path) {
        NoteResource resource = NoteResourceFactory.getResource(type, path);
        if (!NoteResourceManager.saveNoteResourceToCache(context, resource)) {
            return null;
        }
        // resName must be present. Otherwise indexOf returns -1 and add throws
        // IndexOutOfBoundsException.
        resources.add(resources.indexOf(new NoteResourceName(resName)), resource);
        return resource.getResName();
    }

    /**
     * 在某个元素的后面添加资源
     *
     * @param resName 某个元素的名称
     * @param type
     * @param path
     * @return 添加成功 返回资源名称
     */
    public String addResourceAfter(Context context, String resName, NoteResourceFactory.RESOURCE_TYPE type, String path) {
        // Example: with three resources, naming the last gives 2 + 1 = 3, which equals the size,
        // so it delegates to addResourceLast. A name not found gives -1 + 1 = 0, so the new
        // resource goes first, or last if the list is empty.
        int index = resources.indexOf(new NoteResourceName(resName)) + 1;
        if (index == resourceSize()) {//the last index
            return addResourceLast(context, type, path);
        }
        NoteResource resource = NoteResourceFactory.getResource(type, path);
        if (!NoteResourceManager.saveNoteResourceToCache(context, resource)) {
            return null;
        }
        resources.add(index, resource);
        return resource.getResName();
    }

    public LinkedList<NoteResource> getAllNoteResource() {
        // Returns the live list itself, so changes made by the caller alter this note's resources.
        return resources;
    }

    public String[] getAllNoteResourceToArray() {
        return ParseRes.parseResStrToString(getResourceStr());
    }

    public NoteResource getNoteResource(String resName) {
        return resources.get(resources.indexOf(new NoteResourceName(resName)));
    }

    public NoteResource getNoteResource(int resIndex) {
        return resources.get(resIndex);
    }

    /**
     * 删除资源
     *
     * @param resName
     */
    public void delete(String resName) {
        // The name must be present; otherwise indexOf gives -1 and remove throws
        // IndexOutOfBoundsException.
        resources.remove(resources.indexOf(new NoteResourceName(resName)));
    }

    /**
     * 删除资源
     *
     * @param resIndex
     */
    public void delete(int resIndex) {
        resources.remove(resIndex);
    }

    @Override
    public String getResourceStr() {
        return super.getResourceStr();
    }

    public String getCurrentResStr() {
        // Joins the names, each followed by ';'. Two resources give "a;b;" and an empty list gives
        // "".
        StringBuilder sb = new StringBuilder();
        for (NoteResource resource : resources) {
            sb.append(resource.getResName()).append(";");
        }
        return sb.toString();
    }

    public boolean isPrivacy() {
        // True only when both the current user's privacy setting and this note's flag are on;
        // getPrivacy returns the note flag alone.
        return UserManager.getInstance().readUser().isPrivacy() && isPrivacy;
    }

    public int getPrivacy() {
        return isPrivacy ? 1 : 0;
    }

    public boolean isRemind() {
        // A remind time of 0 means no reminder is set.
        return remindTime != 0;
    }

    public long getRemindTime() {
        return remindTime;
    }

    public boolean isSync() {
        return syncStatus;
    }

    public TYPE getTag() {
        return tag;
    }

    @Override
    public String human() {
        return TimeUtil.human(getCreatedAt());
    }

    public String getCreateTime() {
        return TimeUtil.timeStamp2Date(getCreatedAt());
    }

    public enum TYPE {
        CREATE, EDIT
    }
}
