/*
 * Exercises the public feed through FlyingNote, Flyings, FlyingDetail and Account, against the
 * server that StandIn.server() returns. The feed pages newest first. update("0") gives the newest
 * ten with a preflag and a lastflag. load(lastflag) continues with older flyings, and
 * update(preflag) gives only what was published since. Each result names its kind under "type":
 * "update", "load" or "empty". The second test follows one flying from creation and image upload,
 * through viewing, liking and reporting by another user, to deletion by its owner. It switches
 * users by saving them in UserManager.
 */
package com.sellarel.feifeinote.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sellarel.feifeinote.StandIn;
import com.sellarel.feifeinote.bean.Constant;
import com.sellarel.feifeinote.bean.FlyingTop;
import com.sellarel.feifeinote.bean.ResultCode;
import com.sellarel.feifeinote.bean.flying.Flying;
import com.sellarel.feifeinote.bean.flying.FlyingForDetail;
import com.sellarel.feifeinote.bean.flying.FlyingForList;
import com.sellarel.feifeinote.bean.people.User;
import com.sellarel.feifeinote.dao.UserManager;
import com.sellarel.feifeinote.module.oss.OSSHelper;
import com.sellarel.feifeinote.module.oss.bean.OSSKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import server.FeifeiServer;

/** The public feed of flyings, through service/* as the presenters call it, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FlyingServiceTest {
    /**
     * Bytes for a small image; only their exact round trip is checked.
     */
    private static final byte[] JPEG = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, 7, 8, 9};

    /**
     * Builds a flying with fixed style fields; resources lists image file names, each ended by
     * ";".
     */
    private static Flying flying(String content, String resources) {
        return new Flying(content, 20, "black", "a0.png", "北京", "晴", resources, System.currentTimeMillis());
    }

    @SuppressWarnings("unchecked")
    private static List<FlyingForList> items(ResultCode result) {
        return (List<FlyingForList>) result.getObject();
    }

    @Test
    public void feedPagesNewestFirstByItsFlagsAndShowsTheBanner() throws Exception {
        FeifeiServer server = StandIn.server();
        StandIn.loggedIn("fei@example.com");
        assertEquals("empty", new Flyings().update("0").getKey("type")); // nothing published yet
        List<String> ids = new ArrayList<>();
        for (int i = 1; i <= 11; i++) {
            ResultCode created = new FlyingNote().sendNewFlying(flying("飞记" + i, ""));
            // A created flying returns its new id as the result string.
            assertTrue(created.existString());
            ids.add(created.getString());
        }

        // FlyingsPresenter: refresh from "0", then load by lastflag, then refresh by preflag
        ResultCode first = new Flyings().update("0");
        assertEquals("update", first.getKey("type"));
        // With eleven published, the first page holds ten.
        assertEquals(10, items(first).size());
        FlyingForList newest = items(first).get(0);
        // Newest first: the last one sent heads the page.
        assertEquals(ids.get(10), newest.getId());
        assertEquals("飞记11", newest.getPreviewContent());
        assertEquals("小飞", newest.getUser().getNickName());
        assertEquals(1, newest.getView());

        // Loading from lastflag gives the one older flying left, here the first one sent.
        ResultCode more = new Flyings().load(first.getKey("lastflag"));
        assertEquals("load", more.getKey("type"));
        assertEquals(1, items(more).size());
        assertEquals(ids.get(0), items(more).get(0).getId());
        // Past the end, load reports "empty" rather than an empty "load".
        assertEquals("empty", new Flyings().load(more.getKey("lastflag")).getKey("type"));
        // With nothing newer, update still says "update" with an empty list and hands back the
        // same preflag, so the next refresh asks from the same point.
        ResultCode nothingNew = new Flyings().update(first.getKey("preflag"));
        assertEquals("update", nothingNew.getKey("type"));
        assertTrue(items(nothingNew).isEmpty());
        assertEquals(first.getKey("preflag"), nothingNew.getKey("preflag"));

        String twelfth = new FlyingNote().sendNewFlying(flying("飞记12", "")).getString();
        // Only the flying published after preflag comes back.
        ResultCode newer = new Flyings().update(first.getKey("preflag"));
        assertEquals(1, items(newer).size());
        assertEquals(twelfth, items(newer).get(0).getId());

        String img = server.baseUrl() + "/feifeinote/top/1.jpg";
        // top() returns banner items, each carrying its image URL as given.
        server.addBannerItem("本周最赞", img);
        ResultCode top = new Flyings().top();
        assertTrue(top.isSuccess());
        @SuppressWarnings("unchecked")
        List<FlyingTop> tops = (List<FlyingTop>) top.getObject();
        assertEquals(1, tops.size());
        assertEquals(img, tops.get(0).getImgUri());
    }

    @Test
    public void showLikeOncePerUserReportAndOnlyTheOwnerDeletes() throws Exception {
        FeifeiServer server = StandIn.server();
        User owner = StandIn.loggedIn("owner@example.com");
        Context context = RuntimeEnvironment.getApplication();

        // as CreateNotePresenter: create, then upload the images under getKeyFlying(id)
        String id = new FlyingNote().sendNewFlying(flying("看图[img,0]", "img-1.jpg;")).getString();
        // The image file sits in getExternalFilesDir("user_flying") before upload.
        File img = new File(context.getExternalFilesDir("user_flying"), "img-1.jpg");
        Files.write(img.toPath(), JPEG);
        String prefix = Constant.getKeyFlying(id);
        assertTrue(prefix.endsWith("/"));
        // With false, the full key is the folder prefix plus the file name.
        assertEquals(prefix + img.getName(), Constant.getKeyFlying(id, img.getName(), false));
        OSSHelper.getInstance().putMultiObject(Constant.BUCKET_NAME,
                Collections.singletonList(new OSSKey(prefix + img.getName(), img.getAbsolutePath())));

        // A second account becomes current, so the calls below act as a reader, not as the owner.
        StandIn.loggedIn("reader@example.com");
        FlyingDetail detail = new FlyingDetail();
        ResultCode shown = detail.show(id);
        assertTrue(shown.getDesc(), shown.isSuccess());
        FlyingForDetail flying = (FlyingForDetail) shown.getObject();
        assertEquals("看图[img,0]", flying.getContent());
        assertEquals("小飞", flying.getUser().getNickName());
        assertFalse(flying.isLike());
        assertFalse(flying.isReport());
        // the detail page opens the image at the URL form of its key
        assertArrayEquals(JPEG, fetch(flying.getImageUri(img.getName())));

        assertEquals("1", detail.like(id).getKey("like_num"));
        // A second like by the same user leaves the count at 1.
        assertEquals("1", detail.like(id).getKey("like_num"));
        // A report returns a result string, and show then marks the flying as reported for this
        // user.
        assertTrue(detail.report(id, "ad", "").existString());
        flying = (FlyingForDetail) detail.show(id).getObject();
        assertTrue(flying.isLike());
        assertTrue(flying.isReport());
        assertEquals(1, flying.getLike());
        // The reader is refused deletion with 403.
        assertEquals(403, new FlyingNote().deleteFlying(id).getCode());

        // Saving the owner in UserManager makes later calls act as the owner again.
        UserManager.getInstance().saveUser(owner);
        assertEquals("2", detail.like(id).getKey("like_num"));
        // getFlyingLike now reads "2", matching the two likes above.
        assertEquals("2", new Account().getFlyingLike().getString());
        assertTrue(new FlyingNote().deleteFlying(id).isSuccess());
        // After deletion the flying gives 404 and its image is gone from the bucket.
        assertEquals(404, detail.show(id).getCode());
        assertNull(server.getObject(Constant.BUCKET_NAME, prefix + img.getName()));
    }

    /**
     * Reads the URL fully into memory, 4096 bytes at a time, until read returns -1 at the end of
     * the stream.
     */
    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }
}
