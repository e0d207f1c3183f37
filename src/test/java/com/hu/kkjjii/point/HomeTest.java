/*
 * Tests the start flow, the home buttons, the settings pages and swipe-back. Each test reads what
 * the app launched through started(), which takes the next queued intent without advancing time.
 * started() reduces that intent to a short class name, or to the action when there is no
 * component. adsOff runs both before and after every test. It resets the ad flag and the static
 * TransferState fields, so one test's transfer status cannot carry into the next.
 */
package com.hu.kkjjii.point;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.hu.kkjjii.point.activity.*;
import com.hu.kkjjii.point.c.AdConfig;
import com.hu.kkjjii.point.util.TransferState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    @After
    public void adsOff() {
        AdConfig.adDisabled = true;
        TransferState.status = 0;
        TransferState.mediaList.clear();
        TransferState.address = null;
    }

    private static String started() {
        Intent intent = Screens.nextStarted(0);
        // An explicit intent yields a short class name such as .activity.LauncherActivity. An
        // implicit one, like the permission settings page, yields its action, and no intent yields
        // null.
        return intent == null ? null : intent.getComponent() == null ? intent.getAction() : intent.getComponent().getShortClassName();
    }

    private static String texts(Activity activity) {
        return Screens.texts(activity.getWindow().getDecorView());
    }

    @Test
    public void privacyDeclinedAsksAgainAcceptedIsRemembered() {
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The first start shows the privacy dialog. Each link starts a page whose type extra is 0
        // for the first link and 1 for the second.
        View dialog = Screens.dialog().getWindow().getDecorView();
        Screens.click(dialog, "《隐私政策》");
        assertEquals(0, Screens.nextStarted(0).getIntExtra("type", -1));
        Screens.click(dialog, "《用户协议》");
        assertEquals(1, Screens.nextStarted(0).getIntExtra("type", -1));
        // Declining finishes the start screen and launches nothing.
        Screens.click(dialog, "不同意");
        assertTrue(start.isFinishing());
        assertNull(started());

        // A new start asks again, because declining stored nothing. Accepting leads on to
        // LauncherActivity.
        Robolectric.buildActivity(StartActivity.class).setup();
        Screens.click(Screens.dialog().getWindow().getDecorView(), "同意");
        assertEquals(".activity.LauncherActivity", started());
        // A third start skips the dialog and moves straight on, which shows that acceptance was
        // stored.
        Activity later = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertNull(Screens.dialog());
        assertEquals(".activity.LauncherActivity", started());
        assertTrue(later.isFinishing());
    }

    @Test
    public void homeButtonsOpenTheirScreensOnce() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        assertTrue(texts(main).startsWith("互传\n"));
        main.findViewById(R.id.qmui_dialog_edit_right_icon).performClick();
        assertEquals(".activity.SettingActivity", started());
        // Each pair holds a button id name, resolved at run time by getIdentifier, and the short
        // class name that button should open.
        String[][] cases = {{"receiveButton", ".activity.SendMiddleActivity"}, {"sendButton", ".activity.WaitingConnectionActivity"},
                {"largeFileButton", ".activity.LargeFileCleanupActivity"}, {"screenshotButton", ".activity.ScreenshotCleanupActivity"}};
        for (String[] c : cases) {
            main.findViewById(main.getResources().getIdentifier(c[0], "id", main.getPackageName())).performClick();
            assertEquals(c[1], started());
            // Pausing and resuming the home screen must not launch the same screen again.
            controller.pause().resume();
            assertNull("coming back reopened " + c[1], started());
        }
        // With status 1 and an empty media list, receive is blocked with a toast. Once the list
        // holds an item and an address is set, receive opens the transmission screen. Send still
        // only shows a toast.
        TransferState.status = 1;
        main.findViewById(R.id.receiveButton).performClick();
        assertNull(started());
        assertEquals("正在接收中，请稍后...", ShadowToast.getTextOfLatestToast());
        TransferState.mediaList.add(new com.hu.kkjjii.point.entity.MediaModel());
        TransferState.address = "127.0.0.1";
        main.findViewById(R.id.receiveButton).performClick();
        assertEquals(".activity.TransmissionActivity", started());
        main.findViewById(R.id.sendButton).performClick();
        assertEquals("正在发送中，请稍后...", ShadowToast.getTextOfLatestToast());
        controller.destroy();
    }

    @Test
    public void withoutStoragePermissionOnlyThePermissionScreenOpens() {
        // With all-files access denied, a cleanup button opens only the permission settings page,
        // and nothing is queued after it.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.largeFileButton).performClick();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, started());
        assertNull(started());
        controller.destroy();
    }

    @Test
    public void settingsRowsAboutFeedbackAndPrivacyPages() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The full settings text in view order, including the back and row arrows.
        assertEquals("<\n我的\n关于我们\n>\n给点意见\n>\n隐私政策\n>\n用户协议\n>\n", texts(setting));
        RecyclerView rows = setting.findViewById(R.id.recyclerMine);
        String[] expected = {".activity.AboutUsActivity", ".activity.FeedbackActivity", ".activity.PrivacyActivity", ".activity.PrivacyActivity"};
        for (int i = 0; i < 4; i++) {
            rows.getChildAt(i).performClick();
            Intent intent = Screens.nextStarted(0);
            assertEquals(expected[i], intent.getComponent().getShortClassName());
            // The last two rows both open PrivacyActivity; opening each one shows from its title
            // which page the intent selects.
            if (i >= 2) {
                Activity privacy = Screens.open(intent);
                assertTrue(texts(privacy).startsWith(i == 2 ? "<\n隐私政策\n" : "<\n用户协议\n"));
            }
        }
        assertTrue(texts(Robolectric.buildActivity(AboutUsActivity.class).setup().get()).contains("V1.1"));
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        feedback.findViewById(R.id.tvSubmit).performClick();
        assertEquals("谢谢您的宝贵意见~", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void selectDataButtonDoesNothingAndPagesSwipeBackButHome() {
        ActivityController<TransSelectDataActivity> controller = Robolectric.buildActivity(TransSelectDataActivity.class).setup();
        TransSelectDataActivity select = controller.get();
        assertTrue(texts(select).startsWith("<\n选择数据\n"));
        select.findViewById(R.id.selectButton).performClick();
        assertNull(started());
        assertFalse(select.isFinishing());
        assertTrue(select.findViewById(R.id.bannerContainer) != null);
        swipe(select);
        assertTrue(select.isFinishing());
        controller.destroy();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        swipe(home.get());
        assertFalse(home.get().isFinishing());
        home.destroy();
    }

    /**
     * The gesture moves from x = 2 at the left edge to 80% of the decor width within 100 ms, a
     * rightward edge swipe. TransSelectDataActivity finishes on it; MainActivity does not.
     */
    private static void swipe(Activity activity) {
        float width = activity.getWindow().getDecorView().getWidth();
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 2, 300, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, width * 0.8f, 300, 0));
    }
}
