/*
 * Covers flyings end to end: composing one on CreateNoteActivity in fly mode and publishing it,
 * two publishes that fail, viewing another user's flying with a like and a report, and showing and
 * deleting one's own from the note list. composeFlying builds the screen from MainActivity's start
 * intent and adds text and an album photo whose file is made through the media content resolver.
 * publish clicks through the first-time reminder, and find searches a view tree by type and text.
 * Results are checked locally with FlyingsManager, on the server with FlyingDetail and in
 * FeifeiServer's bucket.
 */
package com.sellarel.feifeinote.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sellarel.feifeinote.R;
import com.sellarel.feifeinote.StandIn;
import com.sellarel.feifeinote.bean.Constant;
import com.sellarel.feifeinote.bean.flying.Flying;
import com.sellarel.feifeinote.bean.flying.FlyingForDetail;
import com.sellarel.feifeinote.bean.people.User;
import com.sellarel.feifeinote.dao.FlyingsManager;
import com.sellarel.feifeinote.dao.UserManager;
import com.sellarel.feifeinote.fragment.FlyingFragmentTest;
import com.sellarel.feifeinote.service.Account;
import com.sellarel.feifeinote.service.FlyingDetail;
import com.sellarel.feifeinote.service.FlyingNote;
import com.thinkpage.lib.api.TPWeatherManager;
import com.thinkpage.lib.api.TPWeatherNow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import server.FeifeiServer;

