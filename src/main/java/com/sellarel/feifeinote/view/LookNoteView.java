/*
 * Callback telling the note viewing screen that its note was deleted.
 */
package com.sellarel.feifeinote.view;

public interface LookNoteView {
    void deleteNoteSuccess();
}
