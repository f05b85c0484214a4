/*
 * Exercises CreateNoteActivity: typing text, adding pictures from the gallery or the camera, font
 * and background choices, location and weather, drafts, and refusing an empty note. Each test then
 * reads what NotesManager stored and, for pictures, what reached FeifeiServer. Gallery answers the
 * picker's content query with a file path. pickImage drives the toolbar popup and feeds the result
 * back, and edit reads the body layout, where text boxes and picture views alternate. setUp starts
 * the server, logs a user in, binds the sync service and grants the screen's permissions before
 * each test.
 */
package com.sellarel.feifeinote.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.baidu.location.LocationClient;
import com.sellarel.feifeinote.R;
import com.sellarel.feifeinote.StandIn;
import com.sellarel.feifeinote.bean.note.NoteForClient;
import com.sellarel.feifeinote.bean.note.NoteForServer;
import com.sellarel.feifeinote.dao.NotesManager;
import com.sellarel.feifeinote.utils.ResourceManager;
import com.thinkpage.lib.api.TPWeatherManager;
import com.thinkpage.lib.api.TPWeatherNow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import server.FeifeiServer;

@RunWith(RobolectricTestRunner.class)
public class CreateNoteTest {

    /**
     * Kept so tests can look up uploaded pictures in its bucket.
     */
    private FeifeiServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.server();
        StandIn.loggedIn("create@feifei.test");
        NoteStore.syncServiceBinds();
        // Granted up front so the screen's permission checks pass without a prompt.
        shadowOf(NoteStore.app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** The gallery's answer for a picked picture: its file path in the DATA column. */
    public static class Gallery extends ContentProvider {
        /**
         * Static so a test can set it before Robolectric creates the provider; every query returns
         * one row with this path, whatever uri, projection or selection it gets.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Returning an empty bundle instead of null lets that call complete.
            return new Bundle(); // the media scanner, asked about the camera's output file
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    static CreateNoteActivity open(int noteId) {
        // The tests pass 0 and get an empty body with one text box, unless a draft was kept.
        Intent intent = new Intent("com.sellarel.feifeinote.CreateOrEditNote").putExtra("note_id", noteId);
        return Robolectric.buildActivity(CreateNoteActivity.class, intent).setup().get();
    }

    private static void type(EditText edit, String text) {
        // Focus and a cursor at the end matter: a picked picture is inserted at the cursor of the
        // focused box.
        edit.requestFocus();
        edit.setText(text);
        edit.setSelection(text.length());
    }

    /** The i-th view of the note body (the first text box gets id 0 when the screen starts). */
    static EditText edit(Activity activity, int i) {
        // Children of Edit_layout alternate text box and picture, so indexes 0, 2, 4 are text
        // boxes and 1, 3 pictures; each box after a picture carries that picture's file name as
        // its tag.
        return (EditText) ((LinearLayout) activity.findViewById(R.id.Edit_layout)).getChildAt(i);
    }

    private static PopupWindow latestPopup() {
        return shadowOf(NoteStore.app()).getLatestPopupWindow();
    }

    private static NoteForClient onlyStoredNote() {
        // Exactly one note must be stored, so saving none or two fails here rather than in a later
        // check.
        NotesManager notes = new NotesManager(NoteStore.app());
        assertEquals(1, notes.getNotes().size());
        return notes.getNote(notes.getNotes().get(0).getId());
    }

    /** Adds a picture from the gallery where the cursor is, as the toolbar's album button does. */
    private static void pickImage(CreateNoteActivity create) {
        create.findViewById(R.id.id_addPic).performClick();
        latestPopup().getContentView().findViewById(R.id.id_get_photo).performClick();
        // The popup's album button must start the picker for a result; the answer is a media uri
        // with id 7, which Gallery turns into its path.
        Intent pick = shadowOf(create).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(create).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
    }

    @Test
    public void textAndPickedImagesAreSavedInPlaceQueuedAndSentWithTheirFiles() throws Exception {
        Gallery.path = NoteStore.jpeg(new File(NoteStore.app().getCacheDir(), "DCIM/photo.jpg")).getAbsolutePath();
        // Registered under the "media" authority, which MediaStore uris use, so the query for the
        // picked uri reaches Gallery.
        Robolectric.setupContentProvider(Gallery.class, "media");
        CreateNoteActivity create = open(0);
        type(edit(create, 0), "看海");
        pickImage(create);
        type(edit(create, 2), "浪很大");
        edit(create, 2).setSelection(2);
        Thread.sleep(2); // pictures are named by the millisecond
        pickImage(create);
        LinearLayout layout = (LinearLayout) create.findViewById(R.id.Edit_layout);
        // Traced: "看海", picture, "浪很" and the cursor split "大" under the second picture gives five
        // children.
        assertEquals(5, layout.getChildCount());
        assertTrue(layout.getChildAt(3).findViewById(R.id.add_image) instanceof ImageView);
        // The boxes under the two pictures hold their file names, which the saved note must list
        // in this order.
        String first = (String) edit(create, 2).getTag();
        String second = (String) edit(create, 4).getTag();
        // The title bar's right button saves the note and closes the screen.
        create.findViewById(R.id.tv_titlebar_right).performClick();
        assertTrue(create.isFinishing());

        final NoteForClient note = onlyStoredNote();
        // Each picture becomes [img,n], numbered from 1 in order, between the text parts.
        assertEquals("看海[img,1]浪很[img,2]大", note.getContent());
        // Names are listed in body order, each followed by ';'.
        assertEquals(first + ";" + second + ";", note.getResourceStr());
        // The picked file is copied into user_note under its new name.
        assertTrue(new File(NoteStore.app().getExternalFilesDir("user_note"), second).isFile());

        // The note is sent after the screen closes; the local sid stays empty until the server
        // accepts it.
        StandIn.waitFor(() -> !new NotesManager(NoteStore.app()).getNote(note.getId()).getSid().isEmpty());
        List<NoteForServer> sent = NoteStore.serverNotes();
        assertEquals(1, sent.size());
        assertEquals("看海[img,1]浪很[img,2]大", sent.get(0).getContent());
        String sid = new NotesManager(NoteStore.app()).getNote(note.getId()).getSid();
        assertEquals(sid, sent.get(0).getSid());
        // Each picture is stored under note/<sid>/<name>, so the sid must be known first.
        assertNotNull(server.getObject(FeifeiServer.BUCKET, "note/" + sid + "/" + first));
        assertNotNull(server.getObject(FeifeiServer.BUCKET, "note/" + sid + "/" + second));
    }

    @Test
    public void picturesDeletedOrTakenWithTheCameraKeepTheirPlaceInTheNote() throws Exception {
        Gallery.path = NoteStore.jpeg(new File(NoteStore.app().getCacheDir(), "DCIM/photo.jpg")).getAbsolutePath();
        Robolectric.setupContentProvider(Gallery.class, "media");
        CreateNoteActivity create = open(0);
        type(edit(create, 0), "一");
        pickImage(create);
        Thread.sleep(2);
        pickImage(create);
        // the first picture is deleted, then another one is added
        ((LinearLayout) create.findViewById(R.id.Edit_layout)).getChildAt(1).findViewById(R.id.del_image).performClick();
        Thread.sleep(2);
        pickImage(create);
        // a photo taken with the cursor in the text under the last picture
        type(edit(create, 4), "二");
        Thread.sleep(2);
        create.findViewById(R.id.id_addPic).performClick();
        latestPopup().getContentView().findViewById(R.id.id_take_photo).performClick();
        Intent take = shadowOf(create).getNextStartedActivityForResult().intent;
        // The picture is written where the camera would have put it before the result arrives, so
        // the screen finds a file there.
        NoteStore.jpeg(new File(ResourceManager.getTempFilePath(create)));
        // The result intent is empty; the picture is found through the temp file path, not in the
        // intent.
        shadowOf(create).receiveResult(take, Activity.RESULT_OK, new Intent());
        String shown = edit(create, 2).getTag() + ";" + edit(create, 4).getTag() + ";" + edit(create, 6).getTag() + ";";
        create.findViewById(R.id.tv_titlebar_right).performClick();
        assertEquals(shown, onlyStoredNote().getResourceStr());
    }

    @Test
    public void fontSizeColourAndBackgroundAreShownAndSaved() throws Exception {
        CreateNoteActivity create = open(0);
        EditText edit = edit(create, 0);
        type(edit, "换个样子");

        create.findViewById(R.id.id_edfont).performClick();
        View font = latestPopup().getContentView();
        SeekBar size = (SeekBar) font.findViewById(R.id.id_seekbar_font);
        // setProgress alone does not end a touch, so the listener's stop event is sent by hand;
        // progress 10 gives the 25 text size checked below.
        size.setProgress(10);
        shadowOf(size).getOnSeekBarChangeListener().onStopTrackingTouch(size);
        // The colour grid fills after the popup opens, so the test waits for its five cells before
        // clicking the second.
        StandIn.waitFor(() -> ((GridView) font.findViewById(R.id.id_font_color)).getChildCount() == 5);
        ((GridView) font.findViewById(R.id.id_font_color)).getChildAt(1).performClick();
        assertEquals(25f, edit.getTextSize(), 0.01f);
        // The second colour cell is 0xFF1E90FF, which the note stores by the name "blue".
        assertEquals(0xFF1E90FF, edit.getCurrentTextColor());
        latestPopup().dismiss();

        final View bgButton = create.findViewById(R.id.id_edBackground);
        // The click is repeated until the button carries a tag, after which its popup opens with
        // the background list.
        StandIn.waitFor(() -> {
            bgButton.performClick();
            return bgButton.getTag() != null;
        });
        RecyclerView backgrounds = (RecyclerView) latestPopup().getContentView().findViewById(R.id.id_recyclerView);
        // The list has two items; the second is stored as a5.png.
        StandIn.waitFor(() -> backgrounds.getChildCount() == 2);
        backgrounds.getChildAt(1).findViewById(R.id.id_bg_items).performClick();
        create.findViewById(R.id.tv_titlebar_right).performClick();

        NoteForClient note = onlyStoredNote();
        assertEquals(25, note.getFontSize());
        assertEquals("blue", note.getFontColorName());
        assertEquals("a5.png", note.getBackgroundName());
    }

    @Test
    public void locationAndWeatherComeWithTheNote() throws Exception {
        LocationManager lm = (LocationManager) NoteStore.app().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.98);
        here.setLongitude(116.31);
        // Location and geocoder answer are set before the screen opens, so its first request gets
        // them.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        Address address = new Address(Locale.CHINA);
        address.setLocality("北京市");
        address.setAddressLine(0, "北京市海淀区中关村大街1号");
        // The Geocoder from LocationClient.getGeocoder answers with this single address.
        shadowOf(LocationClient.getGeocoder(NoteStore.app())).setFromLocation(Collections.singletonList(address));
        TPWeatherNow sunny = new TPWeatherNow();
        sunny.text = "晴";
        // The weather is put under 北京 while the locality is 北京市.
        TPWeatherManager.putWeather("北京", sunny);

        CreateNoteActivity create = open(0);
        // Runs what is queued on the main looper, so the location and weather results reach the
        // screen before the note is saved.
        shadowOf(create.getMainLooper()).idle();
        type(edit(create, 0), "出门");
        create.findViewById(R.id.tv_titlebar_right).performClick();

        NoteForClient note = onlyStoredNote();
        assertEquals("北京市海淀区中关村大街1号", note.getLocation());
        assertEquals("晴", note.getWeather());
    }

    @Test
    public void draftIsKeptOnBackAndRestored() {
        CreateNoteActivity create = open(0);
        type(edit(create, 0), "没写完的");
        // Both halves of the back press are sent; the screen then shows the drafts dialog instead
        // of finishing.
        create.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        create.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Dialog drafts = ShadowDialog.getLatestDialog();
        assertTrue(drafts.isShowing());
        assertFalse(create.isFinishing());
        // Saving the draft closes the screen without adding a note to the list.
        drafts.findViewById(R.id.id_drafts_save).performClick();
        assertTrue(create.isFinishing());
        assertTrue(new NotesManager(NoteStore.app()).getNotes().isEmpty());

        CreateNoteActivity again = open(0);
        // A new note opened later starts with the kept draft text.
        assertEquals("没写完的", (edit(again, 0)).getText().toString());
        again.findViewById(R.id.tv_titlebar_left).performClick();
        // Giving up closes the screen and drops the draft, so a third open starts empty.
        ShadowDialog.getLatestDialog().findViewById(R.id.id_drafts_giveup).performClick();
        assertTrue(again.isFinishing());
        assertEquals("", (edit(open(0), 0)).getText().toString());
    }

    @Test
    public void emptyNoteIsRefused() {
        CreateNoteActivity create = open(0);
        // With only the empty first box, saving shows the toast and leaves both the screen and the
        // store as they were.
        create.findViewById(R.id.tv_titlebar_right).performClick();
        assertEquals("内容不能为空哦！", ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());
        assertTrue(new NotesManager(NoteStore.app()).getNotes().isEmpty());
    }
}
