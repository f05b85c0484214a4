/*
 * Base for note attachments. Subclasses set name and path, then call initRes to build the res
 * value from them, and implement save to write the resource into a directory. Two resources are
 * equal when their names match, and hashCode uses the same name.
 */
package com.sellarel.feifeinote.bean.note.resource;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

public abstract class NoteResource<T> implements Serializable {
    protected String id;
    protected String name;//唯一标记.如img-144455544.jpg作为图片的name
    protected String path;//被选择的图片的路径
    /**
     * Value derived from path by initRes. Its type is the generic parameter, for example a URI
     * string for images.
     */
    protected T res;

    public String getResName() {
        return name;
    }

    public T getRes() {
        return res;
    }

    protected abstract void initRes();

    /**
     * 将资源文件写到硬盘
     * @param file 保存的目录
     */
    public abstract void save(File file) throws IOException;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;

        // Only the name is compared, not the class, so a NoteImage and a NoteResourceName with the
        // same name are equal.
        NoteResource<?> that = (NoteResource<?>) o;

        return !(name != null ? !name.equals(that.name) : that.name != null);

    }

    @Override
    public int hashCode() {
        return (name != null ? name.hashCode() : 0);
    }
}
