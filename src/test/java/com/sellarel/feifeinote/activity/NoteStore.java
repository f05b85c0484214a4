package com.sellarel.feifeinote.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;

import com.sellarel.feifeinote.bean.note.NoteForClient;
import com.sellarel.feifeinote.bean.note.NoteForDownload;
import com.sellarel.feifeinote.bean.note.NoteForServer;
import com.sellarel.feifeinote.bean.note.OperateNote;
import com.sellarel.feifeinote.dao.NotesManager;
import com.sellarel.feifeinote.dao.UserManager;
import com.sellarel.feifeinote.module.sync.Sync;
import com.sellarel.feifeinote.module.sync.SyncService;
import com.sellarel.feifeinote.StandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Test setup shared by the note screens: the sync service as a device binds it, notes in the local store and on the server. */
final class NoteStore {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** What bindService(SyncService) gives the app on a device: the created service's binder. */
    static SyncService.MyBinder syncServiceBinds() {
        Intent intent = new Intent(app(), SyncService.class);
        // The service is created before its binder is taken.
        SyncService.MyBinder binder = (SyncService.MyBinder) Robolectric.setupService(SyncService.class).onBind(intent);
        // Every later bindService for SyncService gets this same binder.
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), SyncService.class), binder);
        return binder;
    }

    /** A note saved in the local store, as CreateNotePresenter saves it; sent to the server with its files when binder is given. */
    static int note(String content, String resourceStr, boolean privacy, long createdAt, SyncService.MyBinder binder) throws Exception {
        // Each note is made with location "北京", and both of its times are set to createdAt.
        NoteForClient note = new NoteForClient(0, "", content, 20, "black", "a0.png", "北京", "晴", resourceStr,
                createdAt, createdAt, privacy, 0, false);
        note.handleResource(app());
        final NotesManager notes = new NotesManager(app());
        final OperateNote op = notes.addNote(note);
        if (binder != null) {
            binder.sync(op);
            // An empty sid means the server has not answered yet.
            StandIn.waitFor(() -> !notes.getNote(op.getId()).getSid().isEmpty());
        }
        return op.getId();
    }

    /** A small JPEG picture at file, as a camera or gallery leaves one. */
    static File jpeg(File file) throws Exception {
        // The folder may not exist yet, so it is created first.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The picture is 40 by 30 pixels, quality 90.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The screen an app intent opens, as the manifest declares it. */
    static String screenFor(Intent intent) {
        // When no screen matches the intent, resolveActivity gives null and this throws.
        return app().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
    }

    /** The notes the server holds for the logged-in user, read through the app's own download. */
    static List<NoteForServer> serverNotes() {
        Object result = new Sync().download(UserManager.getInstance().readUser().getToken().getTokenStr());
        // Any other download result reads as no notes.
        return result instanceof NoteForDownload ? ((NoteForDownload) result).getNotes() : new ArrayList<NoteForServer>();
    }

    private NoteStore() {
    }
}
