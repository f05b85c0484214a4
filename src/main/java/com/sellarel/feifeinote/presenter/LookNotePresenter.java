/*
 * Handles a single locally stored note: loading it for display, deleting it, toggling its reminder
 * and setting its privacy flag. All four methods run synchronously on the calling thread against
 * the local store. Deletion removes the note and its resource files locally, then passes a DELETE
 * operation to the sync service binder, which carries it to the server. Privacy can only be
 * changed when the stored user allows it.
 */
package com.sellarel.feifeinote.presenter;

import com.sellarel.feifeinote.activity.base.BaseActivity;
import com.sellarel.feifeinote.bean.note.NoteForClient;
import com.sellarel.feifeinote.bean.note.OperateNote;
import com.sellarel.feifeinote.dao.NotesManager;
import com.sellarel.feifeinote.dao.UserManager;
import com.sellarel.feifeinote.module.remind.AlarmUtil;
import com.sellarel.feifeinote.module.remind.Remind;
import com.sellarel.feifeinote.module.sync.SyncService;
import com.sellarel.feifeinote.utils.NoteResourceManager;
import com.sellarel.feifeinote.utils.ParseRes;
import com.sellarel.feifeinote.view.LookNoteView;

/**
 * Description：查看笔记界面Presenter
 */
public class LookNotePresenter extends LookPresenter<LookNoteView>
{
    public LookNotePresenter()
    {
    }

    /**
     * 获取笔记
     * @param activity 携带note_id的界面
     * @return 没有note_id就返回null
     */
    public NoteForClient getNote(BaseActivity activity)
    {
        NoteForClient note = null;
        // The default of -1 stands for "no id", so an id of 0 is still loaded.
        int _id=activity.getIntent().getIntExtra("note_id",-1);
        if (_id != -1)
        {
            note = new NotesManager(activity).getNote(_id);
            // The font colour and background names are set again through the setters that take the
            // activity. Resources are handled before the note is returned.
            note.setFontColorName(activity,note.getFontColorName());
            note.setBackgroundName(activity,note.getBackgroundName());
            note.handleResource(activity);
        }

        return note;
    }

    /**
     * 删除记事
     * @param myBinder 同步服务的binder
     * @param note 要删除的记事
     */
    public void deleteNote(SyncService.MyBinder myBinder,NoteForClient note)
    {
        // The local row and resource files are removed first. The server delete is only handed to
        // the sync binder, and the view is told of success without waiting for it.
        new NotesManager(getContext()).deleteNote(note.getId());
        NoteResourceManager.deleteNoteResource(getContext(),ParseRes.parseResStrToList(note.getResourceStr()));
        // Both the local id and the sid are carried, along with the DELETE operation.
        OperateNote operateNote=new OperateNote(note.getId(),note.getSid(), OperateNote.Operate.DELETE);
        myBinder.sync(operateNote);

        view.deleteNoteSuccess();
    }

    /**
     * 设置记事提醒
     * @param note 记事
     * @param remindTime 提醒时间
     * @return 总是返回true
     */
    public boolean setNoteRemind(NoteForClient note, long remindTime)
    {
        // Acts as a toggle: an active reminder has its alarm cancelled, otherwise an alarm is
        // added. Both use a Remind built from the note id and the given time.
        if (note.isRemind())
        {//如果已经设置了提醒，就取消
            AlarmUtil.cancleAlarm(getContext(), new Remind(note.getId(), remindTime));
        }
        else
        {
            AlarmUtil.addAlarm(getContext(), new Remind(note.getId(), remindTime));
        }

        // The time is stored and the note saved in either branch.
        note.setRemindTime(remindTime);

        new NotesManager(getContext()).modifyNote(note);

        return true;
    }



    /**
     * 设置隐私
     * @param note 记事
     * @param flag 是否设为隐私
     * @return 成功返回ture
     */
    public boolean setNotePrivacy(NoteForClient note,boolean flag)
    {
        // When the stored user does not allow privacy, the note is left unchanged and false is
        // returned.
        if(UserManager.getInstance().readUser().isPrivacy())//在允许加密情况下才可以使用
        {
            note.setPrivacy(flag);
            NotesManager notesManager=new NotesManager(getContext());
            notesManager.modifyNote(note);

            return true;
        }
        {
            return false;
        }
    }

}
