/*
 * Tests the picture and video compression screens end to end. Pictures are drawn as 400x300
 * bitmaps, and videos are encoded with the ffmpeg binary that bytedeco's Loader provides. Both
 * kinds are wrapped in MediaModel objects and passed as a parcelable list extra under PICS or
 * VIDS. After save is clicked, the main looper runs until the screen finishes or a result dialog
 * shows. The output folder from App.getContext() is then checked for file count, suffix and size,
 * and for video also a lower bit rate than the source.
 */
package com.hu.kkjjii.point;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;
import android.widget.SeekBar;

import androidx.viewpager2.widget.ViewPager2;

import com.hu.kkjjii.point.activity.CompressPicActivity;
import com.hu.kkjjii.point.activity.CompressVidActivity;
import com.hu.kkjjii.point.c.AdConfig;
import com.hu.kkjjii.point.entity.MediaModel;
import com.hu.kkjjii.point.entity.RxFFmpegMediaInfo;

import org.bytedeco.ffmpeg.ffmpeg;
import org.bytedeco.javacpp.Loader;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import io.microshow.rxffmpeg.RxFFmpegInvoke;

@RunWith(RobolectricTestRunner.class)
public class CompressTest {
    private final File dir = Environment.getExternalStorageDirectory();

    @Before
    public void setUp() {
        AdConfig.adDisabled = true;
    }

    /**
     * Width, height and size are fixed values that the screen displays as given, which is why the
     * first page reads 400x300  9KB whatever the file holds.
     */
    private static MediaModel model(File f) {
        MediaModel m = new MediaModel();
        m.setPath(f.getPath());
        m.setName(f.getName());
        m.setWidth(400);
        m.setHeight(300);
        m.setSize("9KB");
        return m;
    }

