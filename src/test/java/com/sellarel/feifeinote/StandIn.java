package com.sellarel.feifeinote;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sellarel.feifeinote.bean.people.User;
import com.sellarel.feifeinote.dao.UserManager;
import com.sellarel.feifeinote.service.UserLogin;

import java.util.concurrent.Callable;

import server.FeifeiServer;

/**
 * Test helper: the stand-in server (stubs/server) in this JVM, at the address the app's setting names,
 * and waiting for the app's background work while the main looper runs.
 */
public final class StandIn {

    /**
     * System properties are JVM-wide, so every sandbox's copy of this class sees the same entry.
     */
    private static final String RUNNING = "feifeinote.standin.server";
    private static FeifeiServer server;

    /** The stand-in, emptied. */
    public static FeifeiServer server() throws Exception {
        // Each Robolectric sandbox (e.g. another graphics mode) has its own copy of this class; the one running
        // server is kept JVM-wide so a sandbox can stop another sandbox's server and take over the port.
        Object running = System.getProperties().get(RUNNING);
        // A different object means another sandbox started it; that one is stopped so this one can
        // take the port.
        if (server == null || running != server) {
            if (running != null) {
                // Called by reflection, because the object's class comes from another sandbox's
                // class loader and cannot be cast here.
                running.getClass().getMethod("stop").invoke(running);
            }
            server = FeifeiServer.start();
            System.getProperties().put(RUNNING, server);
        }
        // Reset on every call, so each test starts with empty server data.
        server.reset();
        return server;
    }

    /** Stops the stand-in, so the app finds no server; the next server() starts it again. */
    public static void stop() {
        // The property still names the stopped server, so the next server() calls stop on it once
        // more.
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Registers an account through the app's own service and keeps it as the logged-in user, as RegisterPresenter does. */
    public static User loggedIn(String email) throws Exception {
        User user = (User) new UserLogin().register(email, "secret1", "小飞", "保密");
        UserManager.getInstance().saveUser(user);
        return user;
    }

    /** Runs the main looper until done answers true (10 s at most). */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        // 10000 ms deadline.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // idle runs posted main-thread work such as onPostExecute; the sleep lets background
            // threads move on.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
