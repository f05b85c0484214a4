/*
 * Full-screen reminder for a note whose alarm time has come. It shows over the lock screen and
 * wakes the display if it is off. It reloads the note by id from the database; if the row is gone,
 * or its alarm time is already 0, it closes at once. Otherwise it sets the stored alarm time to 0
 * so the reminder fires only once. It then shows a dialog, plays the default alarm sound once and
 * applies the skin background. Closing the dialog in any way stops the sound and finishes the
 * activity.
 */
package com.sellarel.feifeinote.alarm;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.sellarel.feifeinote.LookNote;
import com.sellarel.feifeinote.MyActivity;
import com.sellarel.feifeinote.R;
import com.sellarel.feifeinote.db.MyDatabaseHelper;
import com.sellarel.feifeinote.note.Note;
import com.sellarel.feifeinote.pifu.PiFuPackageManager;
import com.sellarel.feifeinote.utils.FromType;

import java.io.IOException;

public class AlarmAlertActivity extends MyActivity {
	private MediaPlayer mPlayer;
	private Note note;
	/**
	 * Database and cursor are opened and closed within onCreate and are not used after it returns.
	 */
	private SQLiteDatabase db;
	private MyDatabaseHelper dbHelper;
	private Cursor cursor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alarm_alert_bg);
		Window win = getWindow();
		win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		if (!isScreenOn()) {
			// 屏幕关闭时点亮屏幕并保持常亮
			win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
					| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
		}
		dbHelper = new MyDatabaseHelper(this, "Note.db", null,
				getApp().getDbNumber());
		db = dbHelper.getWritableDatabase();
		// Only the id of this extra is relied on; initNote replaces the object with the stored
		// row.
		note = (Note) getIntent().getSerializableExtra("note");
		// 查询是否还有该记事存在
		cursor = db.rawQuery("select * from note where id = " + note.getId(),
				null);
		// A missing row means the note was deleted, so the reminder ends without sound or dialog.
		if (cursor.moveToFirst()) {
			// Must run while the cursor is on the row, before cursor.close below.
			initNote();
			// Checks the freshly read database value: 0 means no reminder is pending for this
			// note.
			if (note.getAlarmTime() != 0) {
				// 清除记事的闹钟时间
				db.execSQL("update note set alarmtime = ? where id = ?",
						new Object[] { 0, note.getId() });
				note.setAlarmTime(0l);
				// The dialog is shown before the sound starts, so it still appears when starting
				// the sound fails.
				showActionDialog();
				playAlarmSound();
				onPiFu();
			} else {
				finish();
			}
		} else {
			finish();
		}
		cursor.close();
		db.close();
	}

	private void initNote() {
		int id = cursor.getColumnIndex("id");
		int title = cursor.getColumnIndex("title");
		int content = cursor.getColumnIndex("content");
		int posttime = cursor.getColumnIndex("posttime");
		int islock = cursor.getColumnIndex("islock");
		int alarmtime = cursor.getColumnIndex("alarmtime");
		this.note = new Note(cursor.getInt(id), cursor.getString(title),
				cursor.getString(content), cursor.getLong(posttime),
				cursor.getInt(islock), cursor.getLong(alarmtime));
	}

	private boolean isScreenOn() {
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		return pm.isScreenOn();
	}

	private void showActionDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(note.getTitle());
		dialog.setMessage("你有一个定时提醒的记事，快去看看吧！");
		dialog.setPositiveButton("知道了",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						stopAlarmSound();
					}
				});
		// The "查看" button, which opens the note in LookNote, is only added when the screen is on
		// at this point.
		if (isScreenOn()) {
			dialog.setNegativeButton("查看",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							stopAlarmSound();
							Intent intent = new Intent(AlarmAlertActivity.this,
									LookNote.class);
							intent.putExtra("FromType", FromType.ALARM);
							intent.putExtra("Note", note);
							startActivity(intent);
						}
					});
		}
		// Any way of closing the dialog stops the sound and ends the activity. Both buttons close
		// the dialog too, so stopAlarmSound runs twice; its null check makes the second call do
		// nothing.
		dialog.show().setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				stopAlarmSound();
				AlarmAlertActivity.this.finish();
			}
		});
	}

	private void playAlarmSound() {
		mPlayer = new MediaPlayer();
		Uri url = RingtoneManager.getActualDefaultRingtoneUri(this,
				RingtoneManager.TYPE_ALARM);
		int silentModeStreams = Settings.System.getInt(getContentResolver(),
				Settings.System.MODE_RINGER_STREAMS_AFFECTED, 0);
		if ((silentModeStreams & (1 << AudioManager.STREAM_ALARM)) != 0) {
			mPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
		} else {
			mPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
		}
		try {
			mPlayer.setDataSource(this, url);
			mPlayer.prepare();
			// Plays the ringtone through once instead of repeating it.
			mPlayer.setLooping(false);
			mPlayer.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void stopAlarmSound() {
		// The null check covers both "never started" and "already released"; the player is
		// released and cleared, so it is never reused.
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
	}

	@Override
	public void onPiFu() {
		RelativeLayout rlAlarmAlert = (RelativeLayout) findViewById(R.id.alarm_alert);
		rlAlarmAlert.setBackgroundDrawable(PiFuPackageManager.getSkin(
				"main_bg", ".jpg"));
	}

}
