/*
 * Launches the app screen by screen for a manual look. main runs the single JUnit test through
 * JUnitCore, so Robolectric still sets up its sandbox and the app's application class. The test
 * starts FeifeiServer and builds the launcher activity. It then follows each intent a screen
 * starts to the next screen, up to MAX_SCREENS, printing every visible text and the latest toast.
 * resolve turns an intent into an activity class, waitForNext drives the main looper until a
 * screen starts another, and print walks the view tree. The server is stopped in finally, even
 * when a screen throws.
 */
package com.sellarel.feifeinote;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sellarel.feifeinote.activity.base.BaseApplication;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.FeifeiServer;

/**
 * Starts the app as its host does: the stand-in server on the port the app's setting (res/values/config.xml) names,
 * then the manifest's launcher activity in Robolectric, then each screen that a screen starts, printing what each
 * shows. Run with
 * {@code mvn -B -q test-compile exec:java -Dexec.mainClass=com.sellarel.feifeinote.Start -Dexec.classpathScope=test}
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class) // the app's own, not the tests' (robolectric.properties)
public class Start {
    /**
     * Caps the chain so screens that start each other cannot loop forever: with 10, at most ten
     * activities are built and printed.
     */
    private static final int MAX_SCREENS = 10;
    /**
     * How long one screen may take to start the next; after that waitForNext gives null and the
     * loop ends.
     */
    private static final long WAIT_MS = 3000;

    public static void main(String[] args) {
        // Robolectric reads this property while it sets up, so it must be set before JUnitCore
        // runs the class.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Exit code 1 when any failure trace was printed, so the calling command sees the outcome;
        // System.exit also ends the JVM if other threads are still alive.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // Started before any activity is built so the first screen's requests find it listening;
        // the finally below stops it on every path.
        FeifeiServer server = FeifeiServer.start();
        try {
            // a phone's shared storage is there; Robolectric's starts out removed
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            Context app = RuntimeEnvironment.getApplication();
            // The intent a home screen would send, limited to this package so only the app's own
            // launcher activity can match.
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(app.getPackageName());
            // Each pass builds the screen named by the intent the previous screen started; a null
            // intent from waitForNext ends the chain early.
            for (int i = 0; i < MAX_SCREENS && intent != null; i++) {
                Class<? extends Activity> cls = resolve(app, intent);
                // setup() runs create, start and resume and makes the window visible, so the work
                // the screen posts while starting is queued before waitForNext runs the looper.
                Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
                // Waiting comes before printing, so the printed views include text filled in by
                // the work that ran meanwhile.
                intent = waitForNext(activity);
                System.out.println("== " + cls.getName());
                print(activity.getWindow().getDecorView());
                // Only the latest toast is shown; reset clears it so the next screen does not
                // print the same toast again.
                if (ShadowToast.getLatestToast() != null) {
                    System.out.println("   (toast) " + ShadowToast.getTextOfLatestToast());
                    ShadowToast.reset();
                }
            }
        } finally {
            server.stop();
        }
    }

    /** The activity an intent names, or the one the package manager resolves it to. */
    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> resolve(Context app, Intent intent) throws ClassNotFoundException {
        String name;
        // An explicit intent already names its class; only implicit ones, such as the launcher
        // intent, go through the package manager.
        if (intent.getComponent() != null) {
            name = intent.getComponent().getClassName();
        } else {
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
            if (found.isEmpty()) {
                throw new IllegalStateException("no activity for " + intent);
            }
            // When several activities match, the first one returned is used.
            ActivityInfo info = found.get(0).activityInfo;
            // A relative manifest name gets the package prepended, e.g. package "com.example" and
            // name ".Home" give "com.example.Home".
            name = info.name.startsWith(".") ? info.packageName + info.name : info.name;
            // Writing the resolved class back makes the intent explicit, so the activity built
            // from it sees its own component as it would on a device.
            intent.setClassName(app, name);
        }
        return (Class<? extends Activity>) Class.forName(name);
    }

    /** Runs the main looper (the splash's delay, the screen's background work) until the screen starts another. */
    private static Intent waitForNext(Activity activity) throws InterruptedException {
        // One deadline per screen: with WAIT_MS 3000 and a 20 ms sleep, there are at most about
        // 150 idle-and-check rounds.
        long end = System.currentTimeMillis() + WAIT_MS;
        while (System.currentTimeMillis() < end) {
            // idle runs everything due on the main looper now; the sleep between rounds lets real
            // time pass, so delayed messages and results from other threads can arrive.
            shadowOf(Looper.getMainLooper()).idle();
            // The shadow hands out each started intent once, so the same screen is not followed
            // twice.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        return null;
    }

    private static void print(View view) {
        // isShown is false when this view or any ancestor is not visible, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text falls back to the hint, so an empty input field prints its prompt; a view
            // with neither prints nothing.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println("   " + shown);
            }
        }
        // Children are visited in child order, depth first, so the output follows the layout from
        // top to bottom of the tree.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
