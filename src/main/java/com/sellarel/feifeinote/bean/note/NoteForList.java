/*
 * Row model for the note list, covering both plain notes and flying entries as marked by its type.
 * The constructor turns raw stored values into flags and a short preview. Whether a row shows as
 * private depends on both its own flag and the static privacy switch shared by every instance.
 * Changing that switch therefore changes how all rows display.
 */
package com.sellarel.feifeinote.bean.note;

import com.sellarel.feifeinote.bean.imp.HumanTime;
import com.sellarel.feifeinote.utils.TimeUtil;

/**
 * 用于显示用户笔记列表
 */
public class NoteForList extends BaseNote implements HumanTime {
    public static boolean privacy;//是否显示私密笔记

    private String contentPreview;//首页内容
    private boolean isRemind;//是否具有提醒
    private boolean isPrivacy;//是否私密
    private boolean isLink;//关联id是否与笔记id相同
    private NoteForList.TYPE type;

    public enum TYPE {NOTE, FLYING}

    /**
     * note
     *
     * @param id
     * @param content
     * @param isRemind
     * @param isPrivacy
     * @param downloadStatus
     * @param createdAt
     * @param updatedAt
     * @param type
     */
    public NoteForList(int id, String content, long isRemind, int isPrivacy, int downloadStatus, long createdAt, long updatedAt, TYPE type) {
        super.setId(id);
        // 预览内容最多取前 50 个字符
        this.contentPreview = content.length() >= 50 ? content.substring(0, 50) : content;
        // Any nonzero remind timestamp means a reminder, and privacy must be exactly 1. The link
        // flag is set when downloadStatus equals the note id.
        this.isRemind = isRemind != 0;
        this.isPrivacy = isPrivacy == 1;
        this.isLink = downloadStatus == id;
        super.setCreatedAt(createdAt);
        super.setUpdatedAt(updatedAt);
        this.type = type;
    }

    /**
     * 获取显示的内容
     *
     * @return
     */
    public String getContentPreview() {
        // 笔记私密
        if (isPrivacy()) {
            // Returns fixed placeholder text instead of the preview while the row counts as
            // private.
            return "记事已加密";
        }
        return contentPreview;
    }

    public boolean isRemind() {
        return isRemind;
    }

    /**
     * 是否加密
     *
     * @return
     */
    public boolean isPrivacy() {
        return privacy && isPrivacy;
    }

    public boolean isLink() {
        return isLink;
    }

    public boolean isFlying() {
        return type == TYPE.FLYING;
    }

    public NoteForList.TYPE getType() {
        return type;
    }

    @Override
    public String human() {
        return TimeUtil.human(getCreatedAt());
    }
}
