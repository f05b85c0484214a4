/*
 * Checks the text helpers for notes. They split content around [img,n] markers, turn a
 * ";"-separated resource string into names or files, and sort notes newest first.
 */
package com.sellarel.feifeinote.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.sellarel.feifeinote.bean.note.NoteForList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NoteContentTest {

    @Test
    public void contentIsSplitAroundImageMarkers() {
        String content = "早上好[img,0]中午[img,1]晚上";
        // Markers stay as items of their own between the text pieces; the string form drops them.
        assertEquals(Arrays.asList("早上好", "[img,0]", "中午", "[img,1]", "晚上"), DecodeNoteResource.decodeContent(content));
        assertEquals("早上好中午晚上", DecodeNoteResource.decodeContentToString(content));
        assertEquals(Arrays.asList("[img,0]"), DecodeNoteResource.decodeContent("[img,0]").subList(1, 2));
        // A leading marker yields an empty first piece, and a stray "]" with no marker stays in
        // the text.
        assertEquals(Arrays.asList("", "[img,0]", "好了]"), DecodeNoteResource.decodeContent("[img,0]好了]"));
    }

    @Test
    public void resourceStringGivesFilesInsideTheFolderOnly() {
        File dir = new File("notes");
        // "../x.jpg" would point outside the folder, so it is left out.
        List<File> files = ParseRes.parseResStr("img-1.jpg;img-2.jpg;../x.jpg", dir);
        assertEquals(Arrays.asList(new File(dir, "img-1.jpg"), new File(dir, "img-2.jpg")), files);
        assertEquals(Arrays.asList("img-1.jpg", "img-2.jpg"), ParseRes.parseResStrToList("img-1.jpg;img-2.jpg"));
        // An empty string gives an empty array, not one empty name.
        assertArrayEquals(new String[0], ParseRes.parseResStrToString(""));
    }

    @Test
    public void notesSortNewestFirst() {
        List<NoteForList> notes = new ArrayList<>();
        for (long time : new long[]{2, 3, 1}) {
            notes.add(new NoteForList((int) time, "n" + time, 0, 0, 0, time, time, NoteForList.TYPE.NOTE));
        }
        // Times 2, 3, 1 sort to 3, 2, 1, so n3 comes first and n1 last.
        NoteSort.SortDESC(notes);
        assertEquals("n3", notes.get(0).getContentPreview());
        assertEquals("n1", notes.get(2).getContentPreview());
    }
}
