/*
 * Builds NoteResource objects, either from a resource type plus a picked file path or from a
 * stored resource name plus its content. Images are the only kind, so both methods return a
 * NoteImage or null.
 */
package com.sellarel.feifeinote.bean.note.resource;

public class NoteResourceFactory {

    public enum RESOURCE_TYPE {
        IMAGE
    }

    /**
     * 为某个Note添加图片
     */
    public static NoteResource getResource(RESOURCE_TYPE resType, String content) {
        NoteResource noteResource = null;
        // For IMAGE, content is taken as the file path and a new time-based name is generated.
        switch (resType) {
            case IMAGE:
                noteResource = new NoteImage(content);
                break;
        }
        return noteResource;
    }

    /**
     * 根据资源名创建Note的Resource，名称不含"img"时返回null
     */
    public static NoteResource getResource(String resName, String resContent) {
        NoteResource noteResource = null;
        // A name is recognised as an image only by containing "img". A stored name like
        // img-<millis>.jpg yields a NoteImage that keeps that name. resName must not be null.
        if (resName.contains("img")) {
            noteResource = new NoteImage(resName, resContent);
        }

        return noteResource;
    }

}
