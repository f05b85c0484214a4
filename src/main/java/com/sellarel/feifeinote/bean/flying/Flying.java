/*
 * Represents a note published as a flying entry, adding a like count and a view count to the
 * shared Note fields. A newly created entry starts with zero likes and one view. The other
 * constructors restore stored or downloaded counts exactly as given. The copy constructor takes a
 * client note's resources as currently edited, not its stored resource string.
 */
package com.sellarel.feifeinote.bean.flying;

import com.sellarel.feifeinote.bean.note.Note;
import com.sellarel.feifeinote.bean.note.NoteForClient;

/**
 * 飞语
 */
public class Flying extends Note {
    private int like;//点赞数
    private int view;//查看数

    /**
     * View starts at 1, so a fresh entry already counts one viewing.
     */
    public Flying(String content, int fontSize, String fontColorName, String backgroundName, String location, String weather, String resStr, long createdAt) {
        super(content, fontSize, fontColorName, backgroundName, location, weather, resStr, createdAt);
        this.like = 0;
        this.view = 1;
    }

    public Flying(int id, String sid, String content, int fontSize, String fontColorName, String backgroundName, String location, String weather, String resStr, long createdAt, long updatedAt, int like, int view) {
        super(id, sid, content, fontSize, fontColorName, backgroundName, location, weather, resStr, createdAt, updatedAt);
        this.like = like;
        this.view = view;
    }

    public Flying(String sid, String content, int fontSize, String fontColorName, String backgroundName, String location, String weather, String resStr, long createdAt, long updatedAt, int like, int view) {
        super(sid, content, fontSize, fontColorName, backgroundName, location, weather, resStr, createdAt, updatedAt);
        this.like = like;
        this.view = view;
    }

    public Flying(NoteForClient note) {
        // getCurrentResStr rebuilds the string from the note's live resource list, so resources
        // added or deleted after loading are carried over; like and view then start at 0 and 1.
        this(note.getContent(), note.getFontSize(), note.getFontColorName(), note.getBackgroundName(), note.getLocation(), note.getWeather(), note.getCurrentResStr(), note.getCreatedAt());
    }

    public int getLike() {
        return like;
    }

    public int getView() {
        return view;
    }
}