@RunWith(RobolectricTestRunner.class)
public class FlyingsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static byte[] jpeg() throws Exception {
        // The image bytes come from a head picture shipped in the app's assets.
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("head/default-1.jpg")) {
            byte[] data = new byte[in.available()];
            in.read(data);
            return data;
        }
    }

    /** CreateNoteActivity opened from MainActivity's + button, with text and a photo from the album, switched to 飞. */
    private CreateNoteActivity composeFlying(String text) throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        FlyingFragmentTest.syncServiceBinds();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The + button starts CreateNoteActivity; building the screen from that started intent
        // gives it the same action and extras.
        main.findViewById(R.id.right_btn).performClick();
        CreateNoteActivity create = Robolectric.buildActivity(CreateNoteActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Has to come before typing, as the screen fills its location and weather here.
        shadowOf(Looper.getMainLooper()).idle(); // location and weather arrive
        ((EditText) ((ViewGroup) create.findViewById(R.id.Edit_layout)).getChildAt(0)).setText(text);
        create.findViewById(R.id.id_addPic).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.id_get_photo).performClick();
        Intent album = shadowOf(create).getNextStartedActivityForResult().intent;
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DISPLAY_NAME, "photo.jpg");
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // Inserting a media row gives a uri and a DATA path; the photo is then written to that
        // path so the picked uri points at an image file.
        Uri picked = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        Cursor media = app.getContentResolver().query(picked, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        media.moveToFirst();
        File photo = new File(media.getString(0));
        media.close();
        // The media path's directories need not exist yet in Robolectric's file system.
        photo.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(photo)) {
            out.write(jpeg());
        }
        shadowOf(create).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));
        // The fly button switches the screen to fly mode before publishing.
        create.findViewById(R.id.id_flying).performClick();
        return create;
    }

    /** 确定 in fly mode, through the first-time reminder; returns the loading dialog shown then. */
    private static Dialog publish(CreateNoteActivity create) {
        create.findViewById(R.id.tv_titlebar_right).performClick();
        Dialog remind = ShadowDialog.getLatestDialog();
        // Confirming the reminder must open a new dialog, checked to differ from the reminder, and
        // that one is returned.
        remind.findViewById(R.id.id_flying_remind_confirm).performClick();
        assertTrue(ShadowDialog.getLatestDialog() != remind);
        return ShadowDialog.getLatestDialog();
    }

    private static String[] files(File dir) {
        String[] names = dir.list();
        // list() gives null when the directory is missing, so callers can loop without a null
        // check.
        return names == null ? new String[0] : names;
    }

    @Test
    public void publishCreatesTheFlyingOnTheServerWithItsImages() throws Exception {
        FeifeiServer server = StandIn.server();
        StandIn.loggedIn("me@feifei.test");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.25);
        here.setLongitude(120.16);
        // Location, address and weather are set before composeFlying, which idles the looper once
        // the screen is built.
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        Address address = new Address(Locale.CHINA);
        address.setLocality("杭州市");
        address.setAddressLine(0, "浙江省杭州市西湖区");
        shadowOf(LocationClient.getGeocoder(app)).setFromLocation(Collections.singletonList(address));
        TPWeatherNow sunny = new TPWeatherNow();
        sunny.text = "晴";
        // The weather is put under 杭州 while the locality is 杭州市.
        TPWeatherManager.putWeather("杭州", sunny);

        final CreateNoteActivity create = composeFlying("春天来了");
        Dialog loading = publish(create);
        // The screen closes only after a successful publish; the loading dialog must be closed by
        // then.
        StandIn.waitFor(create::isFinishing);
        assertEquals("放飞成功", ShadowToast.getTextOfLatestToast());
        assertFalse(loading.isShowing());

        List<Flying> local = new FlyingsManager(app).getFlyings();
        assertEquals(1, local.size());
        String id = local.get(0).getSid();
        // The resource string is "name;", so removing ';' leaves the one image name.
        String image = local.get(0).getResourceStr().replace(";", "");
        FlyingForDetail onServer = (FlyingForDetail) new FlyingDetail().show(id).getObject();
        // The server copy keeps the picture's place as [img,1] and takes the screen's location and
        // weather.
        assertEquals("春天来了[img,1]", onServer.getContent());
        assertEquals("浙江省杭州市西湖区", onServer.getLocation());
        assertEquals("晴", onServer.getWeather());
        assertEquals(image, onServer.getAllNoteResourceToArray()[0]);
        // The image is uploaded under flying/<id>/<name> and a local copy stays in user_flying.
        assertNotNull(server.getObject(FeifeiServer.BUCKET, "flying/" + id + "/" + image));
        assertTrue(new File(app.getExternalFilesDir("user_flying"), image).exists());
    }

    @Test
    public void aFailedPublishClosesTheLoadingDialogWithTheMessage() throws Exception {
        StandIn.server();
        StandIn.loggedIn("me@feifei.test");
        final File cache = app.getExternalFilesDir("user_note_cache");
        final File flyingDir = app.getExternalFilesDir("user_flying");

        // the photo's cached copy is gone: it cannot be moved to the flying's files
        CreateNoteActivity create = composeFlying("图片没了");
        // Emptying user_note_cache after composing removes the photo's cached copy before publish.
        for (String name : files(cache)) {
            new File(cache, name).delete();
        }
        Dialog loading = publish(create);
        // This failure shows at once, with the loading dialog already closed.
        assertEquals("放飞，临时文件删除失败", ShadowToast.getTextOfLatestToast());
        assertFalse(loading.isShowing());

        // no location or weather yet, and the upload to OSS fails (the file goes before the upload): nothing is kept locally
        create = composeFlying("上传失败");
        // Every AsyncTask started later in this test first empties user_flying and then runs on
        // its own thread, so the file is gone when the upload reads it.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            for (String name : files(flyingDir)) {
                new File(flyingDir, name).delete();
            }
            new Thread(task).start();
        });
        final Dialog uploading = publish(create);
        StandIn.waitFor(() -> !uploading.isShowing());
        // The failed upload reports code 215, the screen stays open and no flying is stored
        // locally.
        assertEquals("图片上传失败(215)", ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());
        assertTrue(new FlyingsManager(app).getFlyings().isEmpty());
    }

    private static <T extends View> T find(View root, Class<T> type, String text) {
        // A null text matches any view of the type; with a text, the matching view is cast to
        // TextView. The root is tested first, then children depth first, and the first match wins.
        if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static FlyingDetailActivity openDetail(MainActivity main, int item) throws Exception {
        // The intent comes from clicking the feed item, so the detail screen gets what the feed
        // passes.
        final FlyingDetailActivity detail = Robolectric.buildActivity(FlyingDetailActivity.class,
                FlyingFragmentTest.clickItem(main, item)).setup().get();
        // Waits until the time field is filled, which shows the detail has loaded.
        StandIn.waitFor(() -> text(detail, R.id.note_time).length() > 0);
        return detail;
    }

    @Test
    public void aFlyingsPageShowsItAndTakesOneLikeAndAReport() throws Exception {
        FeifeiServer server = StandIn.server();
        // loggedIn switches the current user each time; me is kept to switch back after the author
        // and the hider have published.
        User me = StandIn.loggedIn("me@feifei.test");
        StandIn.loggedIn("author@feifei.test");
        // The author's profile name is what the author popup shows later.
        new Account().modifyProfile("飞行员", 20, "男生", "天天向上");
        final String id = new FlyingNote().sendNewFlying(
                new Flying("你好[img,1]再见", 20, "black", "a0.png", "杭州市西湖区", "晴", "img-1.jpg;", 0)).getString();
        server.putObject(FeifeiServer.BUCKET, "flying/" + id + "/img-1.jpg", jpeg(), "image/jpeg");
        StandIn.loggedIn("hider@feifei.test");
        // The hider's setup is changed before publishing; its flying later shows neither location
        // nor weather.
        new Account().modifySetup("0", "0", "20", "black", "a0.png");
        new FlyingNote().sendNewFlying(new Flying("不给看位置", 20, "black", "a0.png", "北京", "雨", "", 0));
        // Makes me current again, so the like and report come from a user other than the author.
        UserManager.getInstance().saveUser(me);
        MainActivity main = FlyingFragmentTest.openFeed();

        // Item 1 is the author's flying and item 0 the hider's, which was published after it.
        final FlyingDetailActivity detail = openDetail(main, 1);
        ViewGroup body = (ViewGroup) detail.findViewById(R.id.flying_Edit_layout);
        assertEquals("你好", ((EditText) body.getChildAt(0)).getText().toString());
        assertNotNull(body.getChildAt(1).findViewById(R.id.add_image));
        assertEquals("再见", ((EditText) body.getChildAt(2)).getText().toString());
        // The image's disk cache key is built from the flying's id and file name; waiting for it
        // shows the picture was downloaded.
        final String image = Constant.getKeyFlying(id, "img-1.jpg", true);
        StandIn.waitFor(() -> ImageLoader.getInstance().getDiskCache().get(image) != null);
        assertEquals("杭州市西湖区", text(detail, R.id.note_location));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.note_location).getVisibility());
        assertEquals("晴", text(detail, R.id.note_weather));
        assertEquals("0", text(detail, R.id.note_like));
        // The title bar's right button opens a popup with the author's profile.
        detail.findViewById(R.id.tv_titlebar_right).performClick();
        View author = shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals("飞行员", ((TextView) author.findViewById(R.id.id_UserCenter_name)).getText().toString());

        View like = detail.findViewById(R.id.id_flyingDetail_floatPraise);
        // The like button is disabled at once, so a second tap cannot send another; the count
        // reaches 1 when the reply arrives.
        like.performClick();
        assertFalse(like.isEnabled());
        StandIn.waitFor(() -> "1".equals(text(detail, R.id.note_like)));

        View report = detail.findViewById(R.id.id_flyingDetail_floatInform);
        report.performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The first reason in the dialog's list is chosen before 确认 sends the report.
        shadowOf(find(dialog, ListView.class, null)).performItemClick(0);
        find(dialog, Button.class, "确认").performClick();
        assertFalse(report.isEnabled());
        StandIn.waitFor(() -> "举报成功，感谢你的反馈".equals(ShadowToast.getTextOfLatestToast()));
        FlyingForDetail onServer = (FlyingForDetail) new FlyingDetail().show(id).getObject();
        assertEquals(1, onServer.getLike());
        // The server now counts one like and marks both the like and the report for this user.
        assertTrue(onServer.isLike() && onServer.isReport());

        // an author who hides them: no location or weather
        FlyingDetailActivity hidden = openDetail(main, 0);
        // INVISIBLE hides the fields but keeps their place in the layout.
        assertEquals(View.INVISIBLE, hidden.findViewById(R.id.note_location).getVisibility());
        assertEquals(View.INVISIBLE, hidden.findViewById(R.id.note_weather).getVisibility());
    }

    @Test
    public void myFlyingFromTheNoteListIsShownAndDeletedOnTheServerAndHere() throws Exception {
        FeifeiServer server = StandIn.server();
        StandIn.loggedIn("me@feifei.test");
        // The flying exists on the server, in the local list with its sid, as a local file and in
        // the bucket, so the delete is checked in all four places.
        Flying mine = new Flying("我的放飞[img,1]", 20, "black", "a0.png", "杭州", "晴", "img-9.jpg;", System.currentTimeMillis());
        String id = new FlyingNote().sendNewFlying(mine).getString();
        mine.setSid(id);
        new FlyingsManager(app).addFlying(mine);
        File file = new File(app.getExternalFilesDir("user_flying"), "img-9.jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(jpeg());
        }
        server.putObject(FeifeiServer.BUCKET, "flying/" + id + "/img-9.jpg", jpeg(), "image/jpeg");

        FlyingFragmentTest.syncServiceBinds();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The note list fills after MainActivity starts, so the test waits for the flying's text
        // to appear.
        StandIn.waitFor(() -> find(main.findViewById(R.id.id_notelist), TextView.class, "我的放飞") != null);
        View row = find(main.findViewById(R.id.id_notelist), TextView.class, "我的放飞");
        // Climbs from the text up to the list row itself, which is the view clicked.
        while (row.getId() != R.id.note_list_item) {
            row = (View) row.getParent();
        }
        row.performClick();
        Intent toLook = shadowOf(main).getNextStartedActivity();
        // A flying in the note list opens the LookFlying screen, not the note editor.
        assertEquals("com.sellarel.feifeinote.LookFlying", toLook.getAction());
        final LookFlyingActivity look = Robolectric.buildActivity(LookFlyingActivity.class, toLook).setup().get();
        ViewGroup body = (ViewGroup) look.findViewById(R.id.look_Edit_layout);
        assertEquals("我的放飞", ((EditText) body.getChildAt(0)).getText().toString());
        assertNotNull(body.getChildAt(1).findViewById(R.id.add_image));
        assertEquals("杭州", text(look, R.id.note_location));
        assertEquals("晴", text(look, R.id.note_weather));

        // The right title button opens a popup whose delete item removes the flying.
        look.findViewById(R.id.look_btn_right).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.id_note_delete).performClick();
        StandIn.waitFor(look::isFinishing);
        assertEquals("删除成功!", ShadowToast.getTextOfLatestToast());
        // After the delete, the detail request fails, the bucket object is gone, the local list is
        // empty and the image file is removed.
        assertFalse(new FlyingDetail().show(id).isSuccess());
        assertNull(server.getObject(FeifeiServer.BUCKET, "flying/" + id + "/img-9.jpg"));
        assertTrue(new FlyingsManager(app).getFlyings().isEmpty());
        assertFalse(file.exists());
    }
}
