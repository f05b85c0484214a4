/*
 * Static wrapper over one private SharedPreferences file; init must run before any other call,
 * since every method uses the stored instance.
 */
package com.sellarel.feifeinote.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 工具，取出的值与默认值同类型
 */
public class SP {
    private static final String FILE_NAME = "feifeinote";
    private static SharedPreferences sp;

    private SP() {
        /* cannot be instantiated */
        throw new UnsupportedOperationException("SP cannot be instantiated");
    }

    public static void init(Context context) {
        sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static Object get(String key, Object defaultValue) {
        // The default's runtime type picks the getter, so get("skin_name", "blue") reads a String.
        // A null default takes the String branch and gives null for a missing key. Any type other
        // than Integer, Boolean, Long or String fails the String cast.
        if (defaultValue instanceof Integer)
            return sp.getInt(key, (Integer) defaultValue);
        if (defaultValue instanceof Boolean)
            return sp.getBoolean(key, (Boolean) defaultValue);
        if (defaultValue instanceof Long)
            return sp.getLong(key, (Long) defaultValue);
        return sp.getString(key, (String) defaultValue);
    }

    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = sp.edit();
        // Uses the same dispatch on the value's type; a null value goes through putString(key,
        // null), which removes the key.
        if (value instanceof Integer)
            editor.putInt(key, (Integer) value);
        else if (value instanceof Boolean)
            editor.putBoolean(key, (Boolean) value);
        else if (value instanceof Long)
            editor.putLong(key, (Long) value);
        else
            editor.putString(key, (String) value);
        saveEdit(editor);
    }

    public static SharedPreferences.Editor getEdit() {
        return sp.edit();
    }

    public static void saveEdit(SharedPreferences.Editor editor) {
        // apply updates the in-memory values at once and writes to disk asynchronously.
        editor.apply();
    }
}
