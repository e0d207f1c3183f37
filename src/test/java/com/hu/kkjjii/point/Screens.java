/*
 * Helpers the tests share for driving Robolectric. run and nextStarted step the main looper in 50
 * ms slices of fake time, sleeping briefly in real time between slices so worker threads can post
 * their results. open builds the activity an intent names and records its controller in OPENED
 * until destroyAll tears it down. dialog, click, find and texts read or act on the visible view
 * tree, and follow chains nextStarted and open to reach a given screen.
 */
package com.hu.kkjjii.point;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Test helper: drives the main looper as time passes and follows the screens the app opens. */
public final class Screens {
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    private Screens() {
    }

    /** Destroys the activities open() made, so none stays registered on EventBus for later tests. */
    public static void destroyAll() {
        for (ActivityController<?> controller : OPENED) {
            try {
                // Pause and stop come before destroy, as in the normal lifecycle order. A
                // controller its test already destroyed throws, and that exception is ignored.
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already destroyed by its test
            }
        }
        OPENED.clear();
    }

    /** Lets the main looper and the fake clock run for ms, while worker threads run for real. */
    public static void run(long ms) {
        // Each 50 ms slice of fake time comes with 10 ms of real sleep, so run(100) advances the
        // clock 100 ms and sleeps about 20 ms. Any ms from 1 to 50 still runs one full slice, and
        // 0 runs none.
        for (long t = 0; t < ms; t += 50) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            sleep(10);
        }
    }

    /** Waits up to ms (fake time) for the app to start an activity, and returns its intent or null. */
    public static Intent nextStarted(long ms) {
        // The queue is checked before idling, so ms of 0 checks once and never advances time,
        // while 15000 allows up to 301 checks.
        for (long t = 0; t <= ms; t += 50) {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            sleep(10);
        }
        return null;
    }

    /** Creates, starts and resumes the activity that intent names, as Android would. */
    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) {
        try {
            // The intent must be explicit, because the class is loaded from its component's class
            // name.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            // The controller is recorded before setup, so destroyAll still reaches it if setup
            // throws.
            OPENED.add(controller);
            return controller.setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Follows started activities until one of the given type opens (within ms), and opens it. */
    public static <T extends Activity> T follow(Class<T> type, long ms) {
        // Intents of other types are still opened, so the screens in between go through their
        // lifecycle. The search fails once no activity starts within ms.
        for (Intent intent = nextStarted(ms); intent != null; intent = nextStarted(ms)) {
            Activity activity = open(intent);
            if (type.isInstance(activity)) {
                return type.cast(activity);
            }
        }
        throw new AssertionError("not started: " + type.getSimpleName());
    }

    /** The latest dialog if it is showing, else null. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog remains the latest one, so the isShowing check keeps it from being
        // returned.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Clicks the first visible view in root whose text is text. */
    public static void click(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no view with text " + text);
        }
        view.performClick();
        // Runs whatever the click posted to the main looper before returning.
        ShadowLooper.idleMainLooper();
    }

    public static View find(View root, String text) {
        // Searches depth first, parent before children, so the first match in layout order wins.
        // isShown also covers ancestors, so nothing inside a hidden parent matches.
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The visible texts under root, one per line. */
    public static String texts(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A hidden subtree is skipped whole, and empty texts are left out. An empty result
        // therefore means no visible text at all.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of dropping it.
            Thread.currentThread().interrupt();
        }
    }
}
