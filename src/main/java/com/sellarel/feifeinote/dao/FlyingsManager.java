/*
 * Reads and writes the flyings table through the shared writable database from DBHelper. Query
 * methods look up each column's index once, then copy rows into Flying or FlyingForLook objects
 * and close the cursor before returning. addFlying inserts one row, and syncAddFlyings repeats it
 * inside a single transaction. delete and clear remove rows by id or remove all of them.
 */
package com.sellarel.feifeinote.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sellarel.feifeinote.bean.flying.Flying;
import com.sellarel.feifeinote.bean.flying.FlyingForLook;

import java.util.ArrayList;
import java.util.List;

public class FlyingsManager {

    private SQLiteDatabase db;

    public FlyingsManager(Context context)
    {
        // Every manager shares the database opened by the DBHelper singleton instead of opening
        // its own.
        db = DBHelper.getInstance(context).getWritableDatabase();
    }

    public List<Flying> getFlyings()
    {
        List<Flying> flyings = new ArrayList<>();
        // No ORDER BY, so rows come back in whatever order SQLite returns them; an empty table
        // gives an empty list, not null.
        Cursor cursor = db.rawQuery("select * from flyings", null);
        // Indexes are looked up by name once, so the loop does not depend on the column order in
        // the table.
        int idI = cursor.getColumnIndex("id");
        int sidI = cursor.getColumnIndex("sid");
        int contentI = cursor.getColumnIndex("content");
        int fontSizeI = cursor.getColumnIndex("font_size");
        int fontColorI = cursor.getColumnIndex("font_color");
        int backgroundI = cursor.getColumnIndex("flying_background");
        int locationI = cursor.getColumnIndex("location");
        int weatherI = cursor.getColumnIndex("weather");
        int resourceI = cursor.getColumnIndex("resource");
        int likeI = cursor.getColumnIndex("like");
        int viewI = cursor.getColumnIndex("view");
        int createdAtI = cursor.getColumnIndex("created_at");
        int updatedAtI = cursor.getColumnIndex("updated_at");
        if(cursor.moveToFirst())
        {
            do{
                // Flying takes created_at and updated_at before like and view; the sync_status
                // column is not read.
                Flying note = new Flying(cursor.getInt(idI), cursor.getString(sidI), cursor.getString(contentI), cursor.getInt(fontSizeI), cursor.getString(fontColorI), cursor.getString(backgroundI), cursor.getString(locationI),  cursor.getString(weatherI), cursor.getString(resourceI), cursor.getLong(createdAtI), cursor.getLong(updatedAtI), cursor.getInt(likeI), cursor.getInt(viewI));
                flyings.add(note);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return flyings;
    }

    public Flying getFlying(int id)
    {
        Flying note = null;
        // The id is passed as a bound string argument instead of being concatenated into the SQL.
        Cursor cursor = db.rawQuery("SELECT * FROM flyings where id = ?", new String[]{String.valueOf(id)});
        int sidI = cursor.getColumnIndex("sid");
        int contentI = cursor.getColumnIndex("content");
        int fontSizeI = cursor.getColumnIndex("font_size");
        int fontColorI = cursor.getColumnIndex("font_color");
        int backgroundI = cursor.getColumnIndex("flying_background");
        int locationI = cursor.getColumnIndex("location");
        int weatherI = cursor.getColumnIndex("weather");
        int resourceI = cursor.getColumnIndex("resource");
        int likeI = cursor.getColumnIndex("like");
        int viewI = cursor.getColumnIndex("view");
        int createdAtI = cursor.getColumnIndex("created_at");
        int updatedAtI = cursor.getColumnIndex("updated_at");
        if(cursor.moveToFirst())
        {
            // The note stays null when no row has this id.
            note = new Flying(id, cursor.getString(sidI), cursor.getString(contentI), cursor.getInt(fontSizeI), cursor.getString(fontColorI), cursor.getString(backgroundI), cursor.getString(locationI),  cursor.getString(weatherI), cursor.getString(resourceI), cursor.getLong(createdAtI), cursor.getLong(updatedAtI), cursor.getInt(likeI), cursor.getInt(viewI));
        }
        cursor.close();
        return note;
    }

    public FlyingForLook getFlyingForLook(int id)
    {
        FlyingForLook note = null;
        Cursor cursor = db.rawQuery("SELECT * FROM flyings where id = ?", new String[]{String.valueOf(id)});
        int sidI = cursor.getColumnIndex("sid");
        int contentI = cursor.getColumnIndex("content");
        int fontSizeI = cursor.getColumnIndex("font_size");
        int fontColorI = cursor.getColumnIndex("font_color");
        int backgroundI = cursor.getColumnIndex("flying_background");
        int locationI = cursor.getColumnIndex("location");
        int weatherI = cursor.getColumnIndex("weather");
        int resourceI = cursor.getColumnIndex("resource");
        int likeI = cursor.getColumnIndex("like");
        int viewI = cursor.getColumnIndex("view");
        int createdAtI = cursor.getColumnIndex("created_at");
        int updatedAtI = cursor.getColumnIndex("updated_at");
        if(cursor.moveToFirst())
        {
            // FlyingForLook takes like and view before the two timestamps, which is the reverse of
            // Flying's order.
            note = new FlyingForLook(id, cursor.getString(sidI), cursor.getString(contentI), cursor.getInt(fontSizeI), cursor.getString(fontColorI), cursor.getString(backgroundI), cursor.getString(locationI),  cursor.getString(weatherI), cursor.getString(resourceI), cursor.getInt(likeI), cursor.getInt(viewI), cursor.getLong(createdAtI), cursor.getLong(updatedAtI));
        }
        cursor.close();
        return note;
    }

    public void addFlying(Flying flying)
    {
        // Values are positional, so this order must match the column order in DBHelper.onCreate;
        // the null id lets SQLite assign the next autoincrement id, and sync_status starts at 0.
        db.execSQL("INSERT INTO flyings VALUES( null, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[]{
                flying.getSid(), flying.getContent(), flying.getFontSize(), flying.getFontColorName(), flying.getBackgroundName(), flying.getLocation(), flying.getWeather(), flying.getResourceStr(), flying.getLike(), flying.getView(),
                flying.getCreatedAt(), flying.getUpdatedAt(), 0
        });
    }

    public void delete(int id)
    {
        // Removes the row with this id; an unknown id deletes nothing.
        db.delete("flyings", "id = ?",new String[]{String.valueOf(id)});
    }

    public void syncAddFlyings(List<Flying> flyings) {
        // One transaction makes the inserts commit together, and runs faster than separate commits
        // for each row.
        db.beginTransaction();
        for(Flying flying : flyings)
            addFlying(flying);
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public void clear() {
        // Removing the sqlite_sequence entry resets the autoincrement counter, so the next
        // inserted flying gets id 1 again.
        db.execSQL("delete from flyings");
        db.execSQL("DELETE FROM sqlite_sequence WHERE name = 'flyings'");
    }
}
