/*
 * Checks AccountActivity and the screens it leads to, namely the profile editor, picture picking
 * and cropping, and logout, against a server from StandIn.server() and a user from
 * StandIn.loggedIn. Results are read back from the screen's views, from the user stored by
 * UserManager, from the local note and flying stores, and from the server itself. Picture changes
 * go through change(), which answers the gallery pick and the crop request by hand, while the
 * Gallery content provider, registered under the media authority, serves the picked file. The
 * public helper text is also used by NoticeFeedbackVipTest.
 */
package com.sellarel.feifeinote.activity.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sellarel.feifeinote.R;
import com.sellarel.feifeinote.StandIn;
import com.sellarel.feifeinote.activity.LoginActivity;
import com.sellarel.feifeinote.activity.SettingsTest;
import com.sellarel.feifeinote.bean.flying.Flying;
import com.sellarel.feifeinote.bean.note.NoteForClient;
import com.sellarel.feifeinote.bean.people.Sex;
import com.sellarel.feifeinote.bean.people.User;
import com.sellarel.feifeinote.dao.FlyingsManager;
import com.sellarel.feifeinote.dao.NotesManager;
import com.sellarel.feifeinote.dao.UserManager;
import com.sellarel.feifeinote.presenter.account.AccountPresenter;
import com.sellarel.feifeinote.service.Account;
import com.sellarel.feifeinote.service.FlyingDetail;
import com.sellarel.feifeinote.service.FlyingNote;
import com.sellarel.feifeinote.service.UserLogin;
import com.sellarel.feifeinote.utils.SP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import cn.bingoogolapple.badgeview.BGABadgeFrameLayout;
import server.FeifeiServer;

@RunWith(RobolectricTestRunner.class)
public class AccountCentreTest {

    @Test
    public void drawerOpensTheAccountCentreWithProfileLikesAndNoticeBadge() throws Exception {
        StandIn.server();
        User me = StandIn.loggedIn("me@feifei.com");
        // The flying is sent by the owner's account; a second account then logs in and likes it,
        // so the owner's like count becomes 1.
        String flyingId = new FlyingNote().sendNewFlying(new Flying("我的飞记", 20, "black", "a0.png", "", "", "", 1L)).getString();
        StandIn.loggedIn("fan@feifei.com");
        new FlyingDetail().like(flyingId);
        // Sign and age are changed only in the stored user before the centre opens, so the screen
        // must take them from local storage.
        me.setSign("天天开心");
        me.setAge(20);
        UserManager.getInstance().saveUser(me);
        SP.put("notice_num", 2);

        Intent next = SettingsTest.fromDrawer(R.id.id_UserCenter);
        assertEquals(AccountActivity.class.getName(), next.getComponent().getClassName());

        final AccountActivity account = Robolectric.buildActivity(AccountActivity.class, next).setup().get();
        assertEquals("小飞", text(account, R.id.id_UserCenter_name));
        // The sign is shown after an opening quotation mark.
        assertEquals("“天天开心", text(account, R.id.id_UserCenter_sigin));
        assertEquals("20岁", text(account, R.id.id_UserCenter_age));
        // The like count arrives asynchronously, so the test polls the view until it reads 1, then
        // checks that the count was also stored.
        StandIn.waitFor(() -> "1".equals(text(account, R.id.id_UserCenter_praise)));
        assertEquals(1, UserManager.getInstance().readUser().getLike());
        BGABadgeFrameLayout badge = (BGABadgeFrameLayout) account.findViewById(R.id.id_UserCenter_notify_bga);
        assertTrue(badge.isShowBadge());
        // notice_num 2 appears as the badge text "2".
        assertEquals("2", badge.getBadgeViewHelper().getBadgeText());
    }

    @Test
    public void profileIsSavedOnTheServerAndLocallyAndANonNumberAgeIsRefused() throws Exception {
        StandIn.server();
        StandIn.loggedIn("me@feifei.com");
        ActivityController<AccountActivity> centre = Robolectric.buildActivity(AccountActivity.class).setup();
        centre.get().findViewById(R.id.id_UserCenter_editInfo).performClick();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
                shadowOf(centre.get()).getNextStartedActivity()).setup().get();
        assertEquals("me@feifei.com", text(profile, R.id.id_text_email));
        ((EditText) profile.findViewById(R.id.id_edit_name)).setText("飞飞");
        ((EditText) profile.findViewById(R.id.id_edit_sign)).setText("爱记事");
        ((RadioGroup) profile.findViewById(R.id.id_edit_sex)).check(R.id.id_edit_sex_wonman);
        ((EditText) profile.findViewById(R.id.id_edit_age)).setText("十八");
        // Saving with a non-number age is refused with a toast, and the profile screen stays open.
        profile.findViewById(R.id.tv_titlebar_right).performClick();
        assertEquals("年龄请输入数字", ShadowToast.getTextOfLatestToast());
        assertFalse(profile.isFinishing());

