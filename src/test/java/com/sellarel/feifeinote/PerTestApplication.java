package com.sellarel.feifeinote;

import com.sellarel.feifeinote.activity.base.BaseApplication;
import com.sellarel.feifeinote.dao.DBHelper;
import com.sellarel.feifeinote.dao.UserManager;

import org.robolectric.util.ReflectionHelpers;

/**
 * The app's own application for tests (robolectric.properties). Robolectric makes a new application, with new
 * files, for each test, but keeps static fields within the JVM: the database singletons would still hold the
 * database of the first test. They are let go here, so each test starts on a fresh local store.
 */
public class PerTestApplication extends BaseApplication {
    @Override
    public void onCreate() {
        ReflectionHelpers.setStaticField(DBHelper.class, "mInstance", null);
        ReflectionHelpers.setStaticField(UserManager.class, "mInstance", null);
        super.onCreate();
    }
}
