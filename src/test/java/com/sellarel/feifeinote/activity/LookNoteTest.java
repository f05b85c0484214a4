/*
 * Drives LookNoteActivity under Robolectric, covering how a saved note is shown, opening its image
 * with pinch zoom, editing it through CreateNoteActivity, deleting it locally and on the server,
 * setting, cancelling and firing a reminder, and the privacy lock. Before each test, setUp writes
 * a JPEG into the app's user_note files directory and saves a note whose content places that image
 * between two text parts. It syncs the note through the bound SyncService so the note has a server
 * id. The helpers build the screen from a note_id intent, open the popup menu and tap an item,
 * feed multi-finger touch events, and read the drawn image scale.
 */
package com.sellarel.feifeinote.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jzxiang.pickerview.TimePickerDialog;
import com.sellarel.feifeinote.R;
import com.sellarel.feifeinote.StandIn;
import com.sellarel.feifeinote.activity.account.SecurityActivity;
import com.sellarel.feifeinote.bean.people.User;
import com.sellarel.feifeinote.customview.PichImageView.PinchImageView;
import com.sellarel.feifeinote.dao.NotesManager;
import com.sellarel.feifeinote.dao.UserManager;
import com.sellarel.feifeinote.module.sync.SyncService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import server.FeifeiServer;

@RunWith(RobolectricTestRunner.class)
public class LookNoteTest {

    /**
     * Kept so the delete test can look up the uploaded image in FeifeiServer.BUCKET.
     */
    private FeifeiServer server;
    /**
     * Passed to NoteStore.note so the note is sent to the server and has a sid before any test
     * runs.
     */
    private SyncService.MyBinder binder;
    /**
     * Local id of the note from setUp, used as the note_id extra and to read the note back through
     * NotesManager.
     */
    private int id;

    @Before
    public void setUp() throws Exception {
        server = StandIn.server();
        StandIn.loggedIn("look@feifei.test");
        binder = NoteStore.syncServiceBinds();
        // The picture must exist before the note is saved, because NoteStore.note runs
        // handleResource on the resource string and, with a binder, syncs the note together with
        // its files.
        NoteStore.jpeg(new File(NoteStore.app().getExternalFilesDir("user_note"), "img-1.jpg"));
        // The content puts the [img,1] marker between two text parts, so look_Edit_layout holds
        // text at child 0, the image at child 1 and text at child 2; "img-1.jpg;" names the file
        // written above.
        id = NoteStore.note("前言[img,1]后记", "img-1.jpg;", false, System.currentTimeMillis(), binder);
    }

    private static LookNoteActivity look(int noteId) {
        Intent intent = new Intent("com.sellarel.feifeinote.LookNote").putExtra("note_id", noteId);
        // setup() runs create, start and resume, so the views are laid out and filled before a
        // test queries them.
        return Robolectric.buildActivity(LookNoteActivity.class, intent).setup().get();
    }

    private static View body(LookNoteActivity look, int i) {
        // The children follow the content's order of text and image segments, so i is the segment
        // index.
        return ((LinearLayout) look.findViewById(R.id.look_Edit_layout)).getChildAt(i);
    }

    /** Opens the "more" menu and taps one of its items (a menu still shown is first closed, as a tap outside it does). */
    private static void menu(LookNoteActivity look, int item) {
        // Dismissing a popup left by an earlier call keeps only the menu that this click opens on
        // screen.
        PopupWindow shown = shadowOf(NoteStore.app()).getLatestPopupWindow();
        if (shown != null) shown.dismiss();
        look.findViewById(R.id.look_btn_right).performClick();
        shadowOf(NoteStore.app()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** One touch event with a finger at each x (y 200). */
    private static void touch(View view, int action, float... xs) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            // Pointer ids equal the index, so a finger keeps its identity across the DOWN,
            // POINTER_DOWN and MOVE events of one gesture.
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 200;
        }
        long now = SystemClock.uptimeMillis();
        // Each call obtains a new event carrying every pointer in xs, with pressure and size 1 and
        // no meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, xs.length, props, coords, 0, 0, 1, 1, 0, 0, 0x1002, 0));
    }

