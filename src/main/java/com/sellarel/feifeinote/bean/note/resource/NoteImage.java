package com.sellarel.feifeinote.bean.note.resource;

import com.sellarel.feifeinote.utils.ImageUtils;

import java.io.File;
import java.io.IOException;

public class NoteImage extends NoteResource<String> {

    public NoteImage(String path) {
        // Name is built from the current time in milliseconds, as img-<millis>.jpg; NoteResource
        // equality rests on this name.
        name = "img-" + System.currentTimeMillis() + ".jpg";
        this.path = path;
        initRes();
    }

    public NoteImage(String name, String path) {
        this.name = name;
        this.path = path;
        initRes();
    }

    @Override
    protected void initRes() {
        res = "file://" + path;
    }


    @Override
    public String getRes() {
        return res;
    }

    public String getResUri() {
        return res;
    }

    @Override
    public void save(File file) throws IOException {
        // Writes the image found at path to a file called name inside the given directory, through
        // ImageUtils.saveBitmap.
        ImageUtils.saveBitmap(path, new File(file, name).getAbsolutePath());
    }
}
