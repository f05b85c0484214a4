/*
 * Declares no callbacks; it only gives the note list screen a view type.
 */
package com.sellarel.feifeinote.view;

public interface NoteListView {
}
