/*
 * Callbacks for creating or editing a note and for flying it, with progress messages.
 */
package com.sellarel.feifeinote.view;

public interface CreateNoteView {
    void createNoteSuccess();

    void createNoteFail(String msg);

    void editNoteSuccess();

    void editNoteFail(String msg);

    void flyingSuccess();

    void flyingProgress(String msg);

    void flyingFail(String msg);
}
