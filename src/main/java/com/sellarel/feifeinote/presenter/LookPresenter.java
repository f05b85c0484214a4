/*
 * Starts the note viewing screen through implicit intents: the note's type picks an action string,
 * and the note id travels as the NOTE_ID extra for the receiving activity to read.
 */
package com.sellarel.feifeinote.presenter;

import android.content.Intent;

import com.sellarel.feifeinote.activity.base.BaseActivity;
import com.sellarel.feifeinote.bean.note.NoteForList;

public class LookPresenter<BV> extends BasePresenter<BV> {

    /**
     * Extra key for the note id; the receiving screen must read the id back with this same key.
     */
    public static final String NOTE_ID = "note_id";
    private static final String ACTION_LOOK_NOTE = "com.sellarel.feifeinote.LookNote";
    private static final String ACTION_LOOK_FLYING = "com.sellarel.feifeinote.LookFlying";

    public static void toLookNote ( BaseActivity activity, NoteForList note ) {
        Intent intent = new Intent();
        switch (note.getType()) {
            case NOTE:
                intent.setAction(ACTION_LOOK_NOTE);
                break;
            case FLYING:
                intent.setAction(ACTION_LOOK_FLYING);
                break;
        }
        intent.putExtra(NOTE_ID, note.getId());
        activity.startActivity(intent);
    }

    /**
     * Always uses the note action whatever the id refers to, since only the id is known here.
     */
    public static void toLookNote ( BaseActivity activity, int note_id ) {
        Intent intent = new Intent();
        intent.setAction(ACTION_LOOK_NOTE);
        intent.putExtra(NOTE_ID, note_id);
        activity.startActivity(intent);
    }

}
