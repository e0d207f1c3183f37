/*
 * Tests the large-file and screenshot cleanup screens against real files on Robolectric's external
 * storage. Helpers write files of a set length or small encoded bitmaps, and build the activity.
 * waitFor then polls until the RecyclerView holds the expected number of rows, and the screen is
 * read through Screens.texts. selectAllAndDelete runs the shared select-all, delete and confirm
 * sequence and returns the texts it saw, so each test asserts its own counts and messages. Ads are
 * switched off before every test.
 */
package com.hu.kkjjii.point;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.hu.kkjjii.point.activity.*;
import com.hu.kkjjii.point.c.AdConfig;
import com.hu.kkjjii.point.util.FileNameUtil;
import com.hu.kkjjii.stubs.MediaStoreProviderStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

import java.io.*;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CleanupTest {
    /**
     * MB is 1 << 20 = 1048576 bytes, and MB20 is 20971520. largeFileRules expects a file of
     * exactly that size to count as large.
     */
    static final long MB = 1 << 20, MB20 = 20 * MB;
    File root;

    @Before
    public void setUp() {
        AdConfig.adDisabled = true;
        root = Environment.getExternalStorageDirectory();
    }

    /**
     * setLength gives the file its length without writing data, so even 40 MB files are cheap to
     * make. The parent directories are created first.
     */
    static File file(File dir, String name, long len) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        try (RandomAccessFile r = new RandomAccessFile(f, "rw")) {
            r.setLength(len);
        }
        return f;
    }

    static File pic(String dir, String name) throws Exception {
        // The picture goes under a Screenshots folder of the given public directory. A name ending
        // in png selects the PNG encoder; anything else selects JPEG.
        File f = new File(Environment.getExternalStoragePublicDirectory(dir), "Screenshots/" + name);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(40, 80, Bitmap.Config.ARGB_8888).compress(name.endsWith("png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /**
     * Runs up to 100 rounds of 100 ms (10 s of fake time), then fails the test if the condition
     * still does not hold.
     */
    static void waitFor(BooleanSupplier ok) {
        for (int i = 0; i < 100 && !ok.getAsBoolean(); i++) {
            Screens.run(100);
        }
        assertTrue(ok.getAsBoolean());
    }

    static int rows(Activity a, int id) {
        // The view must be a RecyclerView with its adapter already set.
        return ((RecyclerView) a.findViewById(id)).getAdapter().getItemCount();
    }

    static String texts(Activity a) {
        Screens.run(100);
        return Screens.texts(a.getWindow().getDecorView());
    }

    /**
     * Returns the screen texts after select-all joined with the confirm dialog's texts, because
     * both carry the counts that callers check. Deletion finishes asynchronously, so the helper
     * waits for zero rows before checking that the dialog is gone and the success toast showed.
     */
    static String selectAllAndDelete(Activity a, int all, int del, int list) {
        a.findViewById(all).performClick();
        Screens.run(100);
        String checked = texts(a);
        a.findViewById(del).performClick();
        Screens.run(100);
        View dialog = Screens.dialog().getWindow().getDecorView();
        String message = Screens.texts(dialog);
        Screens.click(dialog, "确定");
        waitFor(() -> rows(a, list) == 0);
        Screens.run(200);
        assertNull(Screens.dialog());
        assertTrue(ShadowToast.showedToast("删除成功~"));
        return checked + message;
    }

    @Test
    public void largeFilesListedSelectedAllAndDeleted() throws Exception {
        File a = file(new File(root, "Download"), "a.zip", 25 * MB);
        File b = file(new File(root, "Movies/x"), "b.mp4", 40 * MB);
        File small = file(root, "c.txt", 1024);
        var c = Robolectric.buildActivity(LargeFileCleanupActivity.class).setup();
        var act = c.get();
        // Only a.zip (25 MB) and b.mp4 (40 MB) reach the size threshold; c.txt at 1 KB must not be
        // listed.
        waitFor(() -> rows(act, R.id.recycler_large_file) == 2);
        String t = texts(act);
        // Each row shows the name, the absolute path and the size with two decimals, so 25 * MB
        // shows as 25.00MB.
        assertTrue(t, t.contains("a.zip\n" + a.getAbsolutePath() + "\n25.00MB\n") && t.contains("b.mp4") && !t.contains("c.txt"));
        String s = selectAllAndDelete(act, R.id.qtv_all_check, R.id.qib_delete, R.id.recycler_large_file);
        assertTrue(s, s.contains("确定删除这2个文件吗？"));
        assertFalse(a.exists() || b.exists());
        assertTrue(small.exists());
        assertTrue(texts(act).contains("暂无可清理的大文件"));
        c.destroy();
    }

    @Test
    public void largeFileRules() throws Exception {
        // Boundary case: exactly MB20 is listed and MB20 - 1 is not. A hidden file, or any file
        // inside a hidden directory, is skipped even at 40 MB, which leaves one row.
        file(root, "edge.bin", MB20);
        File under = file(root, "under.bin", MB20 - 1);
        file(root, ".hidden.bin", 2 * MB20);
        file(new File(root, ".dir"), "inner.bin", 2 * MB20);
        var c = Robolectric.buildActivity(LargeFileCleanupActivity.class).setup();
        var act = c.get();
        waitFor(() -> rows(act, R.id.recycler_large_file) > 0);
        String t = texts(act);
        assertEquals(1, rows(act, R.id.recycler_large_file));
        assertTrue(t, t.contains("edge.bin\n") && t.contains("20.00MB"));
        // With nothing selected, delete only shows a toast and opens no dialog, and both files
        // stay on disk.
        act.findViewById(R.id.qib_delete).performClick();
        Screens.run(200);
        assertEquals("未选择文件！", ShadowToast.getTextOfLatestToast());
        assertNull(Screens.dialog());
        assertTrue(new File(root, "edge.bin").exists() && under.exists());
        c.destroy();
    }

    @Test
    public void returningDuringAScanListsEachLargeFileOnce() throws Exception {
        // One build and destroy up front keeps the slow first build out of the timed wait below.
        Robolectric.buildActivity(LargeFileCleanupActivity.class).setup().destroy(); // the first page of a run builds slowly
        for (int i = 0; i < 5000; i++) {
            file(new File(root, "d" + i % 50), i + ".bin", MB20);
        }
        // Creates 5000 files spread over 50 directories. Pausing and resuming right after setup
        // lands the resume while the scan is still running. The count must still settle at exactly
        // 5000.
        var c = Robolectric.buildActivity(LargeFileCleanupActivity.class).setup().pause().resume();
        waitFor(() -> rows(c.get(), R.id.recycler_large_file) >= 5000);
        // Another second of running catches any late duplicate that would push the count past
        // 5000.
        Screens.run(1000);
        assertEquals(5000, rows(c.get(), R.id.recycler_large_file));
        c.destroy();
    }

    @Test
    public void screenshotsListedSelectedAllAndDeleted() throws Exception {
        File p = pic(Environment.DIRECTORY_DCIM, "s1.png");
        File j = pic(Environment.DIRECTORY_PICTURES, "s2.jpeg");
        // Registers the MediaStore stub under the media authority so the screen's query finds the
        // two pictures.
        Robolectric.setupContentProvider(MediaStoreProviderStub.class, "media");
        var c = Robolectric.buildActivity(ScreenshotCleanupActivity.class).setup();
        var act = c.get();
        // The expected total is computed from the real file lengths with the same formatter the
        // screen uses.
        String size = FileNameUtil.formatFileSize(p.length() + j.length());
        waitFor(() -> rows(act, R.id.recyclerScreenshot) == 2);
        act.findViewById(R.id.qtvDelete).performClick();
        Screens.run(200);
        assertEquals("未选择图片！", ShadowToast.getTextOfLatestToast());
        assertNull(Screens.dialog());
        String s = selectAllAndDelete(act, R.id.qtvAllCheck, R.id.qtvDelete, R.id.recyclerScreenshot);
        assertTrue(s, s.contains("删除2张(" + size + ")") && s.contains("确定删除吗？"));
        assertFalse(p.exists() || j.exists());
        assertTrue(texts(act).contains("暂无手机截图"));
        c.destroy();
    }

    @Test
    public void withoutPermissionBothScreensShowTheTip() throws Exception {
        file(root, "big.bin", 2 * MB20);
        pic(Environment.DIRECTORY_DCIM, "s.png");
        Application ctx = RuntimeEnvironment.getApplication();
        // Denying MANAGE_EXTERNAL_STORAGE through AppOps makes both screens show the permission
        // tip with empty lists, even though matching files exist.
        shadowOf(ctx.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                android.os.Process.myUid(), ctx.getPackageName(), AppOpsManager.MODE_ERRORED);
        for (Class<? extends Activity> type : Arrays.asList(LargeFileCleanupActivity.class, ScreenshotCleanupActivity.class)) {
            var c = Robolectric.buildActivity(type).setup();
            var act = c.get();
            Screens.run(500);
            assertTrue(texts(act).contains("未授予访问存储权限，无法访问本地存储！\n去授权"));
            assertEquals(0, rows(act, type == ScreenshotCleanupActivity.class ? R.id.recyclerScreenshot : R.id.recycler_large_file));
            Screens.click(act.getWindow().getDecorView(), "去授权");
            // The tip's button must open the system page for all-files access.
            assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, shadowOf(act).getNextStartedActivity().getAction());
            c.destroy();
        }
    }
}
