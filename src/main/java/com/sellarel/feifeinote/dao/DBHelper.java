/*
 * Owns the SQLite database file Note.db at schema version 5. onCreate creates the users, syncs,
 * notes and flyings tables and seeds one syncs row. Upgrades from versions 1 to 4 run flying(),
 * which copies rows from an older note table into notes, records their new ids in the syncs row,
 * then drops the old table. Callers share a single helper through getInstance.
 */
package com.sellarel.feifeinote.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    private static DBHelper mInstance = null;

    /**
     * Double-checked lock so concurrent first callers build only one helper; later calls ignore
     * the context argument.
     */
    public static DBHelper getInstance(Context context)
    {
        if(mInstance == null)
        {
            synchronized(DBHelper.class)
            {
                if(mInstance == null)
                {
                    mInstance = new DBHelper(context);
                }
            }
        }
        return mInstance;
    }

    public DBHelper(Context context) {
        // Raising the version number makes SQLiteOpenHelper call onUpgrade with the stored version
        // on the next open.
        super(context, "Note.db", null, 5);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "create table users ( id integer primary key autoincrement " +
                ", uid varchar " +
                ", nickname varchar " +
                ", email varchar " +
                ", sign varchar " +
                ", head varchar " +
                ", background varchar " +
                ", grade varchar " +
                ", sex varchar " +
                ", age integer " +
                ", privacy_password varchar " +
                ", font_size varchar " +
                ", font_color varchar " +
                ", note_background varchar " +
                ", is_cut integer " +
                ", is_flying_show_location integer " +
                ", list_mode varchar " +
                ", flying_like integer " +
                ", flying_amount integer " +
                ", token_str varchar " +
                ", token_created_at varchar " +
                ", token_expired_at varchar " +
                ", status integer " +
                ")";
        db.execSQL(sql);

        sql = "create table syncs ( id integer primary key autoincrement " +
                ", link text " +
                ", operate_time varchar " +
                ", sync_time varchar " +
                ")";
        db.execSQL(sql);
        // Seeds the single syncs row; being first in an empty table it gets id 1, which flying()
        // later updates by that id.
        db.execSQL("INSERT INTO syncs VALUES(null, ?, ?, ?)", new Object[]{
                "", 0, 0
        });

        sql = "create table notes ( id integer primary key autoincrement " +
                ", sid varchar " +
                ", content text " +
                ", font_size integer " +
                ", font_color varchar " +
                ", note_background varchar " +
                ", location varchar " +
                ", weather varchar " +
                ", resource text " +
                ", is_privacy integer " +
                ", remind_time integer " +
                ", created_at integer " +
                ", updated_at integer " +
                ", sync_status integer " +
                ")";
        db.execSQL(sql);

        sql = "create table flyings ( id integer primary key autoincrement " +
                ", sid varchar " +
                ", content text " +
                ", font_size integer " +
                ", font_color varchar " +
                ", flying_background varchar " +
                ", location varchar " +
                ", weather varchar " +
                ", resource text " +
                ", like integer " +
                ", view integer " +
                ", created_at integer " +
                ", updated_at integer " +
                ", sync_status integer " +
                ")";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Cases 1 to 4 fall through to one call, so any older version runs flying() exactly once;
        // for example, opening a version 3 file runs it and then finishes.
        switch (oldVersion) {
            case 1:
            case 2:
            case 3:
            case 4:
                flying(db);
            default:
                break;
        }
    }

    public void flying(SQLiteDatabase db)
    {
        // Looks for the older table named note; the rest of the upgrade only runs when it exists.
        String sql = "select * from sqlite_master where name='note'";
        Cursor cursor = db.rawQuery(sql, null);
        if(cursor.getCount() != 0) {
            // Creates the new tables, including a fresh syncs row and an empty notes table, before
            // data is copied into them.
            this.onCreate(db);

            cursor.close();
            cursor = db.rawQuery("select content, posttime, edittime from note order by id", null);

            if (cursor.moveToFirst()) {
                // Numbering from 1 matches the autoincrement ids the copied rows receive, since
                // notes was just created empty and rows are read in id order.
                int poi = 1;
                StringBuilder builder = new StringBuilder();
                // Values follow the notes column order: null id, empty sid, the old content, size
                // 20, black, background a0.png, the two fixed location and weather texts, empty
                // resource, two zero flags, the old post and edit times, and sync_status 0.
                db.execSQL("INSERT INTO notes VALUES( null, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[]{
                        "", cursor.getString(cursor.getColumnIndex("content")), 20, "black", "a0.png", "无", "无", "", 0, 0, cursor.getLong(cursor.getColumnIndex("posttime")), cursor.getLong(cursor.getColumnIndex("edittime")), 0
                });
                // Adds one "+id,;" entry per copied row, so three old notes give "+1,;+2,;+3,;".
                builder.append("+").append(poi++).append(",;");
                while (cursor.moveToNext()) {
                    db.execSQL("INSERT INTO notes VALUES( null, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[]{
                            "", cursor.getString(cursor.getColumnIndex("content")), 20, "black", "a0.png", "无", "无", "", 0, 0, cursor.getLong(cursor.getColumnIndex("posttime")), cursor.getLong(cursor.getColumnIndex("edittime")), 0
                    });
                    builder.append("+").append(poi++).append(",;");
                }
                // Stores that list in syncs row 1 with the current time in milliseconds.
                db.execSQL("update syncs set link =  ? , operate_time = ? where id = ?", new Object[]{
                        builder.toString(), System.currentTimeMillis(), 1
                });
            }

            // Dropped only after every row has been copied.
            db.execSQL("DROP TABLE note");
        }

        cursor.close();
    }
}
