/*
 * Serializable summary of a flying entry for list rows: author, preview text, counts and creation
 * time. It fulfils HumanTime by formatting the creation timestamp through TimeUtil, so rows can
 * show relative time.
 */
package com.sellarel.feifeinote.bean.flying;

import com.sellarel.feifeinote.bean.imp.HumanTime;
import com.sellarel.feifeinote.bean.people.OtherUser;
import com.sellarel.feifeinote.utils.TimeUtil;

import java.io.Serializable;

public class FlyingForList implements HumanTime, Serializable {
    private String id;
    private OtherUser user;
    private String previewContent;
    private int like;
    private int view;
    /**
     * Creation timestamp, passed unchanged to TimeUtil.human for display.
     */
    private long createdAt;

    public FlyingForList(String id, OtherUser user, String previewContent, int like, int view, long createdAt) {
        this.id = id;
        this.user = user;
        this.previewContent = previewContent;
        this.like = like;
        this.view = view;
        this.createdAt = createdAt;
    }

    public String getId() {
        return id;
    }

    public OtherUser getUser() {
        return user;
    }

    public String getPreviewContent() {
        return previewContent;
    }

    public int getLike() {
        return like;
    }

    public int getView() {
        return view;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    /**
     * Derives the text on each call from createdAt; nothing is cached.
     */
    @Override
    public String human() {
        return TimeUtil.human(getCreatedAt());
    }
}
