package com.sellarel.feifeinote.bean.note;

import java.io.File;
import java.util.List;

/**
 * 服务端笔记
 */
public class NoteForServer {
    /**
     * Notes exchanged with the server. Each constructor fills only the fields its request needs,
     * and the rest keep default values.
     */
    private int id;//笔记本地id
    private String sid;//笔记在线id
    private String content;//笔记内容
    private int fontSize;//笔记字体大小
    private String fontColorName;//笔记字体颜色名称，而不是颜色值
    private String backgroundName;//笔记背景图名称
    private String location;
    private String weather;
    private String resourceStr;//资源字符串
    private boolean isPrivacy;//是否私密
    private long remindTime;//提醒时间
    private long createdAt;//创建时间戳
    private long updatedAt;//编辑时间戳
    private List<File> res;//笔记资源文件集合

    /**
     * 笔记id请求
     *
     * @param id  笔记本地id
     * @param sid 笔记在线id
     */
    public NoteForServer(int id, String sid) {
        // Id-only request: content, styling and timestamps stay null or 0, and res stays null.
        this.id = id;
        this.sid = sid;
    }

    /**
     * 笔记同步请求
     *
     * @param sid
     * @param content
     * @param fontSize
     * @param fontColorName
     * @param backgroundName
     * @param location
     * @param weather
     * @param resourceStr
     * @param isPrivacy
     * @param remindTime
     * @param createdAt
     * @param updatedAt
     */
    public NoteForServer(String sid, String content, int fontSize, String fontColorName, String backgroundName, String location, String weather, String resourceStr, boolean isPrivacy, long remindTime, long createdAt, long updatedAt) {
        // Sync request: the local id stays 0 and no resource files are attached.
        this.sid = sid;
        this.content = content;
        this.fontSize = fontSize;
        this.fontColorName = fontColorName;
        this.backgroundName = backgroundName;
        this.location = location;
        this.weather = weather;
        this.resourceStr = resourceStr;
        this.isPrivacy = isPrivacy;
        this.remindTime = remindTime;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
    }

    /**
     * 笔记下载
     *
     * @param id
     * @param sid
     * @param content
     * @param fontSize
     * @param fontColorName
     * @param backgroundName
     * @param location
     * @param weather
     * @param resourceStr
     * @param isPrivacy
     * @param remindTime
     * @param createdAt
     * @param updatedAt
     * @param res
     */
    public NoteForServer(int id, String sid, String content, int fontSize, String fontColorName, String backgroundName, String location, String weather, String resourceStr, boolean isPrivacy, long remindTime, long createdAt, long updatedAt, List<File> res) {
        this.id = id;
        this.sid = sid;
        this.content = content;
        this.fontSize = fontSize;
        this.fontColorName = fontColorName;
        this.backgroundName = backgroundName;
        this.location = location;
        this.weather = weather;
        this.resourceStr = resourceStr;
        this.isPrivacy = isPrivacy;
        this.remindTime = remindTime;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        // Only the download constructor sets the resource files.
        this.res = res;
    }

    public List<File> getRes() {
        return res;
    }

    public int getId() {
        return id;
    }

    public String getSid() {
        return sid;
    }

    public String getContent() {
        return content;
    }

    public int getFontSize() {
        return fontSize;
    }

    public String getFontColorName() {
        return fontColorName;
    }

    public String getBackgroundName() {
        return backgroundName;
    }

    public String getLocation() {
        return location;
    }

    public String getWeather() {
        return weather;
    }

    public String getResourceStr() {
        return resourceStr;
    }

    public boolean isPrivacy() {
        return isPrivacy;
    }

    public int isPrivacyToInt() {
        // 1 for private and 0 otherwise, the same integer form that NoteForList treats as private
        // when it equals 1.
        return isPrivacy ? 1 : 0;
    }

    public long getRemindTime() {
        return remindTime;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }
}
