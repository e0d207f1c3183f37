/*
 * One Robolectric test of a first launch: the start page shows the privacy dialog, tapping "同意"
 * leads to LauncherActivity and then MainActivity, and ads end up disabled. The setup points the
 * config request at a local port and enables ads with an empty banner code id. The test then
 * requires that the home page shows its five entries and that AdConfig.adDisabled has turned true.
 */
package com.hu.kkjjii.point;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.hu.kkjjii.point.activity.LauncherActivity;
import com.hu.kkjjii.point.activity.MainActivity;
import com.hu.kkjjii.point.activity.StartActivity;
import com.hu.kkjjii.point.c.AdConfig;
import com.hu.kkjjii.point.view.PrivacyDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    @Before
    public void noConfigServer() {
        // Port 1 on loopback, where the config request is expected to fail.
        System.setProperty("config.server.url", "http://127.0.0.1:1/");
        AdConfig.setVersion("1");
        AdConfig.setBannerCodeId("");
        // Starts with ads on, so the assert at the end shows that startup turned them off.
        AdConfig.adDisabled = false;
    }

    @Test
    public void firstRunAcceptsPrivacyThenReachesHomeWithAdsOff() {
        Robolectric.buildActivity(StartActivity.class).setup();
        Dialog dialog = Screens.dialog();
        assertTrue(dialog instanceof PrivacyDialog);
        Screens.click(dialog.getWindow().getDecorView(), "同意");

        assertNotNull(Screens.follow(LauncherActivity.class, 1000));
        // Waits up to the given bound for MainActivity to follow the launcher.
        MainActivity main = Screens.follow(MainActivity.class, 15000);
        assertTrue(AdConfig.adDisabled);
        String texts = Screens.texts(main.getWindow().getDecorView());
        assertEquals("互传\n发送文件\n接收文件\n大文件清理\n手机截图\n", texts);
    }
}
