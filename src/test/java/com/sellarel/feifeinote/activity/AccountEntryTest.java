/*
 * Drives the login, register and forgotten-password screens against the server from
 * StandIn.server(). The tests check the toast each missing field gives, the server's error
 * messages with their codes in parentheses, and what a successful login stores locally. The login
 * test first fills an account on the server through the app's own service classes and logs out. It
 * then logs in through the screen and checks that the user, head, background, note and flying come
 * back into external storage and the note list. Results arrive after a click returns, so the tests
 * poll with StandIn.waitFor.
 */
package com.sellarel.feifeinote.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.sellarel.feifeinote.R;
import com.sellarel.feifeinote.StandIn;
import com.sellarel.feifeinote.activity.account.AccountCentreTest;
import com.sellarel.feifeinote.bean.Constant;
import com.sellarel.feifeinote.bean.ResultCode;
import com.sellarel.feifeinote.bean.flying.Flying;
import com.sellarel.feifeinote.bean.note.NoteForList;
import com.sellarel.feifeinote.bean.note.NoteForServer;
import com.sellarel.feifeinote.bean.people.Sex;
import com.sellarel.feifeinote.bean.people.User;
import com.sellarel.feifeinote.dao.NotesManager;
import com.sellarel.feifeinote.dao.UserManager;
import com.sellarel.feifeinote.module.oss.OSSHelper;
import com.sellarel.feifeinote.module.oss.bean.OSSKey;
import com.sellarel.feifeinote.module.sync.Sync;
import com.sellarel.feifeinote.service.Account;
import com.sellarel.feifeinote.service.FlyingNote;
import com.sellarel.feifeinote.service.Logout;
import com.sellarel.feifeinote.service.UserLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import server.FeifeiServer;

@RunWith(RobolectricTestRunner.class)
public class AccountEntryTest {

