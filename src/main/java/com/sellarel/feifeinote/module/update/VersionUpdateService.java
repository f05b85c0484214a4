/*
 * Checks for a newer app version in the background and tells the user. When started, the service
 * runs an automatic check only if the start intent asks for one and 24 hours have passed since the
 * last successful check; otherwise it stops at once. Bound clients call MyBinder.update for a
 * manual check. Each check runs VersionUpdate on a single worker thread and posts the result to
 * the main thread, where showResult stores the check time and shows a toast, a dialog on the
 * latest activity, or a notification. Automatic checks show nothing but that notification and stop
 * the service when done.
 */
package com.sellarel.feifeinote.module.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.sellarel.feifeinote.activity.base.BaseActivity;
import com.sellarel.feifeinote.bean.ResultCode;
import com.sellarel.feifeinote.service.VersionUpdate;
import com.sellarel.feifeinote.utils.SP;
import com.sellarel.feifeinote.utils.T;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 版本更新服务：启动时每天最多自动检查一次，binder用于手动检查
 */
public class VersionUpdateService extends Service {
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms.
     */
    private static final long AUTO_INTERVAL = 24 * 60 * 60 * 1000L;
    private static final String CHANNEL_ID = "update";
    private static final int NOTIFICATION_ID = 2;

    /**
     * A single worker thread, so a manual and an automatic check that overlap run one after the
     * other.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Results come back through this main-thread handler because toasts, dialogs and stopSelf are
     * called from there.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final MyBinder myBinder = new MyBinder();

    public class MyBinder extends Binder {
        // 手动检查更新
        public void update() {
            check(true);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return myBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A missing key reads as 0, so the first start always passes the interval test.
        long lastTime = (long) SP.get("version_update_time", 0L);
        // Both conditions must hold; e.g. an auto start 23 hours after the last successful check
        // falls to stopSelf.
        if (intent.getBooleanExtra("auto_update", false) && System.currentTimeMillis() - lastTime >= AUTO_INTERVAL) {
            check(false);
        } else {
            // Stops a started service that has nothing to do; a bound client still keeps it alive.
            stopSelf();
        }
        // NOT_STICKY: a killed service is not restarted, and any pending automatic check waits for
        // the next start.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Interrupts a running check and drops queued ones when the service goes away.
        executor.shutdownNow();
        super.onDestroy();
    }

    private void check(final boolean manual) {
        // The version code is read on the calling thread and captured before the work moves to the
        // executor.
        final int versionCode = getVersionCode();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final ResultCode result = new VersionUpdate().update(versionCode);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showResult(result, versionCode, manual);
                        // 自动检查结束后停止服务（仍被绑定时不会销毁）
                        if (!manual) {
                            stopSelf();
                        }
                    }
                });
            }
        });
    }

    private void showResult(ResultCode result, int versionCode, boolean manual) {
        if (!result.isSuccess()) {
            if (manual) {
                T.showS(this, result.getDesc() + "(" + result.getCode() + ")");
            }
            return;
        }
        // Stored only after a successful server answer, so a failed check is tried again on the
        // next start instead of a day later.
        SP.put("version_update_time", System.currentTimeMillis());
        AppVersion appVersion = (AppVersion) result.getObject();
        // No update unless a payload exists, is flagged, and is strictly newer; e.g. server 12
        // against installed 12 counts as up to date.
        if (appVersion == null || !appVersion.isUpdate() || appVersion.getVersionCode() <= versionCode) {
            if (manual) {
                T.showS(this, "已经是最新版本");
            }
            return;
        }
        // An automatic check has no screen of its own, so the new version is offered through a
        // notification.
        if (!manual) {
            showUpdateNotification(appVersion);
            return;
        }
        // A manual check shows a dialog on the most recent activity; with none, or one that is
        // finishing, nothing is shown.
        Activity activity = BaseActivity.getLatestActivity();
        if (activity != null && !activity.isFinishing()) {
            showUpdateDialog(activity, appVersion);
        }
    }

    // 提示新版本，按钮打开下载地址
    private void showUpdateDialog(final Activity activity, final AppVersion appVersion) {
        new AlertDialog.Builder(activity)
                .setTitle("发现新版本 " + appVersion.getVersionName())
                .setMessage(appVersion.getDescription())
                .setPositiveButton("立即下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appVersion.getUrl())));
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }

    // 自动检查时用通知提示新版本，点击打开下载地址
    private void showUpdateNotification(AppVersion appVersion) {
        Intent download = new Intent(Intent.ACTION_VIEW, Uri.parse(appVersion.getUrl()));
        // NEW_TASK lets the download page open from a notification, outside any existing task.
        download.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT, so a later notice replaces the earlier intent's
        // URL.
        PendingIntent pi = PendingIntent.getActivity(this, 0, download,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "版本更新",
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle("发现新版本 " + appVersion.getVersionName())
                .setContentText(appVersion.getDescription())
                .setContentIntent(pi)
                .setAutoCancel(true);
        // Fixed id 2, so a new update notice replaces an old one and stays apart from the sync
        // notification's id 1.
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    // 当前应用的版本号
    private int getVersionCode() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Falls back to 0, so any positive server version counts as newer.
            return 0;
        }
    }
}
