/*
 * Clears every piece of local user state on the device: the saved user, the notes, the flying
 * notes and the sync information. It makes no network call.
 */
package com.sellarel.feifeinote.service;

import android.content.Context;

import com.sellarel.feifeinote.dao.FlyingsManager;
import com.sellarel.feifeinote.dao.NotesManager;
import com.sellarel.feifeinote.dao.SyncInfoManager;
import com.sellarel.feifeinote.dao.UserManager;

public class Logout {

    /**
     * 退出登录
     */
    public void logout(Context context) {
        //清空保存的用户数据
        UserManager.getInstance().clearUser();
        //清空笔记
        NotesManager notesManager = new NotesManager(context);
        // Each manager is built with the given Context just for the clear, and the stores are
        // emptied one after another with no rollback if one fails.
        notesManager.clear();
        //清空飞记
        FlyingsManager flyingsManager = new FlyingsManager(context);
        flyingsManager.clear();
        //清空同步信息
        SyncInfoManager infoManager = new SyncInfoManager(context);
        infoManager.clear();
    }
}
