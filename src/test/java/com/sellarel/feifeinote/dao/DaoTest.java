/*
 * Runs the app's stores against a fresh database. UserManager saves and reads the current user and
 * derives its status from the token. NotesManager lists notes together with the flyings from
 * FlyingsManager, newest first. SyncInfoManager keeps the sync link string.
 */
package com.sellarel.feifeinote.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sellarel.feifeinote.bean.SyncInfo;
import com.sellarel.feifeinote.bean.flying.Flying;
import com.sellarel.feifeinote.bean.note.NoteForClient;
import com.sellarel.feifeinote.bean.note.NoteForList;
import com.sellarel.feifeinote.bean.note.OperateNote;
import com.sellarel.feifeinote.bean.people.Sex;
import com.sellarel.feifeinote.bean.people.Token;
import com.sellarel.feifeinote.bean.people.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DaoTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void userIsSavedAndReadBack() {
        UserManager users = UserManager.getInstance();
        // With no user stored, readUser still returns a User, and its status is LOGIN.
        assertEquals(User.LOGIN, users.readUser().getStatus());
        users.addUser(new User("u1", "小飞", "a@b.c", "签名", "h.jpg", "b.jpg", "1", Sex.girl, 18, "123456",
                "20", "black", "a0.png", true, false, "grid", 3, 4, new Token("tk", "2026-01-01 00:00:00", "2099-01-01 00:00:00")));
        User user = users.readUser();
        assertEquals("小飞", user.getNickName());
        assertEquals(Sex.girl, user.getSex());
        assertEquals("tk", user.getToken().getTokenStr());
        // The non-empty privacy password 123456 passed above reads back with isPrivacy true.
        assertTrue(user.isPrivacy());
        users.clearUser();
        assertFalse(users.hasUser());
        // a user without a token (to verify again) on an empty table
        users.saveUser(new User("u2", "小飞", "a@b.c", "", "h.jpg", "b.jpg", "1", Sex.girl, 18, "",
                "20", "black", "a0.png", false, false, "list", 0, 0));
        // A user saved without a Token reads back as VERIFY rather than LOGIN.
        assertEquals(User.VERIFY, users.readUser().getStatus());
    }

    @Test
    public void notesAndFlyingsListNewestFirst() {
        NotesManager notes = new NotesManager(context);
        NoteForClient older = new NoteForClient(0, "", "旧的", 20, "black", "a0.png", "北京", "晴", "", 100, 100, false, 0, false);
        NoteForClient newer = new NoteForClient(0, "", "新的", 20, "black", "a0.png", "北京", "晴", "", 300, 300, false, 0, false);
        // addNote answers an ADD operation whose id finds the note again.
        OperateNote op = notes.addNote(older);
        notes.addNote(newer);
        // The flying's time of 200 falls between the notes' 100 and 300, which fixes its place in
        // the merged list.
        new FlyingsManager(context).addFlying(new Flying("s1", "飞的", 20, "black", "a0.png", "", "", "", 200, 200, 0, 0));
        assertEquals(OperateNote.Operate.ADD, op.getAction());
        assertEquals("旧的", notes.getNote(op.getId()).getContent());

        List<NoteForList> list = notes.getNotes();
        assertEquals(3, list.size());
        // The list sorts both kinds by time: the newer note first, then the flying, then the older
        // note.
        assertEquals("新的", list.get(0).getContentPreview());
        assertEquals(NoteForList.TYPE.FLYING, list.get(1).getType());
        assertEquals("旧的", list.get(2).getContentPreview());

        notes.deleteNote(op.getId());
        // After deleteNote, getNote returns null for that id.
        assertNull(notes.getNote(op.getId()));
    }

    @Test
    public void syncLinkIsSavedAndReadBack() {
        SyncInfoManager manager = new SyncInfoManager(context);
        // A fresh store reads back an empty SyncInfo that can be filled directly.
        assertTrue(manager.readSyncInfo().isEmpty());
        SyncInfo info = manager.readSyncInfo();
        info.addOperateNote(new OperateNote(1, "", OperateNote.Operate.ADD));
        info.addOperateNote(new OperateNote(2, "s2", OperateNote.Operate.DELETE));
        manager.saveSyncInfo(info);
        // Saved entries come back in the order they were added.
        assertEquals("+1,;-2,s2;", manager.readSyncInfo().getLinkStr());
        manager.clear();
        // clear leaves an empty link again.
        assertTrue(manager.readSyncInfo().isEmpty());
    }
}
