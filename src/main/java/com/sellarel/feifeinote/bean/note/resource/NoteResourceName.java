/*
 * Name-only resource: it holds just a name, with no path or res value, and initRes and save do
 * nothing. It can therefore stand for a resource wherever matching by name in equals is all that
 * counts.
 */
package com.sellarel.feifeinote.bean.note.resource;

import java.io.File;
import java.io.IOException;

public class NoteResourceName extends NoteResource {
    public NoteResourceName(String name) {
        this.name = name;
    }

    @Override
    protected void initRes() {

    }

    @Override
    public void save(File file) throws IOException {
    }

}
