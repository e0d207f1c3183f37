/*
 * Robolectric tests that drive the app's ad flow against a local config server. serve starts
 * ConfigServer and points the config.server.url system property at it. launch writes a one-key
 * JSON file, opens the launcher, follows the screens to home, and returns the resulting AdConfig
 * fields as one string. AdConfig and AdBaseActivity hold static fields shared by every test in the
 * JVM, so they are reset before each test, and the server is stopped and the screens destroyed
 * after it.
 */
package com.hu.kkjjii.point;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hu.kkjjii.point.activity.LargeFileCleanupActivity;
import com.hu.kkjjii.point.activity.LauncherActivity;
import com.hu.kkjjii.point.activity.MainActivity;
import com.hu.kkjjii.point.c.AdBaseActivity;
import com.hu.kkjjii.point.c.AdConfig;
import com.hu.kkjjii.point.c.AdManager;
import com.sun.net.httpserver.HttpServer;

import configserver.ConfigServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private HttpServer server;

    /**
     * Every AdConfig value a test may change is put back here; otherwise one test's level or
     * limits would carry into the next.
     */
    @Before
    public void reset() {
        AdConfig.setVersion("1");
        AdConfig.setBannerCodeId("");
        AdConfig.adDisabled = false;
        AdConfig.adLevel = 0;
        AdConfig.fullScreenLimit = 8;
        AdConfig.interstitialLimit = 6;
        AdBaseActivity.currentActivityName = null;
    }

    @After
    public void stop() {
        if (server != null) {
            server.stop(0);
        }
        Screens.destroyAll();
    }

    private void serve(File keys) throws Exception {
        // Stops any server from an earlier call in the same test first, and builds the URL from
        // the port the new server actually got.
        stop();
        server = ConfigServer.start(0, keys);
        System.setProperty("config.server.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    /** Serves one key, runs the splash to home and returns "disabled level fullScreenLimit interstitialLimit". */
    private String launch(String key, String entry) throws Exception {
        // Only the key "v9" is also set as the app version. The version-key cases therefore match
        // it, and the package-name cases run with version "1".
        AdConfig.setVersion(key.equals("v9") ? key : "1");
        AdConfig.setBannerCodeId("b");
        File keys = tmp.newFile();
        // For example, key "v9" with entry E writes the file {"v9":E}: one top-level key mapped to
        // the entry.
        Files.write(keys.toPath(), ("{\"" + key + "\":" + entry + "}").getBytes("UTF-8"));
        serve(keys);
        Screens.open(new Intent(RuntimeEnvironment.getApplication(), LauncherActivity.class));
        Screens.follow(MainActivity.class, 15000);
        // For example, "false 1 3 3" means ads are not disabled, the level is 1, the full-screen
        // limit is 3 and the interstitial limit is 3.
        return AdConfig.adDisabled + " " + AdConfig.adLevel + " " + AdConfig.fullScreenLimit + " " + AdConfig.interstitialLimit;
    }

    @Test
    public void splashWithConfigServerTurnsAdsOnThenUsesTheVersionKey() throws Exception {
        serve(new File("stubs/configserver/keys.json"));
        Activity launcher = Screens.open(new Intent(RuntimeEnvironment.getApplication(), LauncherActivity.class));
        // Repeats Screens.run(100) up to 300 times until the splash container shows some text.
        for (int i = 0; i < 300 && Screens.texts(launcher.findViewById(R.id.splash_container)).isEmpty(); i++) Screens.run(100);
        assertEquals("AD\n", Screens.texts(launcher.findViewById(R.id.splash_container)));
        // The splash is still showing, so no next activity has been started yet.
        assertNull(Screens.nextStarted(0));
        Screens.follow(MainActivity.class, 4000);
        // These are the values after the first launch. The launch that follows checks that both
        // limits become 3.
        assertEquals("banner-887001 v2 false 1 4 3", AdConfig.getBannerCodeId() + " " + AdConfig.getVersion() + " "
                + AdConfig.adDisabled + " " + AdConfig.adLevel + " " + AdConfig.fullScreenLimit + " " + AdConfig.interstitialLimit);
        Screens.open(new Intent(RuntimeEnvironment.getApplication(), LauncherActivity.class));
        Screens.follow(MainActivity.class, 15000);
        assertEquals(3, AdConfig.fullScreenLimit);
        assertEquals(3, AdConfig.interstitialLimit);
    }

    @Test
    public void configRulesOfTheAppKeyAndTheVersionKey() throws Exception {
        String app = "com.hu.kkjjii.point";
        // Each call serves one config and states the four values it must produce. The first two
        // use the package name as key and the rest use "v9".
        assertEquals("false 0 10 8", launch(app, "{\"obj\":{\"appName\":\"v9\",\"huawei\":\"b\",\"status\":\"0\"},\"vacation\":2}"));
        assertEquals("true 1 4 5", launch(app, "{\"obj\":{\"appName\":\"v9\",\"huawei\":\"b\",\"official\":\"1.1\",\"meizu\":\"x\",\"baidu\":\"5\"},\"vacation\":1}"));
        assertEquals("true 0 10 8", launch("v9", "{\"obj\":{\"status\":\"0\",\"official\":\"1.1\"},\"vacation\":2}"));
        assertEquals("false 1 3 3", launch("v9", "{\"obj\":{\"baidu\":\"x\"},\"vacation\":1}"));
        assertEquals("false 1 3 3", launch("v9", "{\"obj\":{\"meizu\":\"6\",\"wandoujia\":\"1\"},\"vacation\":2}"));
        assertEquals("false 2 1 1", launch("v9", "{\"obj\":{\"meizu\":\"6\",\"baidu\":\"7\",\"wandoujia\":\"2\"},\"vacation\":0}"));
        assertEquals("false 0 6 8", launch("v9", "{\"obj\":{\"meizu\":\"6\"},\"vacation\":0}"));
    }

    /**
     * Returns the counter after the click, plus "+" when the click started another activity; for
     * example "2+" means the counter reached 2 and the next page opened.
     */
    private static String clickLargeFile(MainActivity main) {
        main.findViewById(R.id.largeFileButton).performClick();
        Screens.run(300);
        Intent intent = Screens.nextStarted(0);
        return AdConfig.fullScreenCounter + (intent == null ? "" : "+");
    }

    @Test
    public void fullScreenAdOnceThenLimitSkipsAndTheDialogAsksAtLevelZero() {
        AdConfig.setBannerCodeId("b");
        AdConfig.setFullScreenCodeId("f");
        AdConfig.adLevel = 1;
        AdConfig.fullScreenLimit = 2;
        AdConfig.fullScreenCounter = 0;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // With limit 2, the counter goes 1, 2 and back to 0, and every click still opens the
        // large-file page.
        assertEquals("1+ 2+ 0+ 1+", clickLargeFile(main) + " " + clickLargeFile(main) + " " + clickLargeFile(main) + " " + clickLargeFile(main));
        // At level 0 a click first shows a dialog. Cancelling leaves the counter at 0 and opens
        // nothing, while the other button gives "1+" and opens the page.
        AdConfig.adLevel = 0;
        AdConfig.fullScreenCounter = 0;
        main.findViewById(R.id.largeFileButton).performClick();
        Screens.click(Screens.dialog().getWindow().getDecorView(), "取消");
        assertEquals("0", clickLargeFileAfter(main, null));
        main.findViewById(R.id.largeFileButton).performClick();
        assertEquals("1+", clickLargeFileAfter(main, "观看广告"));
        controller.destroy();
    }

    private static String clickLargeFileAfter(MainActivity main, String button) {
        if (button != null) {
            Screens.click(Screens.dialog().getWindow().getDecorView(), button);
        }
        Screens.run(300);
        return AdConfig.fullScreenCounter + (Screens.nextStarted(0) == null ? "" : "+");
    }

    /**
     * Home as on a new start: a new ad manager (nothing preloaded), the interstitial asked at create. Each
     * placeholder ad laid over the page is added to ads (the page's own layout is left out).
     */
    private static ActivityController<MainActivity> home(String interstitialId, String fullScreenId, List<View> ads) throws Exception {
        // Clearing the private static instance by reflection forces a new AdManager, as on a fresh
        // start.
        Field instance = AdManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AdConfig.setInterstitialCodeId(interstitialId);
        AdConfig.setFullScreenCodeId(fullScreenId);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        ((ViewGroup) controller.get().findViewById(android.R.id.content)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                if (child instanceof TextView && "AD".contentEquals(((TextView) child).getText())) ads.add(child);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        controller.setup();
        Screens.run(300);
        return controller;
    }

    @Test
    public void interstitialAndFullScreenUseTheirOwnCodeIdsAndAFailedInterstitialEndsTheDialog() throws Exception {
        AdConfig.setBannerCodeId("b");
        AdConfig.adLevel = 1;
        AdConfig.interstitialCounter = 0;
        List<View> first = new ArrayList<>(), second = new ArrayList<>();
        // With only an interstitial id, home shows exactly one ad over the page at create.
        home("i", "", first).destroy();
        assertEquals(1, first.size());
        AdConfig.interstitialCounter = 0;
        AdConfig.fullScreenCounter = 0;
        // With only a full-screen id, nothing shows at create and adDialogShowing stays false. The
        // ad appears on the large-file click, and the page still opens after it.
        ActivityController<MainActivity> controller = home("", "f", second);
        MainActivity main = controller.get();
        // adDialogShowing is private in AdBaseActivity, so it is read by reflection.
        Field showing = AdBaseActivity.class.getDeclaredField("adDialogShowing");
        showing.setAccessible(true);
        assertEquals("[] false", second + " " + showing.get(main));
        main.findViewById(R.id.largeFileButton).performClick();
        Screens.run(300);
        assertEquals(1, second.size());
        assertEquals(".activity.LargeFileCleanupActivity", Screens.nextStarted(0).getComponent().getShortClassName());
        controller.destroy();
    }

    @Test
    public void closeEventReachesOnlyThePageThatAskedAndDislikeRemovesTheBanner() {
        AdConfig.setBannerCodeId("b");
        AdConfig.adLevel = 1;
        AdConfig.fullScreenCounter = 1;
        ActivityController<LargeFileCleanupActivity> other = Robolectric.buildActivity(LargeFileCleanupActivity.class).setup();
        Screens.run(300);
        ViewGroup banner = other.get().findViewById(R.id.contentFrame);
        // The banner's text starts with "AD" followed by "×". Clicking "×" and then the dialog's
        // option must leave contentFrame with no children.
        assertTrue(Screens.texts(banner).startsWith("AD\n×"));
        Screens.click(banner, "×");
        Screens.click(Screens.dialog().getWindow().getDecorView(), "不感兴趣");
        assertEquals(0, banner.getChildCount());

        // Next, home opens the screenshot page. currentActivityName must end up null, and the
        // earlier page must neither show a dialog with that confirm text nor be finishing.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        home.get().findViewById(R.id.screenshotButton).performClick();
        Screens.run(300);
        assertEquals(".activity.ScreenshotCleanupActivity", Screens.nextStarted(0).getComponent().getShortClassName());
        assertNull(AdBaseActivity.currentActivityName);
        Activity page = other.get();
        // Screens.dialog() can be null, so the text is checked only when a dialog exists.
        assertFalse(Screens.dialog() != null && Screens.texts(Screens.dialog().getWindow().getDecorView()).contains("确定删除"));
        assertFalse(page.isFinishing());
        home.destroy();
        other.destroy();
    }
}
