/*
 * Keeps the sync record in the syncs table and gives the sync code notes in the shape
 * NoteForServer uses. The link is read from the newest syncs row but written only to the row with
 * id 1, so that row has to exist for saves to take effect. getNoteById also turns a note's
 * resource string into files under the app's external user_note folder, and updateNoteSid writes
 * back the sid for a local note. close calls close on the DBHelper handle, which the other
 * managers obtain the same way.
 */
package com.sellarel.feifeinote.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.sellarel.feifeinote.bean.SyncInfo;
import com.sellarel.feifeinote.bean.note.NoteForServer;
import com.sellarel.feifeinote.utils.L;
import com.sellarel.feifeinote.utils.ParseRes;

import java.io.File;
import java.util.List;

public class SyncInfoManager {

    private SQLiteDatabase db;

    public SyncInfoManager(Context context) {
        db = DBHelper.getInstance(context).getWritableDatabase();
    }

    public SyncInfo readSyncInfo() {
        SyncInfo syncInfo = null;
        // Returns null when the syncs table is empty.
        Cursor c = db.rawQuery("SELECT * FROM syncs ORDER BY id DESC LIMIT 1", null);
        if (c.moveToFirst()) {
            String link = c.getString(c.getColumnIndex("link"));
            String operateTime = c.getString(c.getColumnIndex("operate_time"));
            c.getString(c.getColumnIndex("sync_time"));
            syncInfo = new SyncInfo(link, operateTime);
        }
        c.close();
        return syncInfo;
    }

    /**
     * 保存同步信息到本地
     */
    public void saveSyncInfo(SyncInfo syncInfo) {
        L.i("tag", "保存同步链：" + syncInfo.getLink());
        // operate_time is set to the current time rather than taken from syncInfo; if row 1 is
        // missing nothing is updated.
        db.execSQL(
            "update syncs set link =  ? , operate_time = ? where id = ?",
            new Object[]{
                syncInfo.getLinkStr(),
                System.currentTimeMillis(),
                1
            }
        );
    }

    public void updateNoteSid(NoteForServer noteForServer) {
        // Finds the row by the local id carried in noteForServer.
        db.execSQL("update notes set sid = ? where id = ?",
            new Object[]{
                noteForServer.getSid(),
                noteForServer.getId()
            }
        );
    }

    /**
     * Returns null when no row matches; the resource list stays null when the stored string is
     * null or empty.
     */
    public NoteForServer getNoteById(Context context, int id) {
        NoteForServer note = null;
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
            String resourceStr = c.getString(resourceCol);
            List<File> resource = null;
            //资源字符串不为空时才解析
            if (!TextUtils.isEmpty(resourceStr)) {
                // Resource entries are resolved against the app's external files folder named
                // user_note.
                File privateRoot = context.getExternalFilesDir("user_note");
                resource = ParseRes.parseResStr(resourceStr, privateRoot);
            }
            note =
                new NoteForServer(
                    id,
                    c.getString(sidCol),
                    c.getString(contentCol),
                    c.getInt(fontSizeCol),
                    c.getString(fontColorCol),
                    c.getString(backgroundCol),
                    c.getString(locationCol),
                    c.getString(weatherCol),
                    resourceStr,
                    c.getInt(privacyCol) == 1,
                    c.getLong(remindCol),
                    c.getLong(createdCol),
                    c.getLong(updatedCol),
                    resource
                );
        }
        c.close();
        return note;
    }

    public void clear() {
        // Resets row 1 to an empty link and zero time instead of deleting it, so later
        // saveSyncInfo updates still find the row.
        db.execSQL("update syncs set link = ? , operate_time = ? where id = ?",
            new Object[]{"", 0, 1}
        );
    }

    public void close() {
        db.close();
    }
}
