package com.sellarel.feifeinote.activity.base;

import com.sellarel.feifeinote.dao.DBHelper;
import com.sellarel.feifeinote.dao.FlyingResourceManager;
import com.sellarel.feifeinote.dao.UserManager;

import java.lang.reflect.Field;

/**
 * The application Robolectric makes for each test (it takes "Test" + the manifest's application class): each test is a
 * fresh install. The app keeps its database helper, user store and flying files in static singletons, which would
 * otherwise carry the last test's store (in the last test's files) into this one, as all tests share one JVM.
 */
public class TestBaseApplication extends BaseApplication {

    @Override
    public void onCreate() {
        // The singletons are cleared before super.onCreate(), so that this test's start builds
        // them anew over its own files.
        forget(DBHelper.class, "mInstance");
        forget(UserManager.class, "mInstance");
        forget(FlyingResourceManager.class, "instance");
        super.onCreate();
    }

    private static void forget(Class<?> singleton, String field) {
        try {
            Field f = singleton.getDeclaredField(field);
            f.setAccessible(true);
            // The fields are static, so the target object passed is null.
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
