package com.sellarel.feifeinote.bean.note;

import java.io.Serializable;

/**
 * 笔记基本类
 */
public abstract class Note extends BaseNote implements Serializable {
    /**
     * A fixed serialVersionUID keeps previously serialized notes readable. Changing it makes them
     * fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -8779220820437478890L;
    /**
     * Constructors that take no sid leave it as the empty string, not null.
     */
    private String sid = "";
    private int fontSize;//字体大小
    private String fontColorName;//字体颜色名称
    private String backgroundName;//背景名称

    /**
     * Only the local id is set; content, styling and timestamps keep their defaults.
     */
    public Note(int id) {
        super.setId(id);
    }

    public Note(int id, String sid) {
        super.setId(id);
        this.sid = sid;
    }

    /**
     * 完整构造方法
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
     */
    protected Note(int id, String sid, String content, int fontSize, String fontColorName, String backgroundName, String location, String weather, String resourceStr, long createdAt, long updatedAt) {
        super.setId(id);
        super.setContent(content);
        super.setLocation(location);
        super.setWeather(weather);
        super.setResourceStr(resourceStr);
        super.setCreatedAt(createdAt);
        super.setUpdatedAt(updatedAt);
        this.sid = sid;
        this.fontSize = fontSize;
        this.fontColorName = fontColorName;
        this.backgroundName = backgroundName;
    }

    /**
     * 笔记基本状态构造方法
     *
     * @param content
     * @param fontSize
     * @param fontColorName
     * @param backgroundName
     * @param resourceStr
     */
    protected Note(String content, int fontSize, String fontColorName, String backgroundName, String resourceStr) {
        // Location, weather and timestamps are left at the base class defaults.
        super.setContent(content);
        super.setResourceStr(resourceStr);
        this.fontSize = fontSize;
        this.fontColorName = fontColorName;
        this.backgroundName = backgroundName;
    }

    /**
     * 创建笔记方法
     *
     * @param content        笔记内容
     * @param fontSize       字体大小
     * @param fontColorName  字体颜色名称
     * @param backgroundName 背景名称
     * @param location
     * @param weather
     * @param resourceStr    笔记资源字符串
     * @param createdAt      笔记创建时间
     */
    protected Note(String content, int fontSize, String fontColorName, String backgroundName, String location, String weather, String resourceStr, long createdAt) {
        // Used for a new note: no local id, no sid and no updatedAt are set.
        super.setContent(content);
        super.setLocation(location);
        super.setWeather(weather);
        super.setResourceStr(resourceStr);
        super.setCreatedAt(createdAt);
        this.fontSize = fontSize;
        this.fontColorName = fontColorName;
        this.backgroundName = backgroundName;
    }


    /**
     * 更新笔记方法
     *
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
     */
    protected Note(String sid, String content, int fontSize, String fontColorName, String backgroundName, String location, String weather, String resourceStr, long createdAt, long updatedAt) {
        // Sets the online id but not the local id, which stays at its default.
        super.setContent(content);
        super.setLocation(location);
        super.setWeather(weather);
        super.setResourceStr(resourceStr);
        super.setCreatedAt(createdAt);
        super.setUpdatedAt(updatedAt);
        this.sid = sid;
        this.fontSize = fontSize;
        this.fontColorName = fontColorName;
        this.backgroundName = backgroundName;
    }

    public String getSid() {
        return sid;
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

    public void setSid(String sid) {
        this.sid = sid;
    }

    /**
     * Returns the stored size so a caller can use the value directly.
     */
    protected int setFontSize(int fontSize) {
        this.fontSize = fontSize;
        return this.fontSize;
    }

    protected void setFontColorName(String fontColorName) {
        this.fontColorName = fontColorName;
    }

    protected void setBackgroundName(String backgroundName) {
        this.backgroundName = backgroundName;
    }

    @Override
    public String toString() {
        // Only id, content and updatedAt are printed; sid and styling are left out.
        return "Note{" +
                "id=" + getId() +
                ", content='" + getContent() + '\'' +
                ", updatedAt=" + getUpdatedAt() +
                '}';
    }
}
