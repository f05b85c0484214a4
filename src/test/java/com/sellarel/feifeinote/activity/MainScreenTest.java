/*
 * Checks MainActivity's tabs, the badge that a stored notice_num puts on the left button, the
 * drawer that button opens and back closes, the new-note button, and the double back press that
 * leaves the app. It also checks the note list order and the code popup that guards private notes.
 * setUp starts the server, logs a user in and registers the SyncService binder so the activity's
 * bind succeeds.
 */
package com.sellarel.feifeinote.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sellarel.feifeinote.R;
import com.sellarel.feifeinote.StandIn;
import com.sellarel.feifeinote.bean.people.User;
import com.sellarel.feifeinote.dao.UserManager;
import com.sellarel.feifeinote.utils.SP;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.bingoogolapple.badgeview.BGABadgeTextView;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() throws Exception {
        StandIn.server();
        StandIn.loggedIn("main@feifei.test");
        NoteStore.syncServiceBinds();
    }

    @Test
    public void tabsDrawerBadgeAndBackTwiceToLeave() {
        // A notice count above zero in SP makes the left button show its badge.
        SP.put("notice_num", 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        TabLayout tabs = (TabLayout) main.findViewById(R.id.tablayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("本地", tabs.getTabAt(0).getText().toString());
        assertEquals("放飞", tabs.getTabAt(1).getText().toString());
        assertTrue(((BGABadgeTextView) main.findViewById(R.id.left_btn)).isShowBadge());
        assertEquals("小飞", ((TextView) main.findViewById(R.id.id_UserName)).getText().toString());

        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        main.findViewById(R.id.left_btn).performClick();
        // The drawer slides open over time, so its state is checked only after settle.
        settle(main);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // With the drawer open, back closes it instead of counting toward leaving the app.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle(main);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        main.findViewById(R.id.right_btn).performClick();
        Intent create = shadowOf(main).getNextStartedActivity();
        assertEquals(CreateNoteActivity.class.getName(), NoteStore.screenFor(create));
        // A note_id of 0 asks CreateNoteActivity for a new note.
        assertEquals(0, create.getIntExtra("note_id", -1));

        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The first back with the drawer closed only shows this toast. The second one finishes the
        // activity.
        assertEquals("再按一次退出飞飞记事", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    /** Lets the drawer's slide run to its end: time passes and the screen is drawn, as frames do on a device. */
    private static void settle(Activity activity) {
        // One second of looper time runs the slide animation's scheduled steps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View decor = activity.getWindow().getDecorView();
        // Drawing the whole window runs the work a device does per frame, which the drawer needs
        // to finish its slide.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        // Runs what the drawing posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void notesNewestFirstAndPrivateOnesAskForTheCode() throws Exception {
        User user = UserManager.getInstance().readUser();
        // With a privacy password saved, a private note asks for the code instead of opening at
        // once.
        user.setPrivacyPassword("123456");
        UserManager.getInstance().saveUser(user);
        // Created at 2000 against 1000 for the note saved after it, so it must list first, since
        // order follows creation time and not insertion. A null binder keeps both notes local.
        int secret = NoteStore.note("秘密", "", true, 2000L, null);
        NoteStore.note("早的记事", "", false, 1000L, null);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.id_notelist);
        assertEquals(2, list.getAdapter().getItemCount());
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        View second = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(View.VISIBLE, first.findViewById(R.id.note_lock).getVisibility());
        assertEquals("早的记事", ((TextView) second.findViewById(R.id.note_content)).getText().toString());

        first.findViewById(R.id.note_list_item).performClick();
        PopupWindow popup = shadowOf(NoteStore.app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View code = popup.getContentView();
        // split("") yields the single digits, each matching a key's view tag, so six taps enter a
        // full code.
        for (String digit : "654321".split("")) {
            code.findViewWithTag(digit).performClick();
        }
        assertEquals("隐私密码错误！", ShadowToast.getTextOfLatestToast());
        // A wrong code shows the toast and opens nothing; the six correct digits entered next then
        // succeed.
        assertNull(shadowOf(main).getNextStartedActivity());
        for (String digit : "123456".split("")) {
            code.findViewWithTag(digit).performClick();
        }
        Intent look = shadowOf(main).getNextStartedActivity();
        assertEquals(LookNoteActivity.class.getName(), NoteStore.screenFor(look));
        assertEquals(secret, look.getIntExtra("note_id", -1));
        // The right code starts LookNoteActivity for the private note and closes the popup.
        assertFalse(popup.isShowing());
    }
}