        ((EditText) profile.findViewById(R.id.id_edit_age)).setText("18");
        profile.findViewById(R.id.tv_titlebar_right).performClick();
        StandIn.waitFor(profile::isFinishing);
        // Logging in again fetches the user as the server holds it, so the same four fields can be
        // compared on the server copy and the local copy.
        User server = (User) new UserLogin().login("me@feifei.com", "secret1");
        User local = UserManager.getInstance().readUser();
        for (User user : new User[]{server, local}) {
            assertEquals("飞飞", user.getNickName());
            assertEquals(18, user.getAge());
            assertEquals(Sex.girl, user.getSex());
            assertEquals("爱记事", user.getSign());
        }
        // Pausing and resuming the centre is enough for it to show the edited name and age.
        centre.pause().resume();
        assertEquals("飞飞", text(centre.get(), R.id.id_UserCenter_name));
        assertEquals("18岁", text(centre.get(), R.id.id_UserCenter_age));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels, to see which picture each view shows
    public void aPickedAndCroppedPictureIsUploadedAsHeadOrBackgroundAndShown() throws Exception {
        FeifeiServer server = StandIn.server();
        StandIn.loggedIn("me@feifei.com");
        // Reading external storage is granted so the gallery pick can proceed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(Gallery.class, "media");
        ActivityController<AccountActivity> centre = Robolectric.buildActivity(AccountActivity.class).setup();

        // The head is a red 200x200 picture and the background a blue 300x150 one, so the two
        // uploads can be told apart by size and colour.
        byte[] head = change(centre, R.id.id_UserCenter_head, Color.RED, 200, 200, false);
        // the screen is made again while the gallery, then the cropper, is in front
        byte[] background = change(centre, R.id.id_UserCenter_background, Color.BLUE, 300, 150, true);
        final AccountActivity account = centre.get();
        User user = UserManager.getInstance().readUser();
        // The server keeps each upload under "head/" or "background/" followed by the name stored
        // for the user.
        assertArrayEquals(head, server.getObject(FeifeiServer.BUCKET, "head/" + user.getHeadName()));
        assertArrayEquals(background, server.getObject(FeifeiServer.BUCKET, "background/" + user.getBackgroundName()));
        // each kept under its own name in the user's folder
        assertArrayEquals(head, Files.readAllBytes(new File(Uri.parse(user.getHeadUri(account)).getPath()).toPath()));
        assertArrayEquals(background, Files.readAllBytes(new File(Uri.parse(user.getBackgroundUri(account)).getPath()).toPath()));
        // The views load their bitmaps asynchronously, so the test polls until each view's centre
        // pixel has its expected colour.
        StandIn.waitFor(() -> shows(account, R.id.id_UserCenter_head, Color.RED)
                && shows(account, R.id.id_UserCenter_background, Color.BLUE));
    }

