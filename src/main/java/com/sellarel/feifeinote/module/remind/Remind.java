/*
 * Immutable pair of a note id and its reminder time in wall-clock milliseconds; AlarmUtil keys
 * alarms by the id.
 */
package com.sellarel.feifeinote.module.remind;

/**
 * 记事提醒
 */
public class Remind {
    private int noteId;
    private long remindTime;

    public Remind(int noteId, long remindTime) {
        this.noteId = noteId;
        this.remindTime = remindTime;
    }

    public int getNoteId() {
        return noteId;
    }

    public long getRemindTime() {
        return remindTime;
    }
}
