/*
 * Drives the account services UserLogin, Breath, Forget and Account the way presenters do, against
 * the FeifeiServer that StandIn.server() returns; each test calls it first.
 * StandIn.loggedIn(email) yields a User. The services act as whichever user UserManager holds, so
 * saving a user with a changed token changes what the next call sends. The server object is used
 * to seed notices, read mailed codes and read stored objects. Codes seen here: 300 email taken,
 * 301 wrong password, 302 unknown email, 303 wrong reset code, 401 refused token, 210 no server
 * reachable.
 */
package com.sellarel.feifeinote.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sellarel.feifeinote.StandIn;
import com.sellarel.feifeinote.bean.BreathBean;
import com.sellarel.feifeinote.bean.Constant;
import com.sellarel.feifeinote.bean.ResultCode;
import com.sellarel.feifeinote.bean.people.Sex;
import com.sellarel.feifeinote.bean.people.Token;
import com.sellarel.feifeinote.bean.people.User;
import com.sellarel.feifeinote.dao.UserManager;
import com.sellarel.feifeinote.presenter.account.FeedbackPresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import server.FeifeiServer;

/** The account side of the app's server, through service/* as the presenters call it, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountServiceTest {
    private static final String EMAIL = "fei@example.com";
    /**
     * Pattern of the token timestamps checked below: date and time to whole seconds.
     */
    private static final String DATE = "\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}";

    @Test
    public void registerThenLoginButNotWithAWrongPassword() throws Exception {
        StandIn.server();
        User registered = (User) new UserLogin().register(EMAIL, "secret1", "小飞", Sex.boy.toString());

        ResultCode result = new UserLogin().login(EMAIL, "secret1");
        assertTrue(result instanceof User);
        User user = (User) result;
        assertEquals(registered.getUid(), user.getUid());
        assertEquals("小飞", user.getNickName());
        assertEquals(Sex.boy, user.getSex());
        // Each login issues a fresh token string rather than reusing the one from registration.
        assertNotEquals(registered.getToken().getTokenStr(), user.getToken().getTokenStr());
        assertTrue(user.getToken().getExpiredAt().matches(DATE));
        assertFalse(user.getToken().expired());

        ResultCode wrong = new UserLogin().login(EMAIL, "secret2");
        assertFalse(wrong instanceof User);
        assertEquals(301, wrong.getCode());
        // A second registration with a taken email gives 300, whatever the other fields.
        assertEquals(300, new UserLogin().register(EMAIL, "secret2", "大飞", Sex.girl.toString()).getCode());
    }

    @Test
    public void verifyRenewsTheTokenAndCountsNewNoticesButRefusesAnUnknownToken() throws Exception {
        FeifeiServer server = StandIn.server();
        User user = StandIn.loggedIn(EMAIL);
        server.addNotice("一", "第一条");
        server.addNotice("二", "第二条");
        Thread.sleep(1100); // expired_at has whole seconds

        ResultCode result = new Breath().breath("1");
        assertTrue(result.getDesc(), result.isSuccess());
        BreathBean breath = (BreathBean) result.getObject();
        assertEquals(1, breath.getNoticeNum());
        Token renewed = breath.getToken();
        // Breath renews a token by moving its expiry later; the token string stays the same.
        assertEquals(user.getToken().getTokenStr(), renewed.getTokenStr());
        assertTrue(renewed.getExpiredAt().matches(DATE));
        // Plain string comparison orders these fixed-width timestamps by time. Within the same
        // second the two would be equal, which is what the sleep above prevents.
        assertTrue(renewed.getExpiredAt().compareTo(user.getToken().getExpiredAt()) > 0);
        assertFalse(renewed.expired());

        // Swap in a token the server never issued and save it, so the next call sends it.
        user.setToken(new Token("0123456789abcdef0123456789abcdef", renewed.getCreatedAt(), renewed.getExpiredAt()));
        UserManager.getInstance().saveUser(user);
        ResultCode refused = new Breath().breath("0");
        assertFalse(refused.isSuccess());
        // SplashPresenter keeps the token only on 210 (no network); anything else sends the user to login
        assertNotEquals(210, refused.getCode());
    }

    @Test
    public void forgetSendsACodeThatResetsThePassword() throws Exception {
        FeifeiServer server = StandIn.server();
        StandIn.loggedIn(EMAIL);
        Forget forget = new Forget();

        // An email with no account gives 302.
        assertEquals(302, forget.send("nobody@example.com").getCode());
        ResultCode sent = forget.send(EMAIL);
        assertTrue(sent.isSuccess());
        assertFalse(sent.existString()); // the code goes by mail only; the server checks it
        String mailed = server.getMailedCode(EMAIL);
        // Appending a digit makes the mailed code wrong, which gives 303.
        assertEquals(303, forget.resetPassword(mailed + "0", EMAIL, "secret2").getCode());
        assertTrue(forget.resetPassword(mailed, EMAIL, "secret2").isSuccess());

        assertTrue(new UserLogin().login(EMAIL, "secret2") instanceof User);
        // The old password now gives 301.
        assertEquals(301, new UserLogin().login(EMAIL, "secret1").getCode());
    }

    @Test
    public void accountCallsChangeWhatTheNextLoginGivesAndLogoutEndsTheToken() throws Exception {
        StandIn.server();
        User user = StandIn.loggedIn(EMAIL);
        Account account = new Account();

        assertTrue(account.modifyProfile("大飞", 20, Sex.girl.toString(), "你好").isSuccess());
        // As the login below shows, "1" becomes isCut true and "0" makes the flying location
        // hidden; then come font size, font color and note background.
        assertTrue(account.modifySetup("1", "0", "25", "blue", "a5.png").isSuccess());
        // Setting the privacy password takes the current login password first.
        assertTrue(account.modifyPrivacyPassword("secret1", "1234").isSuccess());
        assertTrue(account.feedback(FeedbackPresenter.FeedbackType.advice.toString(), "很好用").isSuccess());
        // A right password comes back as the result string "true".
        assertEquals("true", account.verifyPassword("secret1").getString());
        assertFalse(account.verifyPassword("wrong").isSuccess());
        // A wrong old password is refused, so secret1 still works on the next line.
        assertFalse(account.modifyPassword("wrong", "secret2").isSuccess());
        assertTrue(account.modifyPassword("secret1", "secret2").isSuccess());

        // A fresh login reads the changes back from the server.
        User again = (User) new UserLogin().login(EMAIL, "secret2");
        assertEquals("大飞", again.getNickName());
        assertEquals(20, again.getAge());
        assertEquals(Sex.girl, again.getSex());
        assertEquals("你好", again.getSign());
        assertTrue(again.isCut());
        assertFalse(again.isFlyingShowLocation());
        assertEquals("25", again.getFontSize());
        assertEquals("blue", again.getFontColor());
        assertEquals("a5.png", again.getNoteBackground());
        assertEquals("1234", again.getPrivacyPassword());

        // After logout the same token is refused with 401.
        account.logout(user.getUid(), user.getToken().getTokenStr());
        assertEquals(401, account.getFlyingLike().getCode());
    }

    @Test
    public void headUploadGoesThroughTheOssCallbackAndComesBackAtLogin() throws Exception {
        FeifeiServer server = StandIn.server();
        StandIn.loggedIn(EMAIL);
        Context context = RuntimeEnvironment.getApplication();
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, 1, 2, 3};
        File head = new File(context.getCacheDir(), "c62556720383196b65fb812de9d14c57-head.jpg");
        Files.write(head.toPath(), jpeg);

        // modifyHead uploads the file and returns its name as the result string.
        ResultCode result = new Account().modifyHead(head);
        assertTrue(result.getDesc() + result.getCode(), result.isSuccess());
        assertEquals(head.getName(), result.getString());
        // The bytes land in the bucket under getKeyUserHead(name, false).
        assertArrayEquals(jpeg, server.getObject(Constant.BUCKET_NAME, Constant.getKeyUserHead(head.getName(), false)));

        // at login the app fetches a head that is not a default one from OSS
        User again = (User) new UserLogin().login(EMAIL, "secret1");
        assertEquals(head.getName(), again.getHeadName());
        // downloadHead writes the head into getExternalFilesDir("user") under the same name.
        new UserLogin().downloadHead(context, again.getHeadName(), again.getBackgroundName());
        assertArrayEquals(jpeg, Files.readAllBytes(new File(context.getExternalFilesDir("user"), head.getName()).toPath()));
    }

    @Test
    public void aWrongTokenIsRefusedAndAMissingServerIsCode210() throws Exception {
        StandIn.server();
        User user = StandIn.loggedIn(EMAIL);
        Token token = user.getToken();
        user.setToken(new Token("0123456789abcdef0123456789abcdef", token.getCreatedAt(), token.getExpiredAt()));
        UserManager.getInstance().saveUser(user);
        // A wrong token gives 401, not 210, so it is not confused with a lost network.
        assertEquals(401, new Account().getFlyingLike().getCode());

        user.setToken(token);
        UserManager.getInstance().saveUser(user);
        // With the server stopped, both the renewal call and an ordinary call report 210.
        StandIn.stop();
        try {
            assertEquals(210, new Breath().breath("0").getCode());
            assertEquals(210, new Account().getFlyingLike().getCode());
        } finally {
            // Restarting in finally leaves a server up even when an assertion above fails.
            StandIn.server();
        }
    }
}