    @Test
    public void logoutEndsTheSessionOnTheServerClearsLocalDataAndOpensLogin() throws Exception {
        StandIn.server();
        User me = StandIn.loggedIn("me@feifei.com");
        me.setLike(5);
        UserManager.getInstance().saveUser(me);
        Context app = RuntimeEnvironment.getApplication();
        // One note and one flying are stored so that the clearing done by logout can be seen.
        new NotesManager(app).addNote(new NoteForClient(0, "", "笔记", 20, "black", "a0.png", "", "", "", 1, 1, false, 0, false));
        new FlyingsManager(app).addFlying(new Flying("s1", "飞记", 20, "black", "a0.png", "", "", "", 1, 1, 0, 0));
        final AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        // Waits for the likes request to finish, shown by "0", before logout is clicked.
        StandIn.waitFor(() -> "0".equals(text(account, R.id.id_UserCenter_praise)));

        account.findViewById(R.id.btn_exit).performClick();
        StandIn.waitFor(account::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
        assertEquals(User.LOGIN, UserManager.getInstance().readUser().getStatus());
        assertTrue(new NotesManager(app).getNotes().isEmpty());
        assertTrue(new FlyingsManager(app).getFlyings().isEmpty());
        // The old user, with its token, is saved back locally; the server then answers 401, which
        // shows the session was ended on the server.
        UserManager.getInstance().saveUser(me);
        assertEquals(401, new Account().getFlyingLike().getCode());
    }

    @Test
    public void leavingTheAccountCentreWhileItsRequestsRunStillLogsOut() throws Exception {
        StandIn.server();
        StandIn.loggedIn("me@feifei.com");
        ActivityController<AccountActivity> centre = Robolectric.buildActivity(AccountActivity.class).setup(); // asks for the likes
        File cropped = new File(centre.get().getCacheDir(), "user.jpg");
        Files.write(cropped.toPath(), jpeg(Color.RED, 200, 200));
        // The private mPresenter field is read by reflection to start a head upload directly,
        // without going through the picker.
        AccountPresenter presenter = ReflectionHelpers.getField(centre.get(), "mPresenter");
        presenter.modifyHead(cropped.getPath());
        centre.get().findViewById(R.id.btn_exit).performClick();
        // The activity is destroyed right after the exit click, while the likes, upload and logout
        // requests may still be running.
        centre.pause().stop().destroy();
        // the likes, the upload and the logout each end after the screen is gone
        StandIn.waitFor(() -> UserManager.getInstance().readUser().getStatus() == User.LOGIN);
    }

    /**
     * Picks a picture in the gallery, crops it to width x height, and answers the cropped bytes once uploaded;
     * with recreate, the screen is made again before each answer.
     */
    private static byte[] change(ActivityController<AccountActivity> centre, int view, int colour, int width, int height,
                                 boolean recreate) throws Exception {
        // The stored names are captured before the change; the final wait ends once either stored
        // name differs, which marks the upload as done.
        final String before = names();
        File picked = new File(centre.get().getCacheDir(), "picked.jpg");
        // The picked file is a 400x400 picture of the colour, and Gallery answers every query with
        // its path.
        Files.write(picked.toPath(), jpeg(colour, 400, 400));
        Gallery.path = picked.getPath();
        centre.get().findViewById(view).performClick();
        // The clicked picture view opens a dialog; clicking the first item of its list starts the
        // gallery pick.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).performItemClick(null, 0, 0);
        Intent pick = shadowOf(centre.get()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // recreate replaces the activity, so each later centre.get() returns the new instance,
        // which must still handle the answer.
        if (recreate) centre.recreate();
        shadowOf(centre.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(centre.get()).getNextStartedActivityForResult().intent;
        byte[] cropped = jpeg(colour, width, height);
        // The cropped bytes are written to the EXTRA_OUTPUT location named in the crop request.
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(out.getPath()).toPath(), cropped); // what the crop screen saves
        if (recreate) centre.recreate();
        shadowOf(centre.get()).receiveResult(crop, Activity.RESULT_OK, new Intent());
        StandIn.waitFor(() -> !before.equals(names()));
        return cropped;
    }

    private static String names() {
        User user = UserManager.getInstance().readUser();
        // Both names are joined with "|", so a change to either one changes the string.
        return user.getHeadName() + "|" + user.getBackgroundName();
    }

    private static boolean shows(AccountActivity account, int view, int colour) {
        Drawable drawable = ((ImageView) account.findViewById(view)).getDrawable();
        // A drawable that is not yet a bitmap counts as not shown.
        if (!(drawable instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // Only the centre pixel's red and blue channels are compared, each within 16, to allow for
        // JPEG error; for RED (255,0,0), a pixel of (250,3,2) passes.
        return Math.abs(Color.red(pixel) - Color.red(colour)) < 16 && Math.abs(Color.blue(pixel) - Color.blue(colour)) < 16;
    }

    private static byte[] jpeg(int colour, int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics graphics = image.getGraphics();
        // The mask drops the alpha byte of the Android colour int so AWT gets plain RGB; for
        // example 0xFFFF0000 becomes 0xFF0000.
        graphics.setColor(new java.awt.Color(colour & 0xffffff));
        graphics.fillRect(0, 0, width, height);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /**
     * Searches depth first, testing the view itself before its children in child order; it returns
     * the first match, or null when none is found.
     */
    public static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The id must name a TextView in the activity, or the cast fails.
     */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The device's gallery: every picture asked for is the file at path. */
    public static class Gallery extends ContentProvider {
        /**
         * Set by change() before each pick; query ignores the uri, projection and selection, and
         * returns one row whose DATA column holds this path.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        /**
         * The remaining operations store nothing and return empty results.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
