/*
 * Result of a download call: it extends ResultCode and carries the server notes and the flying
 * entries, each returned as the list passed in.
 */
package com.sellarel.feifeinote.bean.note;

import com.sellarel.feifeinote.bean.ResultCode;
import com.sellarel.feifeinote.bean.flying.Flying;

import java.util.List;

public class NoteForDownload extends ResultCode {
    private List<NoteForServer> notes;
    private List<Flying> flyings;

    public NoteForDownload(List<NoteForServer> notes, List<Flying> flyings) {
        this.notes = notes;
        this.flyings = flyings;
    }

    public List<NoteForServer> getNotes() {
        return notes;
    }

    public List<Flying> getFlyings() {
        return flyings;
    }
}
