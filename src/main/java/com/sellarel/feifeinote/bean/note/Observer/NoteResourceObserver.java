/*
 * Callback contract: implementers receive a content string each time a subject calls update.
 */
package com.sellarel.feifeinote.bean.note.Observer;

public interface NoteResourceObserver {
    void update(String content);
}