    /** The image's scale as the view draws it. */
    private static float drawnScale(ImageView view) {
        view.invalidate();
        // Drawing into a bitmap of the view's own size makes the view apply any pending matrix
        // change before getImageMatrix is read.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Test
    public void contentAndImageShowAndTheImageOpensWithPinchZoom() throws Exception {
        LookNoteActivity look = look(id);
        assertEquals("前言", text(body(look, 0)));
        assertEquals("后记", text(body(look, 2)));
        assertEquals("4", text(look.findViewById(R.id.note_count)));
        assertEquals("北京", text(look.findViewById(R.id.note_location)));
        final ImageView image = (ImageView) body(look, 1).findViewById(R.id.add_image);
        // The picture loads off the main thread; a drawable wider than 1 shows the 40x30 JPEG has
        // arrived.
        StandIn.waitFor(() -> image.getDrawable() != null && image.getDrawable().getIntrinsicWidth() > 1);

        image.performClick();
        // Tapping the image starts ImageViewActivity, which must show the same drawable object.
        Intent big = shadowOf(look).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), big.getComponent().getClassName());
        ImageViewActivity view = Robolectric.buildActivity(ImageViewActivity.class, big).setup().get();
        PinchImageView pinch = (PinchImageView) view.findViewById(R.id.imageview);
        assertEquals(image.getDrawable(), pinch.getDrawable());
        // Idling one second lets the view settle its first fit, which becomes the baseline scale.
        shadowOf(view.getMainLooper()).idleFor(Duration.ofSeconds(1));
        float fit = drawnScale(pinch);
        // The fingers start 100 px apart (110 and 210) and spread to 280 px (20 and 300). This
        // pinch must raise the drawn scale by more than 20 percent.
        touch(pinch, MotionEvent.ACTION_DOWN, 110);
        // Shifting index 1 into POINTER_DOWN marks the second finger joining the first.
        touch(pinch, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 110, 210);
        touch(pinch, MotionEvent.ACTION_MOVE, 60, 260);
        touch(pinch, MotionEvent.ACTION_MOVE, 20, 300);
        assertTrue(drawnScale(pinch) > fit * 1.2f);
    }

    @Test
    public void editReopensTheNoteInCreateNoteAndSendsTheChange() throws Exception {
        LookNoteActivity look = look(id);
        look.findViewById(R.id.look_btn_edit).performClick();
        Intent edit = shadowOf(look).getNextStartedActivity();
        assertEquals("com.sellarel.feifeinote.CreateOrEditNote", edit.getAction());
        // The look screen closes itself when it hands the note to the edit screen.
        assertTrue(look.isFinishing());

        CreateNoteActivity create = Robolectric.buildActivity(CreateNoteActivity.class, edit).setup().get();
        // CreateNoteTest.edit reads the same slots, with text at 0 and 2 and the image at 1.
        assertEquals("前言", CreateNoteTest.edit(create, 0).getText().toString());
        assertEquals("后记", CreateNoteTest.edit(create, 2).getText().toString());
        CreateNoteTest.edit(create, 2).setText("后记改");
        create.findViewById(R.id.tv_titlebar_right).performClick();
        // Saving returns to the look screen for the same note id.
        assertEquals(id, shadowOf(create).getNextStartedActivity().getIntExtra("note_id", -1));
        // The local store changes at once, while the server copy changes only after sync, so that
        // check waits.
        assertEquals("前言[img,1]后记改", new NotesManager(NoteStore.app()).getNote(id).getContent());
        StandIn.waitFor(() -> "前言[img,1]后记改".equals(NoteStore.serverNotes().get(0).getContent()));
    }

    @Test
    public void deleteTakesTheNoteFromTheListAndTheServer() throws Exception {
        String sid = new NotesManager(NoteStore.app()).getNote(id).getSid();
        // The uploaded image sits under note/<sid>/, so it is checked before the delete and again
        // after it.
        assertNotNull(server.getObject(FeifeiServer.BUCKET, "note/" + sid + "/img-1.jpg"));
        LookNoteActivity look = look(id);
        menu(look, R.id.id_note_delete);
        assertTrue(look.isFinishing());
        assertTrue(new NotesManager(NoteStore.app()).getNotes().isEmpty());
        StandIn.waitFor(() -> NoteStore.serverNotes().isEmpty());
        assertNull(server.getObject(FeifeiServer.BUCKET, "note/" + sid + "/img-1.jpg"));
    }

    private static void pickTime(LookNoteActivity look) {
        menu(look, R.id.id_note_remind);
        shadowOf(look.getMainLooper()).idle();
        // Idling lets the "remind" dialog fragment attach. The third child of its top container is
        // then clicked, which sets the reminder, as the test that follows shows.
        TimePickerDialog picker = (TimePickerDialog) look.getSupportFragmentManager().findFragmentByTag("remind");
        ((ViewGroup) ((ViewGroup) picker.getView()).getChildAt(0)).getChildAt(2).performClick();
    }

    @Test
    public void reminderIsSetCancelledAndWhenItFiresTheNotificationOpensTheNote() throws Exception {
        Context app = NoteStore.app();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        LookNoteActivity look = look(id);
        pickTime(look);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("提醒你！"));
        assertEquals(View.VISIBLE, look.findViewById(R.id.look_note_remind).getVisibility());
        long at = new NotesManager(app).getNote(id).getRemindTime();
        assertTrue(at > 0);
        // The alarm triggers at the remind time saved on the note.
        assertEquals(at, alarms.peekNextScheduledAlarm().getTriggerAtMs());

        // Choosing remind again while a reminder is set cancels it: the alarm goes, the icon hides
        // and the stored time returns to 0.
        menu(look, R.id.id_note_remind);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(View.GONE, look.findViewById(R.id.look_note_remind).getVisibility());
        assertEquals(0, new NotesManager(app).getNote(id).getRemindTime());

        pickTime(look);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(look.getMainLooper()).idle();
        // The notification is posted under the note id as its notification id.
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(id);
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        // screenFor resolves the saved intent through the manifest, so an implicit intent still
        // maps to LookNoteActivity.
        assertEquals(LookNoteActivity.class.getName(), NoteStore.screenFor(open));
        assertEquals(id, open.getIntExtra("note_id", -1));
        // Firing the alarm also clears the stored remind time.
        assertEquals(0, new NotesManager(app).getNote(id).getRemindTime());
    }

    @Test
    public void privacyAsksForACodeFirstThenLocksTheNote() {
        LookNoteActivity look = look(id);
        menu(look, R.id.id_note_lock);
        // Without a privacy password, the lock sends the user to SecurityActivity and closes this
        // screen.
        assertEquals("请先创建隐私密码，才能开启隐私。", ShadowToast.getTextOfLatestToast());
        assertEquals(SecurityActivity.class.getName(), shadowOf(look).getNextStartedActivity().getComponent().getClassName());
        assertTrue(look.isFinishing());

        User user = UserManager.getInstance().readUser();
        user.setPrivacyPassword("123456");
        UserManager.getInstance().saveUser(user);
        look = look(id);
        menu(look, R.id.id_note_lock);
        assertEquals(View.VISIBLE, look.findViewById(R.id.look_note_lock).getVisibility());
        // Once locked, the note's list preview shows the fixed text "记事已加密" instead of its
        // content.
        assertEquals("记事已加密", new NotesManager(NoteStore.app()).getNotes().get(0).getContentPreview());
    }
}
