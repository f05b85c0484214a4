/*
 * Keeps a saved queue of local note operations and replays it against the server. addOperateToLink
 * appends an operation and saves the queue. syncNotes reads the queue, checks the network and user
 * status, then sends each operation in order through Sync, removing it once the server accepts it.
 * The first failure stops the run, and the queue is saved with the failed and later operations
 * still in it, so they are tried again in the same order next time.
 */
package com.sellarel.feifeinote.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.sellarel.feifeinote.bean.ResultCode;
import com.sellarel.feifeinote.bean.SyncInfo;
import com.sellarel.feifeinote.bean.note.NoteForServer;
import com.sellarel.feifeinote.bean.note.OperateNote;
import com.sellarel.feifeinote.bean.people.User;
import com.sellarel.feifeinote.dao.SyncInfoManager;
import com.sellarel.feifeinote.dao.UserManager;
import com.sellarel.feifeinote.module.sync.Sync;
import com.sellarel.feifeinote.utils.L;
import com.sellarel.feifeinote.utils.NetworkUtil;
import com.sellarel.feifeinote.utils.ParseRes;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class SyncPresenter {

    private SyncInfoManager syncManager;
    private Context context;

    public SyncPresenter ( Context context ) {
        syncManager = new SyncInfoManager(context);
        this.context = context;
    }

    // 添加一个操作笔记到链表
    public void addOperateToLink ( OperateNote operateNote ) {
        // The whole queue is read and saved again for each added operation.
        SyncInfo syncInfo = syncManager.readSyncInfo();
        syncInfo.addOperateNote(operateNote);
        syncManager.saveSyncInfo(syncInfo);
    }

    // 同步笔记
    public void syncNotes () {
        SyncInfo syncInfo = syncManager.readSyncInfo();
        if (syncInfo.isEmpty()) {
            L.i("tag", "--------------不需要同步--------------");
            return;
        }

        if (!NetworkUtil.isConnectingToInternet(context)) {
            L.i("tag", "无网络");
            // Offline, a notification is shown only when more than two operations are pending, and
            // the queue is left unchanged.
            if (syncInfo.size() > 2) {
                String title = "有" + syncInfo.size() + "篇记事未同步";
                String info = "你有" + syncInfo.size() + "篇记事未同步，请打开网络连接，进行同步。";
                Sync.notification(context, title, info);
            }
            L.i("tag", "--------------同步结束--------------");
            return;
        }

        // Sync runs only for a user whose status is NORMAL; any other status leaves the queue for
        // a later run.
        if (UserManager.getInstance().readUser().getStatus() != User.NORMAL) {
            L.w("tag", "用户信息获取失败，请重新登陆！");
            L.i("tag", "--------------同步结束--------------");
            return;
        }

        L.i("tag", "--------------同步开始--------------");
        UserManager.getInstance().readUser().getToken().getTokenStr();
        Iterator<OperateNote> iterator = syncInfo.getLink().iterator();
        while (iterator.hasNext()) {
            OperateNote operateNote = iterator.next();
            // Stopping at the first failure keeps an edit or delete from running ahead of an
            // earlier add that writes back the server sid it uses.
            if (!syncNote(operateNote)) {
                L.i("tag", operateNote.toString() + ":同步失败");
                break;
            }
            // Removing through the iterator drops the operation from the list that is saved below.
            iterator.remove();
            L.i("tag", operateNote.toString() + ":同步成功");
        }
        syncManager.saveSyncInfo(syncInfo);
        L.i("tag", "--------------同步结束--------------");
    }

    private boolean syncNote ( OperateNote operateNote ) {
        try {
            // Add and edit load the current local note by id, while delete sends only the stored
            // server sid; any other action, or a thrown network or storage error, returns false.
            switch (operateNote.getAction()) {
                case EDIT:
                    return edit(syncManager.getNoteById(context, operateNote.getId()));
                case ADD:
                    return add(syncManager.getNoteById(context, operateNote.getId()));
                case DELETE:
                    return delete(String.valueOf(operateNote.getSid()));
            }
        } catch (IOException | ClientException | ServiceException e) {
            e.printStackTrace();
        }
        return false;
    }

    // 服务器添加笔记
    private boolean add ( NoteForServer note ) throws IOException, ClientException, ServiceException {
        Sync ne = new Sync();
        ResultCode resultCode = ne.add(note);
        // On success, the reply carries the note with its server sid; resources are uploaded under
        // that sid, and the sid is written back locally so that later edits and deletes can
        // address the server copy.
        if (!dealWithResultCode(resultCode))
            return false;
        else {
            NoteForServer noteForServer = (NoteForServer) resultCode.getObject();
            if (note.getRes() != null) {
                // 上传资源文件
                ne.syncNoteRes(noteForServer.getSid(), note.getRes());
            }
            // 更新本地sid
            syncManager.updateNoteSid(noteForServer);
        }
        return true;
    }

    // 修改服务器笔记
    private boolean edit ( NoteForServer note ) throws IOException, ClientException, ServiceException {
        Sync ne = new Sync();
        ResultCode resultCode = ne.edit(note);
        if (!dealWithResultCode(resultCode))
            return false;
        else {
            // When not empty, the reply text lists resources to upload; ParseRes turns it into
            // files under the user_note folder.
            String text = resultCode.getString();
            if (!TextUtils.isEmpty(text)) {
                List<File> ress = ParseRes.parseResStr(text, context.getExternalFilesDir("user_note"));
                // 上传资源文件
                ne.syncNoteRes(String.valueOf(note.getSid()), ress);
            }
        }
        return true;
    }

    // 删除服务器笔记
    private boolean delete ( String sid ) throws IOException {
        Sync ne = new Sync();
        ResultCode resultCode = ne.delete(sid);
        return dealWithResultCode(resultCode);
    }

    /**
     * Logs the description and code of a failed result and returns false; success returns true
     * with no logging.
     */
    private boolean dealWithResultCode ( ResultCode resultCode ) {
        if (!resultCode.isSuccess()) {
            L.e("tag", resultCode.getDesc() + "(" + resultCode.getCode() + ")");
            return false;
        }
        return true;
    }

}
