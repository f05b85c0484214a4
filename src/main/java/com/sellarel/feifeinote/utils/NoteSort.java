/*
 * Sorts note lists in place by creation time, oldest first or newest first.
 */
package com.sellarel.feifeinote.utils;

import com.sellarel.feifeinote.bean.note.NoteForList;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NoteSort {

    public static void SortASC(final List<NoteForList> quietNotes) {
        Collections.sort(quietNotes, new Comparator<NoteForList>() {
            @Override
            public int compare(NoteForList l, NoteForList r) {
                // The direct comparison returns only -1, 0 or 1. Collections.sort is stable, so
                // notes with equal times keep their current order.
                return l.getCreatedAt() > r.getCreatedAt() ? 1 : (l.getCreatedAt() == r.getCreatedAt() ? 0 : -1);
            }
        });
    }

    public static void SortDESC(final List<NoteForList> quietNotes) {
        Collections.sort(quietNotes, new Comparator<NoteForList>() {
            @Override
            public int compare(NoteForList l, NoteForList r) {
                // The operands of the first test are swapped, which reverses the order to newest
                // first.
                return l.getCreatedAt() < r.getCreatedAt() ? 1 : (l.getCreatedAt() == r.getCreatedAt() ? 0 : -1);
            }
        });
    }
}
