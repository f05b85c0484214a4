/*
 * Tests the screens reached from the drawer: SetupActivity's choices, SkinActivity's colours,
 * AboutActivity's update check and contact copy, and the once-a-day version check that
 * SplashActivity starts through VersionUpdateService. fromDrawer hosts MenuFragment in a bare
 * FragmentActivity and returns the intent one drawer item starts, so each screen is built from the
 * intent the app itself sends. Each test calls StandIn.server() first. The update tests then have
 * it advertise version 6, named 2.0, so the app finds a newer version.
 */
package com.sellarel.feifeinote.activity;

import static com.sellarel.feifeinote.activity.account.AccountCentreTest.find;
import static com.sellarel.feifeinote.activity.account.AccountCentreTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellarel.feifeinote.R;
import com.sellarel.feifeinote.StandIn;
import com.sellarel.feifeinote.activity.account.AccountActivity;
import com.sellarel.feifeinote.bean.people.User;
import com.sellarel.feifeinote.dao.UserManager;
import com.sellarel.feifeinote.fragment.MenuFragment;
import com.sellarel.feifeinote.module.skin.SkinManager;
import com.sellarel.feifeinote.module.update.VersionUpdateService;
import com.sellarel.feifeinote.service.UserLogin;
import com.sellarel.feifeinote.utils.SP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.FeifeiServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Used for system services, colour lookups and Robolectric's application shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void setupChoicesAreSavedToTheServerAndTheUserWhenClosed() throws Exception {
        StandIn.server();
        StandIn.loggedIn("me@feifei.com");
        // The controller is kept because the choices are saved only when the screen closes through
        // pause, stop and destroy.
        ActivityController<SetupActivity> controller = Robolectric.buildActivity(SetupActivity.class, fromDrawer(R.id.id_setting_btn)).setup();
        final SetupActivity setup = controller.get();
        CheckedTextView cut = (CheckedTextView) setup.findViewById(R.id.set_cut);
        CheckedTextView location = (CheckedTextView) setup.findViewById(R.id.set_is_flying_show_location);
        // This user starts with cut off and the location shown, so each click flips one of them.
        assertFalse(cut.isChecked());
        assertTrue(location.isChecked());
        cut.performClick();
        location.performClick();
        setup.findViewById(R.id.notefont_size).performClick();
        // Item 2 is the third entry of each list: 25 for the size and pink for the colour.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        setup.findViewById(R.id.notefont_color).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("25", text(setup, R.id.notefont_size_content));
        assertEquals("pink", text(setup, R.id.notefont_color_content));
        // the backgrounds load in the background first
        StandIn.waitFor(() -> {
            setup.findViewById(R.id.note_background).performClick();
            return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), RecyclerView.class) != null;
        });
        RecyclerView backgrounds = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), RecyclerView.class);
        // Idling lets the adapter bind its rows before one is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        // Position 1 is shown as "a5" and saved as "a5.png".
        backgrounds.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.id_bg_items).performClick();
        assertEquals("a5", text(setup, R.id.note_background_content));

        controller.pause().stop().destroy();
        // The local font size reaching 25 marks the end of the save started by destroy.
        StandIn.waitFor(() -> "25".equals(UserManager.getInstance().readUser().getFontSize()));
        // Logging in again returns the server's copy, so the loop checks that the server and local
        // users match.
        User server = (User) new UserLogin().login("me@feifei.com", "secret1");
        for (User user : new User[]{server, UserManager.getInstance().readUser()}) {
            assertTrue(user.isCut());
            assertFalse(user.isFlyingShowLocation());
            assertEquals("25", user.getFontSize());
            assertEquals("pink", user.getFontColor());
            assertEquals("a5.png", user.getNoteBackground());
        }
    }

    @Test
    public void chosenSkinColoursTheOpenScreensAndIsKeptForTheNextStart() throws Exception {
        StandIn.server();
        StandIn.loggedIn("me@feifei.com");
        AccountActivity open = Robolectric.buildActivity(AccountActivity.class).setup().get();
        NoteStore.syncServiceBinds();
        // Main is paused here and resumed later, which tests how it picks up a skin chosen while
        // it was in the background.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup().pause();
        SkinActivity skin = Robolectric.buildActivity(SkinActivity.class, fromDrawer(R.id.id_pifu_btn)).setup().get();
        // Blue is the skin before any choice, on both the already open AccountActivity and the
        // skin screen.
        assertColours(ContextCompat.getColor(app, R.color.blue), open, skin);

        shadowOf((ListView) skin.findViewById(R.id.id_skin_list)).performItemClick(1); // 浪漫粉
        int pink = ContextCompat.getColor(app, R.color.bg_pink);
        // Both screens change colour at once, including AccountActivity, which was opened before
        // the choice.
        assertColours(pink, open, skin);
        main.resume(); // back on the main screen
        // Main recolours its toolbar when it resumes.
        assertEquals(pink, ((ColorDrawable) main.get().findViewById(R.id.id_toolbar).getBackground()).getColor());
        // init reads the stored skin again, so the name shows that the choice was saved.
        SkinManager.getInstance().init(app); // as the next start does
        assertEquals("pink", SkinManager.getInstance().getSkinName());
        // A screen created after the restart starts in the saved colour.
        assertColours(pink, Robolectric.buildActivity(AccountActivity.class).setup().get());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void aboutAnnouncesANewerVersionOnlyAndCopiesTheQqGroup() throws Exception {
        FeifeiServer server = StandIn.server();
        StandIn.loggedIn("me@feifei.com");
        VersionUpdateService service = Robolectric.setupService(VersionUpdateService.class);
        // a device connects the activity to the service it binds
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VersionUpdateService.class),
                service.onBind(new Intent()));
        final AboutActivity about = Robolectric.buildActivity(AboutActivity.class, fromDrawer(R.id.id_about_btn)).setup().get();
        // Idling lets the bind callback and the screen's first layout run.
        shadowOf(Looper.getMainLooper()).idle();
        // listbox_size 16sp on a 2x screen
        assertEquals(32f, find(about.findViewById(R.id.ll_check_update), TextView.class).getTextSize(), 0.01f);

        about.findViewById(R.id.ll_check_update).performClick();
        // Before the server's version is raised, a check reports that the app is up to date.
        StandIn.waitFor(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        // Version 6 is higher than the app's own, so the next check opens an announcement with
        // this message.
        server.setAppVersion(6, "2.0", "新增皮肤", server.baseUrl() + "/feifeinote/feifeinote-2.0.apk");
        about.findViewById(R.id.ll_check_update).performClick();
        AlertDialog dialog = announcement();
        assertEquals("新增皮肤", shadowOf(dialog).getMessage().toString());
        // The positive button opens the download URL from the server.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(server.baseUrl() + "/feifeinote/feifeinote-2.0.apk", shadowOf(about).getNextStartedActivity().getDataString());

        about.findViewById(R.id.ll_contact).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The contact item puts its number on the clipboard.
        assertEquals("123456789", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void startTellsOfANewVersionByNotificationAtMostOnceADay() throws Exception {
        FeifeiServer server = StandIn.server();
        String url = server.baseUrl() + "/feifeinote/feifeinote-2.0.apk";
        server.setAppVersion(6, "2.0", "新增皮肤", url);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a device with its storage
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash finishes after starting the update service with auto_update set.
        StandIn.waitFor(splash::isFinishing);
        Intent update = shadowOf(app).getNextStartedService();
        assertEquals(VersionUpdateService.class.getName(), update.getComponent().getClassName());
        assertTrue(update.getBooleanExtra("auto_update", false));

        // The first automatic start asks the server, posts one notification, stops itself and
        // records the time of the check.
        VersionUpdateService first = Robolectric.buildService(VersionUpdateService.class, update).create().startCommand(0, 1).get();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        StandIn.waitFor(() -> shadowOf(manager).size() == 1);
        Notification notice = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("发现新版本 2.0", notice.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("新增皮肤", notice.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals(url, tap.getDataString());
        assertTrue(shadowOf(first).isStoppedBySelf());
        manager.cancelAll();
        // The time of the last check is kept in SP under version_update_time.
        long checked = (long) SP.get("version_update_time", 0L);
        assertTrue(checked > 0);
        // the same day: stops at once without asking
        VersionUpdateService again = Robolectric.buildService(VersionUpdateService.class, update).create().startCommand(0, 2).get();
        assertTrue(shadowOf(again).isStoppedBySelf());
        // Idling first shows that no notification arrives later either.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(manager).size());
        // a day later it asks again
        SP.put("version_update_time", checked - 24 * 3600 * 1000L);
        Robolectric.buildService(VersionUpdateService.class, update).create().startCommand(0, 3);
        StandIn.waitFor(() -> shadowOf(manager).size() == 1);
    }

    /** Waits for the new-version dialog. */
    private static AlertDialog announcement() throws Exception {
        // The check answers off the main thread, so the dialog appears only after a while.
        StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本 2.0", shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    /** Clicks an item of the drawer and answers the screen it opens. */
    public static Intent fromDrawer(int item) {
        FragmentActivity main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its items can be clicked on the next line.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MenuFragment()).commitNow();
        main.findViewById(item).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    private static void assertColours(int colour, Activity... screens) {
        for (Activity screen : screens) {
            assertEquals(colour, screen.getWindow().getStatusBarColor());
            // Each screen must have both its status bar and its title bar in the colour.
            assertEquals(colour, ((ColorDrawable) screen.findViewById(R.id.rl_titlebar_layout).getBackground()).getColor());
        }
    }
}
