/*
 * A broadcast receiver that registers a wake-up alarm for each stored note whose alarm time is not
 * 0. Each alarm is a broadcast to AlarmReceiver carrying a Note built from the id alone.
 */
package com.sellarel.feifeinote.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sellarel.feifeinote.db.MyDatabaseHelper;
import com.sellarel.feifeinote.note.Note;

/**
 * 从数据库中读取所有设置了闹钟时间的记事，重新注册它们的闹钟
 */
public class AlarmInitReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		MyDatabaseHelper dbHelper = new MyDatabaseHelper(context, "Note.db",
				null, 3);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery(
				"select * from note where alarmtime !=0 ", null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				AlarmManager alarmManager = (AlarmManager) context
						.getSystemService(Context.ALARM_SERVICE);
				int id = cursor.getColumnIndex("id");
				int alarmTime = cursor
						.getColumnIndex("alarmtime");
				do {
					Intent intentAlarm = new Intent(context,
							AlarmReceiver.class);
					Note note = new Note(cursor.getInt(id));
					intentAlarm.putExtra("note", note);
					// The note id is the request code, so each note gets its own PendingIntent.
					// Registering the same note again replaces its earlier alarm instead of adding
					// one.
					int alarmId = cursor.getInt(id);
					PendingIntent pi = PendingIntent.getBroadcast(context,
							alarmId, intentAlarm, 0);
					// RTC_WAKEUP takes the stored value as wall-clock milliseconds and wakes the
					// device when that time is reached.
					alarmManager.set(AlarmManager.RTC_WAKEUP,
							cursor.getLong(alarmTime), pi);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		db.close();
	}

}
