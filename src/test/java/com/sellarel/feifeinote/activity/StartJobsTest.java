/*
 * Drives SplashActivity through Robolectric to check what it does on a first start and on later
 * starts, reading the results back through SP, NotesManager, SyncInfoManager and UserManager. Each
 * test starts a server with StandIn.server(). The splash helper builds a fresh SplashActivity,
 * waits until it finishes and returns the class name of the activity it started, so a test can
 * call it repeatedly and change stored state between calls. The first test then pages through
 * WelcomeActivity, and the second varies the stored token and the server's reachability between
 * splash runs.
 */
package com.sellarel.feifeinote.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.sellarel.feifeinote.R;
import com.sellarel.feifeinote.StandIn;
import com.sellarel.feifeinote.bean.note.NoteForList;
import com.sellarel.feifeinote.bean.people.Token;
import com.sellarel.feifeinote.bean.people.User;
import com.sellarel.feifeinote.dao.NotesManager;
import com.sellarel.feifeinote.dao.SyncInfoManager;
import com.sellarel.feifeinote.dao.UserManager;
import com.sellarel.feifeinote.utils.SP;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.List;

import server.FeifeiServer;

@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test and reports external storage as mounted, so any storage-state check
     * made by the app's code sees it as available.
     */
    @Before
    public void phoneStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void firstStartSetsOptionsAddsWelcomeNoteAndPagesToLogin() throws Exception {
        StandIn.server();
        assertEquals(WelcomeActivity.class.getName(), splash());
        // A first start stores version_number 5; the second test puts that same value itself so
        // the splash treats its start as a later one.
        assertEquals(5, SP.get("version_number", 0));
        assertEquals(context.getResources().getDisplayMetrics().heightPixels,
                SP.get("screen_width", 0));
        List<NoteForList> notes = new NotesManager(context).getNotes();
        assertEquals(1, notes.size());
        // Only the start of the welcome text is kept as the preview, so startsWith is used rather
        // than equality.
        assertTrue(context.getString(R.string.welcome_note).startsWith(notes.get(0).getContentPreview()));
        // The sync link string for the one added note is "+", then the note id, then ",;", so a
        // note with id 3 gives "+3,;".
        assertEquals("+" + notes.get(0).getId() + ",;", new SyncInfoManager(context).readSyncInfo().getLinkStr());

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ViewPager pager = (ViewPager) welcome.findViewById(R.id.id_welcome_viewpager);
        // The pager is moved to the last of its three pages, and the main looper is idled so
        // queued UI work runs before the button is clicked.
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        welcome.findViewById(R.id.id_welcome_btn).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertFalse((Boolean) SP.get("is_welcome", true));
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void laterStartRenewsALiveTokenAndLogsInOtherwise() throws Exception {
        FeifeiServer server = StandIn.server();
        // With version_number equal to what a first start writes and is_welcome false, the splash
        // skips the welcome pages.
        SP.put("version_number", 5);
        SP.put("is_welcome", false);
        UserManager users = UserManager.getInstance();
        assertEquals(LoginActivity.class.getName(), splash()); // no account

        // a live token is renewed by the server, and the count of new notices kept
        User user = StandIn.loggedIn("fei@example.com");
        // The token gets an expiry one day ahead in the fixed-width yyyy-MM-dd HH:mm:ss form, so
        // comparing strings follows time order and a renewed expiry compares greater.
        String soon = DateTime.now().plusDays(1).toString("yyyy-MM-dd HH:mm:ss");
        user.setToken(new Token(user.getToken().getTokenStr(), user.getToken().getCreatedAt(), soon));
        users.saveUser(user);
        server.addNotice("新版本", "欢迎");
        assertEquals(MainActivity.class.getName(), splash());
        assertTrue(users.readUser().getToken().getExpiredAt().compareTo(soon) > 0);
        // Exactly one notice was added on the server, so the stored count of new notices becomes
        // 1.
        assertEquals(1, SP.get("notice_num", 0));

        // offline (210): the token is kept
        StandIn.stop();
        try {
            assertEquals(MainActivity.class.getName(), splash());
            assertEquals(User.NORMAL, users.readUser().getStatus());
        } finally {
            // Restarts the server in finally so the remaining steps run against a server again.
            StandIn.server();
        }

        // a token the server refuses (the stand-in forgot it) is dropped
        assertEquals(LoginActivity.class.getName(), splash());
        assertNotEquals(User.NORMAL, users.readUser().getStatus());

        // one expired here is dropped without asking the server
        user = StandIn.loggedIn("fei2@example.com");
        // The expiry is one day in the past and the creation time is empty, so the splash drops
        // the token without asking the server.
        user.setToken(new Token(user.getToken().getTokenStr(), "", DateTime.now().minusDays(1).toString("yyyy-MM-dd HH:mm:ss")));
        users.saveUser(user);
        assertEquals(LoginActivity.class.getName(), splash());
        assertNotEquals(User.NORMAL, users.readUser().getStatus());
    }

    /** Starts SplashActivity and waits for it; returns the class of the screen it opens. */
    private static String splash() throws Exception {
        // setup runs the activity through create, start and resume; waitFor then polls isFinishing
        // so the next started activity is read only after the splash has decided.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        StandIn.waitFor(splash::isFinishing);
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }
}
