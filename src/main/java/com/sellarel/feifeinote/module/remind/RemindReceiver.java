/*
 * Handles a fired reminder broadcast. It looks up the reminder by the note id in the intent and
 * returns quietly if the note is gone. Otherwise it switches the reminder off in storage, then
 * posts a high-importance notification whose tap opens the note through an app-internal action.
 * The note id serves as both the PendingIntent request code and the notification id, so reminders
 * for different notes keep separate notifications and intents.
 */
package com.sellarel.feifeinote.module.remind;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.sellarel.feifeinote.dao.NotesManager;
import com.sellarel.feifeinote.presenter.LookPresenter;

/**
 * 提醒时间到：关闭记事的提醒，并发出通知，点击查看记事
 */
public class RemindReceiver extends BroadcastReceiver {
    private static final String CHANNEL_ID = "remind";
    private static final String ACTION_LOOK_NOTE = "com.sellarel.feifeinote.LookNote";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotesManager notesManager = new NotesManager(context);
        // -1 is the fallback when the extra is absent; the lookup then finds no reminder and the
        // method returns before doing anything.
        Remind remind = notesManager.getRemindById(intent.getIntExtra(LookPresenter.NOTE_ID, -1));
        if (remind == null) {// 记事已删除
            return;
        }
        int noteId = remind.getNoteId();
        // Switched off before notifying, so the stored reminder is no longer active once it has
        // fired.
        notesManager.setRemindOff(noteId);

        Intent look = new Intent(ACTION_LOOK_NOTE);
        // Restricting the intent to this package keeps the custom action from resolving to another
        // app's activity.
        look.setPackage(context.getPackageName());
        look.putExtra(LookPresenter.NOTE_ID, noteId);
        look.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_UPDATE_CURRENT refreshes the note-id extra when an intent with the same request
        // code already exists.
        PendingIntent pi = PendingIntent.getActivity(context, noteId, look,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels are needed from Android O on; creating one with an existing id each time
            // leaves the existing channel in place.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "记事提醒",
                    NotificationManager.IMPORTANCE_HIGH));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            // Before O there is no channel, so sound, vibration and lights come from DEFAULT_ALL
            // instead.
            builder = new Notification.Builder(context).setDefaults(Notification.DEFAULT_ALL);
        }
        builder.setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle("记事提醒")
                .setContentText("你有一个定时提醒的记事，快去看看吧！")
                .setContentIntent(pi)
                .setAutoCancel(true);
        manager.notify(noteId, builder.build());
    }
}
