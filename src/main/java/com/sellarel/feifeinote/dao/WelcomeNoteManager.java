/*
 * Inserts a welcome note into the notes table, then appends its id to the link stored in syncs row
 * 1.
 */
package com.sellarel.feifeinote.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sellarel.feifeinote.R;

/**
 * 添加欢迎笔记：
 */
public class WelcomeNoteManager {

    private SQLiteDatabase db;

    public WelcomeNoteManager(Context context) {
        db = DBHelper.getInstance(context).getWritableDatabase();
    }

    /**
     * 添加欢迎笔记：
     */
    public void addWelcomeNote(Context context) {
        // Uses fixed style values, empty sid and resource, no privacy or reminder, and sync flag 0
        // as addNote does.
        db.execSQL(
            "INSERT INTO notes VALUES( null, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
            new Object[]{
                "", //sid
                context.getString(R.string.welcome_note),
                18, //字号
                "black", //字体颜色
                "a5.png", //背景
                "飞飞岛",
                "晴",
                "", //资源
                0, //隐私
                0, //提醒
                System.currentTimeMillis(), //创建
                System.currentTimeMillis(), //更新
                0 //同步
            }
        );
        Cursor c;
        int id = -1;
        //获取欢迎笔记ID
        c = db.rawQuery("SELECT * FROM notes ORDER BY id DESC LIMIT 1", null);
        if (c.moveToFirst()) {
            id = c.getInt(c.getColumnIndex("id"));
        }
        c.close();
        //更新同步链
        if (id != -1) {
            c = db.rawQuery("SELECT * FROM syncs ORDER BY id DESC LIMIT 1", null);
            String link = "";
            if (c.moveToFirst()) {
                link = c.getString(c.getColumnIndex("link"));
            }
            c.close();
            // Appends a "+id,;" entry to the current link; for id 5 and an empty link, the stored
            // link becomes "+5,;".
            db.execSQL(
                "update syncs set link =  ? , operate_time = ? where id = ?",
                new Object[]{link + "+" + id + ",;", System.currentTimeMillis(),
                    1
                }
            );
        }
    }
}