    /**
     * The Robolectric application, giving the cache and external files directories and the context
     * for NotesManager and logout.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void loginChecksInputThenDownloadsTheAccountAndOpensMain() throws Exception {
        StandIn.server();
        // on the stand-in, as the app puts them there: a head, a background, a note and a flying with files
        StandIn.loggedIn("fei@example.com");
        // Head, background, note and flying are put on the server through the same Account, Sync
        // and FlyingNote calls the app makes, so the download after login is checked against data
        // stored the app's way.
        assertTrue(new Account().modifyHead(file("head.jpg")).isSuccess());
        assertTrue(new Account().modifyBackground(file("bg.jpg")).isSuccess());
        long now = System.currentTimeMillis();
        Sync sync = new Sync();
        // The note names n1.jpg both in its text and in its resource list, where each name ends
        // with ';'.
        ResultCode added = sync.add(new NoteForServer(1, "", "云上的记事[n1.jpg]", 20, "black", "a0.png", "", "", "n1.jpg;",
                false, 0, now, now, null));
        // The file is attached under the sid the server gave the note when add returned, so add
        // must run first.
        sync.syncNoteRes(((NoteForServer) added.getObject()).getSid(), Collections.singletonList(file("n1.jpg")));
        ResultCode sent = new FlyingNote().sendNewFlying(new Flying("放飞的记事[f1.jpg]", 20, "black", "a0.png", "", "",
                "f1.jpg;", now));
        // The flying's picture goes straight to the bucket, under the flying's key from
        // getKeyFlying plus the file name.
        OSSHelper.getInstance().putObject(Constant.BUCKET_NAME,
                new OSSKey(Constant.getKeyFlying(sent.getString()) + "f1.jpg", file("f1.jpg").getPath()));
        // The login below then starts from a logged-out state, so every file it finds locally must
        // have been downloaded.
        new Logout().logout(context);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText email = (EditText) login.findViewById(R.id.id_login_email);
        EditText password = (EditText) login.findViewById(R.id.id_login_password);
        // Inputs are checked before any request, one at a time: no email gives the first toast;
        // once an email is set, no password gives the second.
        login.findViewById(R.id.id_login_btn).performClick();
        assertEquals("请输入邮箱", ShadowToast.getTextOfLatestToast());
        email.setText("fei@example.com");
        login.findViewById(R.id.id_login_btn).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        password.setText("wrong1");
        login.findViewById(R.id.id_login_btn).performClick();
        // the loading dialog's 取消 while waiting: the next screen's loading dialog is its own
        AccountCentreTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Button.class).performClick();
        // The error arrives after the click returns, so the test polls for it; 301 is the code the
        // server puts in parentheses.
        StandIn.waitFor(() -> "邮箱或密码错误(301)".equals(ShadowToast.getTextOfLatestToast()));
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        register.findViewById(R.id.btn_register).performClick();
        // The register screen's empty-input click must show its dialog on the register activity,
        // not on the login screen built before it.
        assertSame(register, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());

        password.setText("secret1");
        login.findViewById(R.id.id_login_btn).performClick();
        // With the right password the login screen finishes and starts MainActivity.
        assertEquals(MainActivity.class.getName(), next(login));
        assertEquals("fei@example.com", UserManager.getInstance().readUser().getEmail());
        // Each file's bytes are its own name, as file() wrote them, so a swapped, empty or stale
        // file fails the comparison.
        assertDownloaded("user", "head.jpg");
        assertDownloaded("user", "bg.jpg");
        assertDownloaded("user_note", "n1.jpg");
        assertDownloaded("user_flying", "f1.jpg");
        List<NoteForList> notes = new NotesManager(context).getNotes();
        // Both the note and the flying appear in the local note list, told apart by their type.
        assertEquals(2, notes.size());
        assertNotEquals(notes.get(0).getType(), notes.get(1).getType()); // the note and the flying
    }

    @Test
    public void registerShowsTheSexsHeadChecksInputAndOpensMain() throws Exception {
        StandIn.server();
        StandIn.loggedIn("taken@example.com");
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Choosing the boy sex puts the boy default head from the assets into the head view;
        // startsWith allows more after the uri in the loader's key.
        register.findViewById(R.id.id_regist_sex_man).performClick();
        ImageView head = (ImageView) register.findViewById(R.id.id_regist_head);
        String uri = "assets://head/default_boy.jpg";
        assertTrue(ImageLoader.getInstance().getLoadingUriForView(head).startsWith(uri));
        // Waits until that bitmap is in the memory cache, so the image load has finished before
        // the screen is used further.
        StandIn.waitFor(() -> !MemoryCacheUtils.findCachedBitmapsForImageUri(uri,
                ImageLoader.getInstance().getMemoryCache()).isEmpty());

        // The fields are checked in the order email, nickname, password, each with its own toast
        // and no request sent.
        register.findViewById(R.id.btn_register).performClick();
        assertEquals("请输入邮箱", ShadowToast.getTextOfLatestToast());
        ((EditText) register.findViewById(R.id.et_email)).setText("taken@example.com");
        register.findViewById(R.id.btn_register).performClick();
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        ((EditText) register.findViewById(R.id.et_nickname)).setText("飞飞");
        register.findViewById(R.id.btn_register).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        ((EditText) register.findViewById(R.id.et_password)).setText("secret1");
        register.findViewById(R.id.btn_register).performClick();
        // An email the server already has gives code 300 and leaves the screen open, so only the
        // email needs changing for the retry.
        StandIn.waitFor(() -> "该邮箱已被注册(300)".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) register.findViewById(R.id.et_email)).setText("new@example.com");
        register.findViewById(R.id.btn_register).performClick();
        assertEquals(MainActivity.class.getName(), next(register));
        User user = UserManager.getInstance().readUser();
        assertEquals("new@example.com", user.getEmail());
        // The sex and default head picked at the start are what the registered user is stored
        // with.
        assertEquals(Sex.boy, user.getSex());
        assertEquals("default_boy.jpg", user.getHeadName());
    }

    @Test
    public void forgottenPasswordIsResetWithTheSentCode() throws Exception {
        // The server is kept to read the verification code it mailed.
        FeifeiServer server = StandIn.server();
        StandIn.loggedIn("fei@example.com");
        ForgetActivity forget = Robolectric.buildActivity(ForgetActivity.class).setup().get();
        TextView send = (TextView) forget.findViewById(R.id.btn_send);
        ((EditText) forget.findViewById(R.id.et_email)).setText("fei@example.com");
        send.performClick();
        // After a send, the button shows a countdown starting at 30秒 and cannot be clicked, so no
        // second code is requested during it.
        StandIn.waitFor(() -> "30秒".contentEquals(send.getText()));
        assertFalse(send.isClickable());

        ((EditText) forget.findViewById(R.id.ed_verification_code)).setText("wrong");
        ((EditText) forget.findViewById(R.id.ed_new_PassWord)).setText("newpass1");
        forget.findViewById(R.id.ed_commit).performClick();
        // A wrong code gives the server's code 303 and leaves the screen open for another try.
        StandIn.waitFor(() -> "验证码错误(303)".equals(ShadowToast.getTextOfLatestToast()));

        // the code the server mailed to the person
        ((EditText) forget.findViewById(R.id.ed_verification_code)).setText(server.getMailedCode("fei@example.com"));
        forget.findViewById(R.id.ed_commit).performClick();
        // Success closes the screen; the login call below returns a User only if the server now
        // holds the new password.
        StandIn.waitFor(forget::isFinishing);
        assertEquals("密码设置成功，请使用新密码进行登录！", ShadowToast.getTextOfLatestToast());
        assertTrue(new UserLogin().login("fei@example.com", "newpass1") instanceof User);
    }

    /** Waits for the screen to finish and gives the class of the screen it started. */
    private static String next(Activity activity) throws Exception {
        // The started intent is read only after the screen finishes, so it is already recorded;
        // getComponent assumes an explicit intent.
        StandIn.waitFor(activity::isFinishing);
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private File file(String name) throws IOException {
        // Each file sits in the cache directory and holds the UTF-8 bytes of its own name, small
        // but distinct for assertDownloaded.
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(name.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    private void assertDownloaded(String dir, String name) throws IOException {
        // The expected bytes are the name itself, read back from the app's external files
        // directory for that kind of file.
        assertArrayEquals(name.getBytes(StandardCharsets.UTF_8),
                Files.readAllBytes(new File(context.getExternalFilesDir(dir), name).toPath()));
    }
}