    /**
     * With no items the extra is an empty list, not a missing one.
     */
    private static <T extends Activity> ActivityController<T> open(Class<T> type, String key, MediaModel... items) {
        return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)
                .putParcelableArrayListExtra(key, new ArrayList<>(Arrays.asList(items)))).setup();
    }

    private MediaModel picture(String name, CompressFormat format) throws Exception {
        Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF336699);
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(format, 90, out);
        }
        return model(f);
    }

    private MediaModel video(String name) throws Exception {
        File f = new File(dir, name);
        // Encodes one second of the lavfi test pattern at 320x240, 10 fps and 400k with mpeg4. -y
        // overwrites an earlier file, and a non-zero exit fails the test. Discarding stderr keeps
        // ffmpeg's log out of the test output.
        assertEquals(0, new ProcessBuilder(Loader.load(ffmpeg.class), "-y", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=10",
                "-t", "1", "-c:v", "mpeg4", "-b:v", "400k", f.getPath()).redirectError(ProcessBuilder.Redirect.DISCARD).start().waitFor());
        return model(f);
    }

    private static File[] outputs(String path, int count) {
        File[] files = new File(path).listFiles();
        assertEquals(count, files.length);
        return files;
    }

    // Saves; checks each output's suffix, size and JPEG bytes or not.
    private static void save(CompressPicActivity a, int count, String suffix, String size, boolean jpeg) throws Exception {
        a.findViewById(R.id.qibSave).performClick();
        // Runs up to 1000 rounds of 100 ms; the screen finishes itself once saving is done.
        for (int i = 0; i < 1000 && !a.isFinishing(); i++) Screens.run(100);
        assertTrue(a.isFinishing() && "压缩完成~".equals(ShadowToast.getTextOfLatestToast()));
        for (File f : outputs(App.getContext().getPicturesPath(), count)) {
            assertTrue(f.getName().endsWith(suffix));
            Bitmap b = BitmapFactory.decodeFile(f.getPath());
            assertEquals(size, b.getWidth() + "x" + b.getHeight());
            // A JPEG file starts with the byte 0xFF, so the first byte shows whether JPEG bytes
            // were written whatever the suffix is.
            assertEquals(jpeg, Files.readAllBytes(f.toPath())[0] == (byte) 0xFF);
        }
    }

    @Test
    public void picturesAreSavedAtHalfSizeAsJpeg() throws Exception {
        ActivityController<CompressPicActivity> c = open(CompressPicActivity.class, "PICS",
                picture("a.jpg", CompressFormat.JPEG), picture("b.png", CompressFormat.PNG));
        View root = c.get().getWindow().getDecorView();
        assertTrue(Screens.texts(root).contains("1/2\n400x300  9KB\n"));
        ((ViewPager2) root.findViewById(R.id.vp2CompressPic)).setCurrentItem(1, false);
        assertTrue(Screens.texts(root).contains("2/2\n"));
        // Both inputs, the PNG included, come out as .jpg at half of 400x300.
        save(c.get(), 2, ".jpg", "200x150", true);
        c.destroy();
    }

    @Test
    public void webpChoiceSetsSuffixAndEncoderAndScaleApplies() throws Exception {
        ActivityController<CompressPicActivity> c = open(CompressPicActivity.class, "PICS", picture("a.png", CompressFormat.PNG));
        c.get().findViewById(R.id.rb_format2).performClick();
        ((SeekBar) c.get().findViewById(R.id.sbPixel)).setProgress(15);
        // Legacy graphics write WEBP as PNG bytes.
        save(c.get(), 1, ".webp", "100x75", false);
        c.destroy();
    }

    @Test
    public void emptyOrMissingExtraClosesWithErrorToast() {
        ActivityController<?> c = open(CompressPicActivity.class, "PICS");
        assertTrue(c.get().isFinishing() && "图片错误！".equals(ShadowToast.getTextOfLatestToast()));
        c.destroy();
        c = Robolectric.buildActivity(CompressVidActivity.class).setup();
        assertTrue(c.get().isFinishing() && "视频错误！".equals(ShadowToast.getTextOfLatestToast()));
        c.destroy();
    }

    private static void compress(String result, String rows, int count, MediaModel... videos) {
        ActivityController<CompressVidActivity> c = open(CompressVidActivity.class, "VIDS", videos);
        c.get().findViewById(R.id.qib_save).performClick();
        // Waits up to 3000 rounds of 100 ms for the result dialog, because the real ffmpeg work
        // runs on worker threads.
        for (int i = 0; i < 3000 && Screens.dialog() == null; i++) Screens.run(100);
        assertTrue(Screens.texts(Screens.dialog().getWindow().getDecorView()).contains(result));
        // The list shows each item's status line above its name, in input order.
        assertEquals(rows, Screens.texts(c.get().findViewById(R.id.recycler_compress_vid)));
        c.destroy();
        // The bit-rate bound comes from the last video, which in both tests is a generated a.mp4
        // encoded at 400k.
        int source = new RxFFmpegMediaInfo(videos[videos.length - 1].getPath()).getBitRate();
        for (File f : outputs(App.getContext().getMoviesPath(), count)) {
            // Each output must be an MP4 at 160x120, half of the 320x240 source.
            assertTrue(f.getName().endsWith(".mp4") && RxFFmpegInvoke.getInstance().getMediaInfo(f.getPath()).contains(", 160x120"));
            int rate = new RxFFmpegMediaInfo(f.getPath()).getBitRate();
            assertTrue(rate > 0 && rate < source);
        }
    }

    @Test
    public void videosAreSavedAtHalfSizeWithLowerBitRate() throws Exception {
        compress("压缩结束，2个压缩成功，0压缩失败!", "完成\na.mp4\n完成\nb.mp4\n", 2, video("a.mp4"), video("b.mp4"));
    }

    @Test
    public void brokenVideoCountsAsFailureAndLeavesNoOutput() throws Exception {
        File bad = new File(dir, "bad.mp4");
        Files.write(bad.toPath(), "not a video".getBytes());
        // The broken file is shown as failed, and only one output exists, so a failed item leaves
        // no file behind.
        compress("压缩结束，1个压缩成功，1压缩失败!", "失败\nbad.mp4\n完成\na.mp4\n", 1, model(bad), video("a.mp4"));
    }
}
