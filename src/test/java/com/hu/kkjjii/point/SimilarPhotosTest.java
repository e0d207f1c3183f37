/*
 * Robolectric tests of the similar-photos screen. They write JPEGs under DCIM for
 * MediaStoreProviderStub, open the activity and wait until its list area shows. The tests check
 * that look-alikes form one group, that deleting a checked photo removes the file and the group,
 * and that no look-alikes show the empty view. They also check that a stored result with status 2
 * is shown without reloading, and that a failing media query sets status back to 0.
 * TransferState.loadSimilarPhotosStatus and similarPhotos are static, so setUp resets them before
 * each test.
 */
package com.hu.kkjjii.point;

import static org.junit.Assert.*;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hu.kkjjii.point.activity.SimilarPhotosActivity;
import com.hu.kkjjii.point.c.AdConfig;
import com.hu.kkjjii.point.entity.MediaModel;
import com.hu.kkjjii.point.util.TransferState;
import com.hu.kkjjii.stubs.MediaStoreProviderStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SimilarPhotosTest {
    /**
     * Set by open(). Every test must call open(), or tearDown fails on null.
     */
    private ActivityController<SimilarPhotosActivity> controller;

    @Before
    public void setUp() {
        AdConfig.adDisabled = true;
        // Status 0 with no stored groups, so the activity starts a fresh load unless a test sets a
        // stored result first.
        TransferState.loadSimilarPhotosStatus = 0;
        TransferState.similarPhotos.clear();
        Robolectric.setupContentProvider(MediaStoreProviderStub.class, "media");
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    /** A JPEG: a fg disc at x on a bg field. */
    private static File jpg(String name, int bg, int fg, int x) throws Exception {
        // Draws a 160x120 image with a disc of radius 40 (40 * 40 = 1600) centred at (x, 60).
        // Discs at x = 50 and x = 53 differ by 3 pixels; x = 120 with other colours does not look
        // alike.
        int[] px = new int[160 * 120];
        for (int i = 0; i < px.length; i++) {
            int dx = i % 160 - x, dy = i / 160 - 60;
            px[i] = dx * dx + dy * dy < 1600 ? fg : bg;
        }
        File f = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        f.getParentFile().mkdirs();
        // JPEG at quality 90, written under external storage so the media stub can list it.
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(px, 160, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    private SimilarPhotosActivity open() {
        controller = Robolectric.buildActivity(SimilarPhotosActivity.class).setup();
        return controller.get();
    }

    private static void until(BooleanSupplier done) {
        // At most 1000 rounds of Screens.run(100), then an assert, so a load that never ends fails
        // the test.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Screens.run(100);
        }
        assertTrue(done.getAsBoolean());
    }

    private static View view(SimilarPhotosActivity a, int id) {
        return a.findViewById(id);
    }

    private static int rows(SimilarPhotosActivity a) {
        // Counts adapter items, not laid-out children, so the number holds even for rows off
        // screen.
        return ((RecyclerView) view(a, R.id.recyclerSimilarPhotos)).getAdapter().getItemCount();
    }

    private static SimilarPhotosActivity shown(SimilarPhotosActivity a) {
        until(() -> view(a, R.id.llSimilarPhotos).isShown());
        return a;
    }

    @Test
    public void groupsLookAlikesThenDeletesTheSelectedOne() throws Exception {
        File a = jpg("a.jpg", 0xffffffff, 0xff000000, 50);
        File b = jpg("b.jpg", 0xffffffff, 0xff000000, 53);
        File c = jpg("c.jpg", 0xff0000ff, 0xffffff00, 120);
        // a and b are near copies; c has other colours and another disc position.
        SimilarPhotosActivity act = shown(open());
        // Status 2 once the load has finished.
        assertEquals(2, TransferState.loadSimilarPhotosStatus);
        assertEquals(1, rows(act));
        View row = ((RecyclerView) view(act, R.id.recyclerSimilarPhotos)).getChildAt(0);
        // The only group holds a and b: "2张相似照片".
        assertTrue(Screens.texts(row).startsWith("2张相似照片"));
        row.findViewById(R.id.iv_similar_check).performClick();
        TextView delete = (TextView) view(act, R.id.qtvDelete);
        // Checking one photo makes the delete button name one photo.
        assertTrue(delete.getText().toString().startsWith("删除1张("));
        delete.performClick();
        // Runs the looper so the confirm dialog is up before "确定" is tapped.
        Screens.run(100);
        Screens.click(Screens.dialog().getWindow().getDecorView(), "确定");
        // Deleting one of two leaves a single photo, which no longer counts as a group, so the
        // list empties.
        until(() -> rows(act) == 0);
        // Exactly one of a and b is gone, and c is untouched.
        assertEquals(1, Arrays.asList(a, b).stream().filter(File::exists).count());
        assertTrue(c.exists() && view(act, R.id.tvEmpty).isShown());
        // The stored groups must not keep a path that was deleted.
        for (List<MediaModel> group : TransferState.similarPhotos) {
            for (MediaModel m : group) {
                assertTrue(new File(m.getPath()).exists());
            }
        }
    }

    @Test
    public void noLookAlikesShowsEmpty() throws Exception {
        jpg("a.jpg", 0xffffffff, 0xff000000, 50);
        jpg("c.jpg", 0xff0000ff, 0xffffff00, 120);
        SimilarPhotosActivity act = shown(open());
        assertEquals(2, TransferState.loadSimilarPhotosStatus);
        assertTrue(view(act, R.id.tvEmpty).isShown());
    }

    @Test
    public void doneLoadShowsStoredResultWithoutReloading() {
        List<MediaModel> group = new ArrayList<>();
        for (String p : new String[]{"/x/1.jpg", "/x/2.jpg"}) {
            MediaModel m = new MediaModel();
            m.setPath(p);
            group.add(m);
        }
        TransferState.similarPhotos.add(group);
        TransferState.loadSimilarPhotosStatus = 2;
        SimilarPhotosActivity act = open();
        Screens.run(1000);
        assertEquals(1, rows(act));
        assertSame(group, TransferState.similarPhotos.get(0));
        assertEquals(2, TransferState.loadSimilarPhotosStatus);
    }

    @Test
    public void failingLoadResetsStatus() {
        // Replaces the "media" provider with one whose every query throws SecurityException.
        ShadowContentResolver.registerProviderInternal("media", new MediaStoreProviderStub() {
            @Override
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
                throw new SecurityException("no access");
            }
        });
        SimilarPhotosActivity act = shown(open());
        // A failed load sets status back to 0, so a later visit can load again, and the empty view
        // is shown.
        assertEquals(0, TransferState.loadSimilarPhotosStatus);
        assertTrue(view(act, R.id.tvEmpty).isShown());
    }
}
