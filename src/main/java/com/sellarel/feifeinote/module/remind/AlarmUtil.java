/*
 * Schedules and cancels the wake-up broadcast to RemindReceiver for a note. Both paths build the
 * same PendingIntent, so a later addAlarm for the same note replaces its earlier alarm.
 */
package com.sellarel.feifeinote.module.remind;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.sellarel.feifeinote.presenter.LookPresenter;

/**
 * 记事提醒闹钟，以记事id区分
 */
public class AlarmUtil {

    public static void addAlarm(Context context, Remind remind) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP treats getRemindTime as wall-clock milliseconds since the epoch and wakes the
        // device to deliver the broadcast.
        alarmManager.set(AlarmManager.RTC_WAKEUP, remind.getRemindTime(), getPendingIntent(context, remind));
    }

    /**
     * 取消提醒，只按记事id匹配（remindTime可为0）
     */
    public static void cancleAlarm(Context context, Remind remind) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(getPendingIntent(context, remind));
    }

    private static PendingIntent getPendingIntent(Context context, Remind remind) {
        Intent intent = new Intent(context, RemindReceiver.class);
        intent.putExtra(LookPresenter.NOTE_ID, remind.getNoteId());
        // The request code noteId keys the intent, so note 7's intent always matches note 7's
        // earlier one, and FLAG_UPDATE_CURRENT refreshes its extras.
        return PendingIntent.getBroadcast(context, remind.getNoteId(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
