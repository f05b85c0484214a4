/*
 * Reads and writes the notes table of the database shared through DBHelper, and builds the list
 * shown to the user by merging rows from the notes and flyings tables. Every method uses the one
 * writable handle taken in the constructor; reads open a cursor, copy columns into a bean and
 * close it. Inserts are positional, so each value array must follow the table's column order: a
 * leading null for the auto id, then a last flag that is 0 for notes added locally and 1 for notes
 * arriving from sync. addNote and syncAddNotes run inside transactions; the other writes run on
 * their own.
 */
package com.sellarel.feifeinote.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sellarel.feifeinote.bean.note.NoteForClient;
import com.sellarel.feifeinote.bean.note.NoteForList;
import com.sellarel.feifeinote.bean.note.NoteForServer;
import com.sellarel.feifeinote.bean.note.OperateNote;
import com.sellarel.feifeinote.module.remind.Remind;
import com.sellarel.feifeinote.utils.NoteSort;

import java.util.ArrayList;
import java.util.List;

public class NotesManager {

    /**
     * Writable handle from the DBHelper singleton, shared by every method here and not closed by
     * this class.
     */
    private SQLiteDatabase db;

    public NotesManager(Context context) {
        db = DBHelper.getInstance(context).getWritableDatabase();
    }

    public List<NoteForList> getNotes() {
        // Sets the static privacy flag on NoteForList from the stored user before any item is
        // built, so all list items read the same setting; UserManager.init must have run first or
        // getInstance returns null here.
        NoteForList.privacy = UserManager.getInstance().readUser().isPrivacy();
        List<NoteForList> notes = new ArrayList<>();
        // Column indexes are looked up once per cursor, outside the row loop.
        Cursor c = db.rawQuery("select * from notes order by id desc", null);
        int idCol = c.getColumnIndex("id");
        int contentCol = c.getColumnIndex("content");
        int privacyCol = c.getColumnIndex("is_privacy");
        int remindCol = c.getColumnIndex("remind_time");
        int createdCol = c.getColumnIndex("created_at");
        int updatedCol = c.getColumnIndex("updated_at");
        if (c.moveToFirst()) {
            do {
                // Note rows carry their remind time and privacy flag; the fifth argument is fixed
                // at 0.
                NoteForList note =
                    new NoteForList(
                        c.getInt(idCol),
                        c.getString(contentCol),
                        c.getLong(remindCol),
                        c.getInt(privacyCol),
                        0,
                        c.getLong(createdCol),
                        c.getLong(updatedCol),
                        NoteForList.TYPE.NOTE
                    );
                notes.add(note);
            } while (c.moveToNext());
        }
        c.close();
        // The cursor and index variables are reused for the flyings table, so the indexes are
        // looked up again against its columns.
        c = db.rawQuery("select * from flyings order by id desc", null);
        idCol = c.getColumnIndex("id");
        contentCol = c.getColumnIndex("content");
        createdCol = c.getColumnIndex("created_at");
        updatedCol = c.getColumnIndex("updated_at");
        if (c.moveToFirst()) {
            do {
                // Flying rows have no remind time or privacy column, so those slots get 0 and the
                // FLYING type tag marks them apart from notes.
                NoteForList note =
                    new NoteForList(
                        c.getInt(idCol),
                        c.getString(contentCol),
                        0L,
                        0,
                        0,
                        c.getLong(createdCol),
                        c.getLong(updatedCol),
                        NoteForList.TYPE.FLYING
                    );
                notes.add(note);
            } while (c.moveToNext());
        }
        c.close();
        // Both sources end up in one list reordered by NoteSort.SortDESC, so notes and flyings can
        // interleave in the result.
        NoteSort.SortDESC(notes);
        return notes;
    }

