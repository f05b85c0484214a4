/*
 * Home-screen widget provider that shows one linked note. onReceive handles the
 * "feifeinote.widget" broadcast from WidgetManager. For add, edit or relate it saves the note's
 * content, title and id in the "widgetPre" preferences and shows the text; for delete it hides the
 * note views. onUpdate rebuilds the display from those preferences, for example after a process
 * restart, and reloads the static note from NotesManager when it is empty. Both paths then call
 * updateAppWidget, which wires the add and edit buttons; the edit intent carries the static note,
 * so that field must be set first. onEnabled and onDisabled record in the "note" preferences
 * whether any widget exists.
 */
package com.sellarel.feifeinote.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.sellarel.feifeinote.AddNote;
import com.sellarel.feifeinote.EditNote;
import com.sellarel.feifeinote.R;
import com.sellarel.feifeinote.note.Note;
import com.sellarel.feifeinote.utils.FromType;
import com.sellarel.feifeinote.utils.NotesManager;
import com.sellarel.feifeinote.utils.WidgetManager;
import com.sellarel.feifeinote.utils.WidgetManager.SendType;

/**
 * 
 * Widget广播接收器，主要处理用户已经添加的Widget的实例广播接收
 */

public class MyWidget extends AppWidgetProvider {
	/**
	 * Becomes false only when stored content is found; passed to updateAppWidget to choose a full
	 * or a partial update.
	 */
	Boolean isEmpty = true;
	public SharedPreferences pre = null;
	SharedPreferences.Editor editor;
	static String s;
	static String str=" ";
	/**
	 * Static, so it is shared by receiver instances in the same process; updateAppWidget puts it
	 * in the edit button's intent.
	 */
	static Note note;
	static int appWidgetId;
	private static RemoteViews views1;
	static Intent intent;
	/**
	 * AppWidget第一次实例化的时候调用onUpdate方法，以后每次更新的时候都会调用一次onUpdate方法
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);

		// 实例pre对象
		pre = context.getSharedPreferences("widgetPre", 0);
		editor = pre.edit();

		// 获取preference的值
		if (!(pre.getString("content", "").equals(""))) {
			System.out.println("2"+pre.getString("content", ""));
			s = pre.getString("content", "");
			String t = pre.getString("title", "");

			RemoteViews views = new RemoteViews(context.getPackageName(),
					R.layout.widget_style);
			
			Intent i = new Intent(context, Widget_look.class);
			PendingIntent LooknotePending = PendingIntent.getActivity(context, 0,
					i, 0);
			views.setOnClickPendingIntent(R.id.note_content,
					LooknotePending);
			views.setTextViewText(R.id.note_content, s);

			views.setTextViewText(R.id.note_title, t);
			views.setViewVisibility(R.id.editnote, View.VISIBLE);
			
			appWidgetManager.updateAppWidget(appWidgetIds, views);
			isEmpty = false;
			if (note == null) // 进程重启后还没有收到过广播
				note = NotesManager.getInstance(context, 3).getNoteFromDB(pre.getInt("note_id", 0));
		}

		final int N = appWidgetIds.length;
		for (int i = 0; i < N; i++) {
			appWidgetId = appWidgetIds[i];
			// s holds the stored content, or its earlier static value if nothing was stored.
			updateAppWidget(context, appWidgetManager, appWidgetId, isEmpty, s);
		}

	}

	static void updateAppWidget(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId,
			boolean isEmpty, String content) {
		Log.i("testmc", "updateAppWidget");

		views1 = new RemoteViews(context.getPackageName(),
				R.layout.widget_style);

		// 获取点击所携带的Intent
		Intent intent = new Intent(context, AddNote.class);
		Intent intent2 =new Intent(context,EditNote.class);
		intent.putExtra("FromType", FromType.WIDGET);
		intent2.putExtra("FromType", FromType.WIDGET);
		intent2.putExtra("Note", note);
		// 使用PendingIntent启动Activity
		
		PendingIntent addnotePending = PendingIntent.getActivity(context, 0,
				intent, 0);
		// FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so the
		// edit button carries the current note. The add intent's extras never change, so it uses
		// no flags.
		PendingIntent editnotePending = PendingIntent.getActivity(context, 0,
				intent2, PendingIntent.FLAG_UPDATE_CURRENT);

		views1.setOnClickPendingIntent(R.id.editnote, editnotePending);
		views1.setOnClickPendingIntent(R.id.addnote, addnotePending);
		// 已显示记事时只补上按钮，不替换记事内容
		if (isEmpty)
			appWidgetManager.updateAppWidget(appWidgetId, views1);
		else
			appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views1);
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		Log.i("testmc", "onEnabled");

		SharedPreferences sp = context.getSharedPreferences("note", 0);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean("widget_status", true);
		edit.commit();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println("this is receive");
		super.onReceive(context, intent);
		pre = context.getSharedPreferences("widgetPre", 0);
		editor = pre.edit();
		// Other actions, including the system's update broadcasts, are dispatched by
		// super.onReceive above to onUpdate and the other callbacks.
		if (intent.getAction().equals("feifeinote.widget")) {
			RemoteViews views = new RemoteViews(context.getPackageName(),
					R.layout.widget_style);
			String content;
			// 复杂UI的Widget广播
			SendType type = (SendType) intent.getSerializableExtra("SendType");

			switch (type) {

			case ADDNOTE:
			case EDITNOTE:
			case RELATENOTE:
				note = (Note) intent.getSerializableExtra("Note");
				content = note.getContent();
				String title = note.getTitle();
				editor.putString("content", content);
				editor.putString("title", title);
				editor.putInt("note_id", note.getId());

				// "isempty" stays true until the first note is stored, so the click handler on the
				// note text is attached only on that first update.
				isEmpty = pre.getBoolean("isempty", true);
				System.out.println("isEmpty="+isEmpty);
				if (isEmpty) {
					Intent i = new Intent(context, Widget_look.class);
					PendingIntent LooknotePending = PendingIntent
							.getActivity(context, 0, i, 0);
					views.setOnClickPendingIntent(R.id.note_content,
							LooknotePending);
				}
				// commit writes synchronously, so onUpdate and Widget_look read the new values
				// immediately.
				editor.putBoolean("isempty", false);
				editor.commit();
				views.setTextViewText(R.id.note_content, content);
				views.setViewVisibility(R.id.note_content, View.VISIBLE);
				views.setTextViewText(R.id.note_title, title);
				views.setViewVisibility(R.id.editnote, View.VISIBLE);

				break;

			case DELNOTE:
				Log.i("DELNOTE", "DELNOTE the content");
				// The placeholder text is set and then hidden; the stored preferences are not
				// cleared here.
				views.setTextViewText(R.id.note_content, "内容为空！！");
				views.setViewVisibility(R.id.note_content, View.GONE);
				views.setTextViewText(R.id.note_title, "无关联记事");
				views.setViewVisibility(R.id.editnote, View.GONE);
				break;

			default:
				break;
			}
			AppWidgetManager appWidgetManager = AppWidgetManager
					.getInstance(context);
			ComponentName componentName = new ComponentName(context,
					MyWidget.class);
			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
			// A partial update merges these changes into the current layout, so the click handlers
			// set earlier remain.
			appWidgetManager.partiallyUpdateAppWidget(appWidgetIds, views);
			for (int id : appWidgetIds) {
				// Passing false makes updateAppWidget merge as well, re-wiring the edit button
				// with the note just received.
				updateAppWidget(context, appWidgetManager, id, false, null);
			}

		}
	}

	/**
	 * 每删除一个Widget控件的时候调用一次
	 */
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		System.out.println("this is delete");
		super.onDeleted(context, appWidgetIds);
		pre = context.getSharedPreferences("widgetPre", 0);
		editor = pre.edit();
		// 还有其他Widget时保留它们共用的记事
		if (AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, MyWidget.class)).length == 0) {
			// Clearing removes content, title, note_id and isempty, so the next widget added
			// starts empty.
			editor.clear();
			editor.commit();
		}

		final int N = appWidgetIds.length;
		for (int i = 0; i < N; i++) {
			int deletedId = appWidgetIds[i];
		}
	}

	/**
	 * 最后一个控件删除的时候调用一次
	 */
	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		Log.i("testmc", "onDisabled");
		SharedPreferences sp = context.getSharedPreferences("note", 0);
		SharedPreferences.Editor edit = sp.edit();
		// Written to the "note" preferences, the same file and key that onEnabled sets to true.
		edit.putBoolean("widget_status", false);
		edit.commit();
	}
}
