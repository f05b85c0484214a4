/*
 * Drives the account security screens under Robolectric. The six-digit privacy code is created,
 * checked and deleted through the pad that SecurityActivity shows as a popup. The code comes back
 * at a fresh login and opens a private note, and it can be reset with the account password. The
 * account password changes only when its confirmation matches. Each test first calls
 * StandIn.server() and StandIn.loggedIn, then reads results from the status row on
 * SecurityActivity, the user UserManager reads back and the latest toast. Screens started by a
 * click are built from the Intent the shadow records, and openCodePad and type enter digits by
 * clicking the pad's tagged keys.
 */
package com.sellarel.feifeinote.activity.account;

import static com.sellarel.feifeinote.activity.account.AccountCentreTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sellarel.feifeinote.R;
import com.sellarel.feifeinote.StandIn;
import com.sellarel.feifeinote.activity.LoginActivity;
import com.sellarel.feifeinote.activity.MainActivity;
import com.sellarel.feifeinote.bean.note.NoteForServer;
import com.sellarel.feifeinote.bean.people.User;
import com.sellarel.feifeinote.dao.UserManager;
import com.sellarel.feifeinote.fragment.FlyingFragmentTest;
import com.sellarel.feifeinote.module.sync.Sync;
import com.sellarel.feifeinote.service.Logout;
import com.sellarel.feifeinote.service.UserLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

    @Test
    public void privacyCodeIsSetAndOnlyTheRightCodeCancelsIt() throws Exception {
        StandIn.server();
        StandIn.loggedIn("me@feifei.com");
        AccountActivity centre = Robolectric.buildActivity(AccountActivity.class).setup().get();
        // The click only records an Intent; building SecurityActivity from it checks that the
        // account centre really starts that screen.
        centre.findViewById(R.id.id_UserCenter_safe).performClick();
        SecurityActivity security = Robolectric.buildActivity(SecurityActivity.class,
                shadowOf(centre).getNextStartedActivity()).setup().get();
        // With no privacy code the row reads 未创建; once a code is saved it reads 已创建.
        assertEquals("未创建", text(security, R.id.id_security_private));

        View pad = openCodePad(security);
        assertEquals("创建隐私 - 输入新密码", ((TextView) pad.findViewById(R.id.tv_titlebar_title)).getText().toString());
        type(pad, "123456");
        // Creation finishes asynchronously, so the test polls for the success toast before it
        // reads the row and the stored user.
        StandIn.waitFor(() -> "成功创建隐私密码！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已创建", text(security, R.id.id_security_private));
        assertEquals("123456", UserManager.getInstance().readUser().getPrivacyPassword());

        // Once a code exists, reopening the pad puts it in the verify-old-code mode that leads to
        // deletion.
        pad = openCodePad(security);
        assertEquals("删除隐私 - 验证旧密码", ((TextView) pad.findViewById(R.id.tv_titlebar_title)).getText().toString());
        type(pad, "654321");
        // The wrong code's toast is checked without waiting, and the stored code must stay
        // unchanged.
        assertEquals("隐私密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("123456", UserManager.getInstance().readUser().getPrivacyPassword());
        // The right code, typed on a newly opened pad, deletes the code; afterwards isPrivacy is
        // false and the row reads 未创建 again.
        type(openCodePad(security), "123456");
        StandIn.waitFor(() -> "成功删除隐私密码！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("未创建", text(security, R.id.id_security_private));
        assertFalse(UserManager.getInstance().readUser().isPrivacy());
    }

    @Test
    public void privacyCodeIsKeptOnTheServerSoTheNextLoginOpensPrivateNotesWithIt() throws Exception {
        StandIn.server();
        StandIn.loggedIn("me@feifei.com");
        long now = System.currentTimeMillis();
        // The true flag marks the note private, so after the next login opening it asks for the
        // code.
        assertTrue(new Sync().add(new NoteForServer(1, "", "秘密", 20, "black", "a0.png", "", "", "", true, 0, now, now,
                null)).isSuccess());
        // The code is set from a SecurityActivity built directly, without going through the
        // account centre.
        type(openCodePad(Robolectric.buildActivity(SecurityActivity.class).setup().get()), "123456");
        StandIn.waitFor(() -> "成功创建隐私密码！".equals(ShadowToast.getTextOfLatestToast()));
        // After logout and a fresh login, the 已创建 row depends on what the login brings back.
        new Logout().logout(RuntimeEnvironment.getApplication());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.id_login_email)).setText("me@feifei.com");
        ((EditText) login.findViewById(R.id.id_login_password)).setText("secret1");
        // secret1 is the account password this test file relies on; the password-change test also
        // uses it as the original.
        login.findViewById(R.id.id_login_btn).performClick();
        // Waiting for isFinishing lets the asynchronous login complete before the security status
        // is read.
        StandIn.waitFor(login::isFinishing);
        SecurityActivity security = Robolectric.buildActivity(SecurityActivity.class).setup().get();
        assertEquals("已创建", text(security, R.id.id_security_private));

        // MainActivity binds SyncService, which Robolectric does not create on its own, so the
        // binder is registered first.
        FlyingFragmentTest.syncServiceBinds();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.id_notelist);
        // Clicking the private note at the top opens the code popup, and typing the code must then
        // start the LookNote action.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.note_list_item).performClick();
        type(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "123456");
        assertEquals("com.sellarel.feifeinote.LookNote", shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void privacyCodeIsResetWithTheAccountPassword() throws Exception {
        StandIn.server();
        User me = StandIn.loggedIn("me@feifei.com");
        // The code is written straight into the stored user, skipping the pad, so this test
        // exercises only the reset path.
        me.setPrivacyPassword("123456");
        UserManager.getInstance().saveUser(me);
        ActivityController<SecurityActivity> security = Robolectric.buildActivity(SecurityActivity.class).setup();
        // The pad's right title-bar button leads to ResetPrivacyActivity, which is built next from
        // the recorded Intent.
        openCodePad(security.get()).findViewById(R.id.tv_titlebar_right).performClick();
        final ResetPrivacyActivity reset = Robolectric.buildActivity(ResetPrivacyActivity.class,
                shadowOf(security.get()).getNextStartedActivity()).setup().get();

        ((EditText) reset.findViewById(R.id.id_User_pass)).setText("wrong1");
        reset.findViewById(R.id.tv_titlebar_right).performClick();
        // A wrong account password comes back from the server as 304 in the toast, and the privacy
        // code stays.
        StandIn.waitFor(() -> "账号密码错误(304)".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("123456", UserManager.getInstance().readUser().getPrivacyPassword());

        ((EditText) reset.findViewById(R.id.id_User_pass)).setText("secret1");
        reset.findViewById(R.id.tv_titlebar_right).performClick();
        StandIn.waitFor(reset::isFinishing);
        assertEquals("重置成功！", ShadowToast.getTextOfLatestToast());
        // A reset with the right password finishes the screen and clears the privacy flag.
        assertFalse(UserManager.getInstance().readUser().isPrivacy());
        // Pausing and resuming SecurityActivity makes it read the row again after the stored user
        // changed.
        security.pause().resume();
        assertEquals("未创建", text(security.get(), R.id.id_security_private));
    }

    @Test
    public void accountPasswordIsChangedOnTheServerOnlyWhenTheConfirmationMatches() throws Exception {
        StandIn.server();
        StandIn.loggedIn("me@feifei.com");
        SecurityActivity security = Robolectric.buildActivity(SecurityActivity.class).setup().get();
        security.findViewById(R.id.id_security_Userpass).performClick();
        final ModifyPasswordActivity modify = Robolectric.buildActivity(ModifyPasswordActivity.class,
                shadowOf(security).getNextStartedActivity()).setup().get();
        ((EditText) modify.findViewById(R.id.id_origin_pass)).setText("secret1");
        ((EditText) modify.findViewById(R.id.id_new_pass)).setText("newpass1");
        ((EditText) modify.findViewById(R.id.id_confirm_pass)).setText("newpass2");
        modify.findViewById(R.id.tv_titlebar_right).performClick();
        // A mismatched confirmation is caught at once: the toast is there without waiting and the
        // screen stays open.
        assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
        assertFalse(modify.isFinishing());

        ((EditText) modify.findViewById(R.id.id_confirm_pass)).setText("newpass1");
        modify.findViewById(R.id.tv_titlebar_right).performClick();
        StandIn.waitFor(modify::isFinishing);
        assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
        assertTrue(new UserLogin().login("me@feifei.com", "newpass1") instanceof User);
        // The new password logs in as a User and the old one gets code 301, so the change reached
        // the server.
        assertEquals(301, new UserLogin().login("me@feifei.com", "secret1").getCode());
    }

    /** Opens the six-digit pad of the privacy code and answers its view. */
    private static View openCodePad(SecurityActivity security) {
        security.findViewById(R.id.id_security_Securitypass).performClick();
        // The pad is a PopupWindow, so its view is taken from the application's shadow rather than
        // from the activity.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /**
     * Presses each digit's key in turn, found by its one-character String tag; a character with no
     * key makes findViewWithTag return null and the click throw.
     */
    private static void type(View pad, String code) {
        for (char digit : code.toCharArray()) {
            pad.findViewWithTag(String.valueOf(digit)).performClick();
        }
    }
}
