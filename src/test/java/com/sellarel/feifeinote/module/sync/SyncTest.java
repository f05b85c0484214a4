package com.sellarel.feifeinote.module.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sellarel.feifeinote.StandIn;
import com.sellarel.feifeinote.bean.Constant;
import com.sellarel.feifeinote.bean.ResultCode;
import com.sellarel.feifeinote.bean.flying.Flying;
import com.sellarel.feifeinote.bean.note.NoteForDownload;
import com.sellarel.feifeinote.bean.note.NoteForServer;
import com.sellarel.feifeinote.bean.people.User;
import com.sellarel.feifeinote.module.oss.OSSHelper;
import com.sellarel.feifeinote.module.oss.bean.OSSKey;
import com.sellarel.feifeinote.module.update.AppVersion;
import com.sellarel.feifeinote.service.FlyingNote;
import com.sellarel.feifeinote.service.VersionUpdate;
import com.sellarel.feifeinote.utils.ParseRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import server.FeifeiServer;

/** Note sync (as SyncPresenter and LoginPresenter call Sync) and the version check, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    /**
     * The two contents differ only in their last byte, so each read can be matched to the file it
     * came from.
     */
    private static final byte[] ONE = {(byte) 0xFF, (byte) 0xD8, 1};
    private static final byte[] TWO = {(byte) 0xFF, (byte) 0xD8, 2};
    private static final long CREATED = 1467000000000L; // whole seconds: the server keeps yyyy-MM-dd HH:mm:ss

    /**
     * Builds the test note with local id 7, font 25, blue, privacy on and an update one minute
     * after creation; only sid, content, resources and files vary by step.
     */
    private static NoteForServer note(String sid, String content, String resources, List<File> files) {
        return new NoteForServer(7, sid, content, 25, "blue", "a5.png", null, null, resources, true, 0, CREATED,
                CREATED + 60000, files);
    }

    @Test
    public void notesGoUpAreEditedComeBackAtLoginAndAreDeleted() throws Exception {
        FeifeiServer server = StandIn.server();
        User user = StandIn.loggedIn("fei@example.com");
        Context context = RuntimeEnvironment.getApplication();
        File dir = context.getExternalFilesDir("user_note");
        File one = new File(dir, "img-1.jpg");
        File two = new File(dir, "img-2.jpg");
        Files.write(one.toPath(), ONE);
        Files.write(two.toPath(), TWO);
        Sync sync = new Sync();

        // add: the server's sid for the local id, then the note's files to OSS
        ResultCode added = sync.add(note(null, "记事[img,0]", "img-1.jpg;", Collections.singletonList(one)));
        // add answers a NoteForServer with the local id 7 and the server's new sid; the files go
        // up separately through syncNoteRes.
        assertTrue(added.getDesc(), added.isSuccess());
        NoteForServer ids = (NoteForServer) added.getObject();
        assertEquals(7, ids.getId());
        String sid = ids.getSid();
        sync.syncNoteRes(sid, Collections.singletonList(one));
        // An uploaded file lands in the bucket under note/<sid>/<name>.
        assertArrayEquals(ONE, server.getObject(Constant.BUCKET_NAME, "note/" + sid + "/img-1.jpg"));

        // edit answers the files the server lacks; SyncPresenter uploads those
        ResultCode edited = sync.edit(note(sid, "记事[img,0][img,1]", "img-1.jpg;img-2.jpg;", null));
        assertTrue(edited.isSuccess());
        // The server already holds img-1.jpg, so edit answers only img-2.jpg; ParseRes turns that
        // string into files in dir for upload.
        assertEquals("img-2.jpg;", edited.getString());
        sync.syncNoteRes(sid, ParseRes.parseResStr(edited.getString(), dir));
        assertArrayEquals(TWO, server.getObject(Constant.BUCKET_NAME, "note/" + sid + "/img-2.jpg"));

        // a flying with its image, uploaded as CreateNotePresenter does
        Flying flying = new Flying("飞[img,0]", 20, "black", "a0.png", "", "", "img-3.jpg;", CREATED);
        // getString of the answer is the flying's new id, which keys its image below.
        String flyingId = new FlyingNote().sendNewFlying(flying).getString();
        File three = new File(context.getCacheDir(), "img-3.jpg");
        Files.write(three.toPath(), ONE);
        // The image is uploaded under the flying's key followed by the file name.
        OSSHelper.getInstance().putObject(Constant.BUCKET_NAME,
                new OSSKey(Constant.getKeyFlying(flyingId) + three.getName(), three.getAbsolutePath()));

        // LoginPresenter: download everything, then each resource
        one.delete();
        // img-1.jpg was deleted locally just before, so reading it after downloadResource proves
        // the download wrote it back.
        ResultCode downloaded = sync.download(user.getToken().getTokenStr());
        assertTrue(downloaded instanceof NoteForDownload);
        NoteForDownload all = (NoteForDownload) downloaded;
        assertEquals(1, all.getNotes().size());
        NoteForServer back = all.getNotes().get(0);
        assertEquals(sid, back.getSid());
        assertEquals("记事[img,0][img,1]", back.getContent());
        assertEquals("img-1.jpg;img-2.jpg;", back.getResourceStr());
        assertEquals(25, back.getFontSize());
        // The null location goes up and comes back as an empty string.
        assertEquals("", back.getLocation());
        assertTrue(back.isPrivacy());
        assertEquals(0, back.getRemindTime());
        assertEquals(CREATED, back.getCreatedAt());
        assertEquals(CREATED + 60000, back.getUpdatedAt());
        sync.downloadResource(context, sid, "img-1.jpg");
        assertArrayEquals(ONE, Files.readAllBytes(one.toPath()));

        assertEquals(1, all.getFlyings().size());
        assertEquals(flyingId, all.getFlyings().get(0).getSid());
        sync.downloadFlyingResource(context, flyingId, "img-3.jpg");
        // Flying resources download into user_flying, apart from the note files in user_note.
        assertArrayEquals(ONE,
                Files.readAllBytes(new File(context.getExternalFilesDir("user_flying"), "img-3.jpg").toPath()));

        assertTrue(sync.delete(sid).isSuccess());
        assertTrue(((NoteForDownload) sync.download(user.getToken().getTokenStr())).getNotes().isEmpty());
        // Deleting the note also removes its files from the bucket, so getObject returns null.
        assertNull(server.getObject(Constant.BUCKET_NAME, "note/" + sid + "/img-2.jpg"));
    }

    @Test
    public void versionCheckOffersOnlyANewerVersion() throws Exception {
        FeifeiServer server = StandIn.server();
        String url = server.baseUrl() + "/feifeinote/app/feifeinote-1.4.apk";
        server.setAppVersion(4, "1.4", "修复同步", url);

        ResultCode result = new VersionUpdate().update(3);
        // The server offers code 4 and the app reports 3, so isUpdate is true and the fields come
        // back as set.
        assertTrue(result.isSuccess());
        AppVersion version = (AppVersion) result.getObject();
        assertTrue(version.isUpdate());
        assertEquals(4, version.getVersionCode());
        assertEquals("1.4", version.getVersionName());
        assertEquals("修复同步", version.getDescription());
        assertEquals(url, version.getUrl());

        // With code 4, equal to the offered version, isUpdate is false.
        assertFalse(((AppVersion) new VersionUpdate().update(4).getObject()).isUpdate());
    }
}
