/*
 * Contract for a subject that keeps NoteResourceObserver listeners and pushes changes to them
 * through notifyObservers.
 */
package com.sellarel.feifeinote.bean.note.Observer;

public interface NoteObservable {
    void registerObserver(NoteResourceObserver observer);

    void removeObserver(NoteResourceObserver observer);

    void notifyObservers();
}
