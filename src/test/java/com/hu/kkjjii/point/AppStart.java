/*
 * Drives a full cold start under Robolectric. It builds the launcher activity from a MAIN/LAUNCHER
 * intent and accepts the privacy dialog if one shows. It then keeps taking the next started intent
 * from Screens, opens it, waits for content and prints it. The loop stops at MainActivity, or when
 * no activity starts within 15000 ms of fake time.
 */
package com.hu.kkjjii.point;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.hu.kkjjii.point.activity.MainActivity;
import com.hu.kkjjii.point.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android's launcher does (README: mvn -q test -Dtest=AppStart), accepts the
 * privacy terms on first run, follows the screens it opens and prints each with its texts. With the
 * config-server stand-in running (README) the splash ad shows before home; without it ads are off.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        // The action and category match what the launcher sends, so StartActivity sees the same
        // intent it would get on a device.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.hu.kkjjii.point", StartActivity.class.getName());
        Activity screen = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
        print(screen);
        Dialog privacy = Screens.dialog();
        // Once the terms have been accepted no dialog shows, so Screens.dialog() returns null and
        // the click is skipped.
        if (privacy != null) {
            System.out.println("== dialog\n" + Screens.texts(privacy.getWindow().getDecorView()));
            Screens.click(privacy.getWindow().getDecorView(), "同意");
        }
        for (Intent next = Screens.nextStarted(15000); next != null; next = Screens.nextStarted(15000)) {
            screen = Screens.open(next);
            // The splash waits for the config server's real answers before its ad shows.
            for (int i = 0; i < 300 && Screens.texts(screen.getWindow().getDecorView()).isEmpty()
                    && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null; i++) Screens.run(100);
            // An extra half second lets late content settle before the screen is printed.
            Screens.run(500);
            print(screen);
            if (screen instanceof MainActivity) {
                break;
            }
        }
    }

    private static void print(Activity screen) {
        System.out.println("== screen: " + screen.getClass().getSimpleName());
        System.out.print(Screens.texts(screen.getWindow().getDecorView()));
    }
}
