/*
 * Supplies the note list from local storage and checks a typed password against the stored user's
 * privacy setting.
 */
package com.sellarel.feifeinote.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.sellarel.feifeinote.bean.note.NoteForList;
import com.sellarel.feifeinote.bean.people.User;
import com.sellarel.feifeinote.dao.NotesManager;
import com.sellarel.feifeinote.dao.UserManager;
import com.sellarel.feifeinote.view.NoteListView;

import java.util.List;

public class NoteListPresenter extends BasePresenter<NoteListView> {

    public List<NoteForList> getAllNote ( Context context ) {
        NotesManager notesManager = new NotesManager(context);
        return notesManager.getNotes();
    }

    public boolean verifyNotePrivacy ( String privacy ) {
        User user = UserManager.getInstance().readUser();
        // Passes when privacy is off; otherwise the input must be non-empty and equal the stored
        // password, so an empty entry fails even if the stored password is empty.
        return !user.isPrivacy() || (!TextUtils.isEmpty(privacy) && privacy.equals(user.getPrivacyPassword()));
    }

}
