/*
 * Bound service whose binder queues note syncs on one background thread. Syncs, and each operation
 * added to the sync link before its own sync, run in submit order and never at the same time.
 */
package com.sellarel.feifeinote.module.sync;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.sellarel.feifeinote.bean.note.OperateNote;
import com.sellarel.feifeinote.presenter.SyncPresenter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 记事同步服务，同步链的读写都在同一个后台线程中依次执行
 */
public class SyncService extends Service {

    /**
     * With one thread, the addOperateToLink and syncNotes of one call both finish before the next
     * queued call starts.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final MyBinder myBinder = new MyBinder();
    private SyncPresenter syncPresenter;

    @Override
    public void onCreate() {
        super.onCreate();
        // Created in onCreate, before onBind hands out the binder, so queued tasks always find it
        // set.
        syncPresenter = new SyncPresenter(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return myBinder;
    }

    @Override
    public void onDestroy() {
        // 已提交的同步仍会执行完
        executor.shutdown();
        super.onDestroy();
    }

    public class MyBinder extends Binder {

        // 同步笔记
        public void sync() {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    syncPresenter.syncNotes();
                }
            });
        }

        // 添加一个操作到同步链，再同步笔记
        public void sync(final OperateNote operateNote) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    syncPresenter.addOperateToLink(operateNote);
                    syncPresenter.syncNotes();
                }
            });
        }
    }
}
