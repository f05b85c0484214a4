/*
 * Stores the id of the note linked to the home-screen widget in the app's option store (group 3,
 * key "widget_note_id", 0 meaning none). It broadcasts each change with action
 * "feifeinote.widget", the note and a SendType, and MyWidget.onReceive handles that broadcast.
 * Every method casts the Context to MyActivity, so callers must pass such an activity. getNote
 * resolves the stored id through NotesManager.getInstance(), which must already be initialised.
 */
package com.sellarel.feifeinote.utils;

import android.content.Context;
import android.content.Intent;

import com.sellarel.feifeinote.MyActivity;
import com.sellarel.feifeinote.note.Note;

public class WidgetManager {
	/** 示例Widget用到的发送广播的Action */
	public static String ACTION_WIDGET = "feifeinote.widget";
	public static String ACTION_MAIN = "feifeinote.main";

	public static void sendBroadcastToWidget(Context context, Note note,
			SendType type) {

		switch (type) {
		case ADDNOTE:
			((MyActivity) context).getApp().setOption(3, "widget_note_id",
					note.getId());
			break;

		case DELNOTE:
			((MyActivity) context).getApp().setOption(3, "widget_note_id", 0);
			break;

		case RELATENOTE://将主界面的日志关联到Widget
			((MyActivity) context).getApp().setOption(3, "widget_note_id",
					note.getId());
			break;

		// EDITNOTE keeps the stored id, but the broadcast is still sent so the widget shows the
		// new text.
		default:
			break;
		}

		Intent intent = new Intent();
		intent.setAction(ACTION_WIDGET);
		intent.putExtra("Note", note);
		intent.putExtra("SendType", type);
		context.sendBroadcast(intent);
	}

	public static Note getNote(Context context) {

		int id = getWidgetNoteId(context);

		// An id of 0 returns null without touching the database.
		return id == 0 ? null : NotesManager.getInstance().getNoteFromDB(id);
	}

	public static int getWidgetNoteId(Context context) {
		int id = (Integer) ((MyActivity) context).getApp().getOption(3,
				"widget_note_id");
		return id;
	}

	public static void setWidgetStatus(Context context, boolean exist) {
		((MyActivity) context).getApp().setOption(1, "widget_status", exist);
	}

	public static boolean getWidgetStatus(Context context) {
		boolean status = (Boolean) ((MyActivity) context).getApp().getOption(1,
				"widget_status");
		return status;
	}

	public enum SendType {
		ADDNOTE, EDITNOTE, DELNOTE, RELATENOTE;
	}
}
