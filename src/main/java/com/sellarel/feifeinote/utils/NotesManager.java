/*
 * Single shared gateway to the "note" table in Note.db. getInstance(context, version) must run
 * first because it opens the writable database; the no-argument getInstance only returns the
 * stored instance. startNotesCache loads every row into a static list sorted by
 * NotesSort.SortDESC, and reads by position go through that list. addNewNote, delNote(Note) and
 * editNote write to the database and then reload the whole list. delNote(int) removes the row and
 * the list entry at the same position instead. getNoteFromDB reads one row directly without the
 * cache, which is how the widget code fetches its note.
 */
package com.sellarel.feifeinote.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sellarel.feifeinote.db.MyDatabaseHelper;
import com.sellarel.feifeinote.note.Note;

import java.util.ArrayList;
import java.util.List;

public class NotesManager {
	/**
	 * Shared by every query method; each one closes it before returning.
	 */
	private static Cursor cursor;
	private static SQLiteDatabase db;
	private static MyDatabaseHelper dbHelper;
	/**
	 * Null until startNotesCache or a write method fills it; list positions used by callers index
	 * this sorted list.
	 */
	private static List<Note> cacheList;
	// 是否开始缓存，如果开始则设置为TRUE
	private static boolean isStartCache;
	private static NotesManager mInstance = null;

	/**
	 * 通过单例模式获取类的实例对象
	 * 
	 * @return 返回mInstance实例对象
	 */
	public static NotesManager getInstance(Context context, int version) {
		// Only the first call's context and version are used; later calls return the same instance
		// and ignore their arguments.
		if (mInstance == null) {

			mInstance = new NotesManager(context, version);

		}
		return mInstance;
	}


	
	/**
	 * Returns null until the two-argument getInstance has run once in this process.
	 */
	public static NotesManager getInstance(){
		return mInstance;
	}

	/**
	 * 类构造方法
	 */
	private NotesManager(Context context, int version) {
		// 实例化次对象即自动创建数据库和相关表
		dbHelper = new MyDatabaseHelper(context, "Note.db", null, version);
		db = dbHelper.getWritableDatabase();
	}

	/**
	 * 开启缓存
	 */
	public boolean startNotesCache() {
		isStartCache = true;
		// 将数据库数据缓存到cacheList
		cacheList = getNotesFromDB();
		return true;

	}

	/**
	 * 将数据库的数据读取到缓存
	 * 
	 * @return listNotes 每行记录对应的的Note列表
	 */
	private List<Note> getNotesFromDB() {
		List<Note> listNotes = new ArrayList<Note>();
		cursor = db.rawQuery("select * from note", null);
		int note_id = cursor.getColumnIndex("id");
		int note_title = cursor.getColumnIndex("title");
		int note_content = cursor.getColumnIndex("content");
		int note_posttime = cursor.getColumnIndex("posttime");
		int note_islock = cursor.getColumnIndex("islock");
		int note_alarmtime = cursor.getColumnIndex("alarmtime");
		// moveToFirst is false on an empty table, so an empty list is returned.
		if (cursor.moveToFirst()) {
			do {
				Note note = new Note(cursor.getInt(note_id),
						cursor.getString(note_title),
						cursor.getString(note_content),
						cursor.getLong(note_posttime),
						cursor.getInt(note_islock),
						cursor.getLong(note_alarmtime));
				listNotes.add(note);
			} while (cursor.moveToNext());
		}
		cursor.close();
		// Sorting here means every reload produces the same order that callers' positions refer
		// to.
		NotesSort.SortDESC(listNotes);
		return listNotes;
	}

	/**
	 * 从缓存中读取到传入List中
	 * 
	 * @return true表示成功，false反之
	 */
	public boolean getNotesFromCache(List<Note> listNotes) {
		// If caching has not started, or the caller's list already equals the cache element by
		// element, the list is left untouched and false is returned.
		if (isStartCache && !listNotes.equals(cacheList)) {
			listNotes.clear();
			listNotes.addAll(cacheList);
			return true;
		}
		return false;
	}



	public Note getNoteFromCache(int position) {
		if (isStartCache && !cacheList.isEmpty()) {
			// The position is not range-checked, so a value outside the cache size throws.
			return cacheList.get(position);
		}
		return null;
	}

	/**
	 * 直接从DB里读取日志内容
	 * 
	 * @param id
	 *            noteid
	 * @return Note note
	 */
	public Note getNoteFromDB(int id) {
		Note note = null;
		cursor = db.rawQuery("select * from note where id = " + id, null);
		int note_id = cursor.getColumnIndex("id");
		int note_title = cursor.getColumnIndex("title");
		int note_content = cursor.getColumnIndex("content");
		int note_posttime = cursor.getColumnIndex("posttime");
		int note_islock = cursor.getColumnIndex("islock");
		int note_alarmtime = cursor.getColumnIndex("alarmtime");
		// With no row for that id the method returns null.
		if (cursor.moveToFirst()) {
			note = new Note(cursor.getInt(note_id),
					cursor.getString(note_title),
					cursor.getString(note_content),
					cursor.getLong(note_posttime), cursor.getInt(note_islock),
					cursor.getLong(note_alarmtime));
		}
		cursor.close();
		return note;
	}

	public Note getNote() {
		if (isStartCache & cacheList.size() == 0) {
		}
		return null;
	}



	/**
	 * Reports 0 before caching starts, even if the table has rows.
	 */
	public int getNotesCount() {
		if (!isStartCache) {
			return 0;
		}
		return cacheList.size();
	}

	public boolean CacheStatus() {
		return isStartCache;
	}

	public int addNewNote(Note note) {
		ContentValues cv = new ContentValues();
		// Only title, content and posttime are written; islock and alarmtime get the table's
		// defaults.
		cv.put("title", note.getTitle());
		cv.put("content", note.getContent());
		cv.put("posttime", note.getPostTime());
		// insert returns -1 on failure; the rowid lookup below then finds no row and the method
		// returns 0.
		long rowId = db.insert("note", null, cv);
		// The cache is reloaded even when caching was never started, so it also fills cacheList.
		cacheList = getNotesFromDB();
		int id;
		cursor = db.rawQuery(
				"select id from note where rowid = " + rowId,
				null);
		if (cursor.moveToFirst()) {
			id = cursor.getInt(cursor.getColumnIndex("id"));
		} else {
			id = 0;
		}
		cursor.close();
		return id;
	}

	public boolean delNote(int position) {
		// The position indexes cacheList, so the cache must be loaded and in the same order as the
		// caller's list.
		int id = cacheList.get(position).getId();
		db.execSQL("delete from note where id = ?", new Object[] { id });
		// Removing the entry rather than reloading keeps later positions aligned with the caller's
		// list, which must remove the same index.
		cacheList.remove(position);
		return true;
	}

	public boolean delNote(Note note) {
		int id = note.getId();
		db.execSQL("delete from note where id = ?", new Object[] { id });
		cacheList = getNotesFromDB();
		return true;
	}

	public boolean editNote(Note note) {
		String sql = "update note set title = ? , content = ? , islock = ? ,alarmtime = ? where id = ?";
		db.execSQL(sql, new Object[] { note.getTitle(), note.getContent(),
				note.getIsLock() ? 1 : 0, note.getAlarmTime(), note.getId() });
		cacheList = getNotesFromDB();
		return true;
	}


}