    /**
     * Returns null when no row has this id.
     */
    public NoteForClient getNote(int id) {
        NoteForClient note = null;
        Cursor c = db.rawQuery("select * from notes where id = " + id, null);
        int sidCol = c.getColumnIndex("sid");
        int contentCol = c.getColumnIndex("content");
        int fontSizeCol = c.getColumnIndex("font_size");
        int fontColorCol = c.getColumnIndex("font_color");
        int backgroundCol = c.getColumnIndex("note_background");
        int locationCol = c.getColumnIndex("location");
        int weatherCol = c.getColumnIndex("weather");
        int resourceCol = c.getColumnIndex("resource");
        int privacyCol = c.getColumnIndex("is_privacy");
        int remindCol = c.getColumnIndex("remind_time");
        int createdCol = c.getColumnIndex("created_at");
        int updatedCol = c.getColumnIndex("updated_at");
        if (c.moveToFirst()) {
            // is_privacy is read twice and turned into booleans by comparing with 1, so any other
            // stored value reads as false.
            note =
                new NoteForClient(
                    id,
                    c.getString(sidCol),
                    c.getString(contentCol),
                    c.getInt(fontSizeCol),
                    c.getString(fontColorCol),
                    c.getString(backgroundCol),
                    c.getString(locationCol),
                    c.getString(weatherCol),
                    c.getString(resourceCol),
                    c.getLong(createdCol),
                    c.getLong(updatedCol),
                    c.getInt(privacyCol) == 1,
                    c.getLong(remindCol),
                    c.getInt(privacyCol) == 1
                );
        }
        c.close();
        return note;
    }

    /**
     * Inserts with sync flag 0, then reads back the highest id inside the same transaction to
     * learn which id the new row got.
     */
    public OperateNote addNote(NoteForClient note) {
        int id = 0;
        db.beginTransaction();
        db.execSQL(
            "INSERT INTO notes VALUES( null, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?)",
            new Object[]{
                note.getSid(),
                note.getContent(),
                note.getFontSize(),
                note.getFontColorName(),
                note.getBackgroundName(),
                note.getLocation(),
                note.getWeather(),
                note.getCurrentResStr(),
                note.getPrivacyToInt(),
                note.getRemindTime(),
                note.getCreatedAt(),
                note.getUpdatedAt(),
                0
            }
        );
        Cursor c = db.rawQuery("SELECT * FROM notes ORDER BY id DESC LIMIT 1", null);
        if (c.moveToFirst()) {
            id = c.getInt(c.getColumnIndex("id"));
        }
        c.close();
        db.setTransactionSuccessful();
        db.endTransaction();
        // id stays 0 if the read-back finds no row.
        return new OperateNote(id, "", OperateNote.Operate.ADD);
    }

    public void modifyNote(NoteForClient note) {
        // The new updated_at is written onto the passed object too, so the caller sees it; sid,
        // location, weather and created_at are not touched by this update.
        note.setUpdatedAt(System.currentTimeMillis());
        db.execSQL("update notes set content = ? , font_size = ? , font_color = ? , note_background = ? , resource = ? , is_privacy = ? , remind_time = ? , updated_at = ?  where id = ?",
            new Object[]{
                note.getContent(),
                note.getFontSize(),
                note.getFontColorName(),
                note.getBackgroundName(),
                note.getCurrentResStr(),
                note.getPrivacy(),
                note.getRemindTime(),
                note.getUpdatedAt(),
                note.getId()
            }
        );
    }

    public void deleteNote(int id) {
        // Deleting an id that does not exist changes no rows.
        db.delete("notes", "id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Inserts every server note with sync flag 1 in one transaction so the batch is committed
     * together; an empty list commits an empty transaction.
     */
    public void syncAddNotes(List<NoteForServer> notes) {
        db.beginTransaction();
        for (NoteForServer note : notes) {
            db.execSQL(
                "INSERT INTO notes VALUES( null, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[]{
                    note.getSid(),
                    note.getContent(),
                    note.getFontSize(),
                    note.getFontColorName(),
                    note.getBackgroundName(),
                    note.getLocation(),
                    note.getWeather(),
                    note.getResourceStr(),
                    note.isPrivacyToInt(),
                    note.getRemindTime(),
                    note.getCreatedAt(),
                    note.getUpdatedAt(),
                    1
                }
            );
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Returns null when no row has this id; setRemindOff stores 0 in remind_time.
     */
    public Remind getRemindById(int id) {
        Remind remind = null;
        Cursor c = db.rawQuery("select * from notes where id = " + id, null);
        int remindCol = c.getColumnIndex("remind_time");
        if (c.moveToFirst()) {
            remind = new Remind(id, c.getLong(remindCol));
        }
        c.close();
        return remind;
    }

    public void setRemindOff(int id) {
        db.execSQL("update notes set remind_time = 0 where id = ?", new Object[]{id});
    }

    /**
     * Also removes the notes entry from sqlite_sequence, so AUTOINCREMENT ids start again from 1;
     * the flyings table is left as it is.
     */
    public void clear() {
        db.execSQL("delete from notes");
        db.execSQL("DELETE FROM sqlite_sequence WHERE name = 'notes'");
    }
}
