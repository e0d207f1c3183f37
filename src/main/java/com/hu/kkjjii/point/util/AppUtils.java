/*
 * Gathers media as MediaModel lists from two sources: the media store through queryMedia, and a
 * single folder through loadMedia. Both fill the path, name, byte length and formatted size; store
 * queries add width, height and, for videos, duration. The asynchronous entry points start a new
 * thread on each call and deliver the list with runOnUiThread, so callbacks may touch views;
 * nothing cancels a load once it has started. deleteFile and refreshMedia keep the store in step
 * after files change.
 */
package com.hu.kkjjii.point.util;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import com.hu.kkjjii.point.entity.MediaModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Pictures and videos: media store queries, folder listings, deletion and media-scanner notices.
 * Loads run on a worker thread and answer on the main thread.
 */
public final class AppUtils {
    /**
     * Kept in lower case and compared against lower-cased names, so "IMG.JPG" counts as a picture.
     */
    private static final String[] IMAGE_EXTENSIONS = {".jpg", ".jpeg", ".png", ".webp", ".gif", ".bmp"};

    /**
     * AppUtils always calls onMediaLoaded; a caller overrides either name.
     */
    public interface MediaLoadCallback {
        /**
         * The default forwards to onLoaded, so a caller that overrides only onLoaded still gets
         * the list.
         */
        default void onMediaLoaded(ArrayList<MediaModel> list) {
            onLoaded(list);
        }

        default void onLoaded(ArrayList<MediaModel> list) {
        }
    }

    private AppUtils() {
    }

    /**
     * The media store's pictures (or videos), newest first, leaving out rows whose file is gone.
     */
    @SuppressWarnings("deprecation")
    public static ArrayList<MediaModel> queryMedia(Context context, boolean video) {
        ArrayList<MediaModel> list = new ArrayList<>();
        Uri uri = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Column order matters because the loop reads by index: 1 is the path, 2 the name, 3 the
        // size, 4 the width, 5 the height and 6 the duration.
        String[] projection = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE,
                MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT,
                MediaStore.Video.VideoColumns.DURATION};
        if (!video) {
            // Pictures have no duration column, so the copy keeps only the first six entries,
            // indexes 0 to 5.
            projection = Arrays.copyOf(projection, 6);
        }
        // try-with-resources closes the cursor even when reading a row throws.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null,
                MediaStore.MediaColumns.DATE_MODIFIED + " DESC")) {
            if (cursor == null) {
                return list;
            }
            while (cursor.moveToNext()) {
                String path = cursor.getString(1);
                // Rows with no path, or whose file no longer exists, are skipped.
                if (path == null) {
                    continue;
                }
                File file = new File(path);
                if (!file.isFile()) {
                    continue;
                }
                MediaModel model = new MediaModel();
                model.setPath(path);
                String name = cursor.getString(2);
                model.setName(name != null ? name : file.getName());
                long length = cursor.getLong(3);
                // A store size of 0 or less falls back to the file's real length.
                if (length <= 0) {
                    length = file.length();
                }
                model.setLength(length);
                model.setSize(FileNameUtil.formatFileSize(length));
                model.setWidth(cursor.getInt(4));
                model.setHeight(cursor.getInt(5));
                if (video) {
                    long duration = cursor.getLong(6);
                    model.setDurationV(duration);
                    // The int cast holds durations up to about 24 days of milliseconds.
                    model.setDuration(formatTime((int) duration));
                }
                list.add(model);
            }
        }
        return list;
    }

    public static void queryImages(Activity activity, MediaLoadCallback callback) {
        queryInBackground(activity, false, callback);
    }

    public static void queryVideos(Activity activity, MediaLoadCallback callback) {
        queryInBackground(activity, true, callback);
    }

    private static void queryInBackground(Activity activity, boolean video, MediaLoadCallback callback) {
        // Runs on a new thread so the query never blocks the main thread.
        new Thread(() -> {
            ArrayList<MediaModel> list;
            try {
                list = queryMedia(activity, video);
            } catch (RuntimeException e) {
                // e.g. no media store or no access: the screen shows its empty state.
                e.printStackTrace();
                list = new ArrayList<>();
            }
            // An effectively final copy is needed because list is assigned in two places and so
            // cannot be captured by the lambda.
            ArrayList<MediaModel> result = list;
            activity.runOnUiThread(() -> callback.onMediaLoaded(result));
        }).start();
    }

    /**
     * Lists the files of one folder (not its subfolders, not the media store), newest first; with
     * imagesOnly only pictures (by extension). An absent folder gives an empty list.
     */
    public static void loadMedia(Activity activity, String dirPath, boolean imagesOnly, MediaLoadCallback callback) {
        new Thread(() -> {
            ArrayList<MediaModel> list = new ArrayList<>();
            // listFiles gives null for a missing path or a plain file, which leaves the list
            // empty.
            File[] files = dirPath == null ? null : new File(dirPath).listFiles();
            if (files != null) {
                // Sorted newest first by modification time before filtering, so the kept files
                // stay in that order.
                Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
                for (File file : files) {
                    // Skips subfolders and hidden dot files; with imagesOnly, it also skips names
                    // without a picture extension.
                    if (!file.isFile() || file.getName().startsWith(".") || (imagesOnly && !isImage(file.getName()))) {
                        continue;
                    }
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Reads only the header for width and height without decoding pixels; files it
                    // cannot read leave -1, which is clamped to 0 below.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                    MediaModel model = new MediaModel();
                    model.setPath(file.getAbsolutePath());
                    model.setName(file.getName());
                    model.setWidth(Math.max(options.outWidth, 0));
                    model.setHeight(Math.max(options.outHeight, 0));
                    model.setLength(file.length());
                    model.setSize(FileNameUtil.formatFileSize(file.length()));
                    list.add(model);
                }
            }
            activity.runOnUiThread(() -> callback.onMediaLoaded(list));
        }).start();
    }

    private static boolean isImage(String name) {
        String lower = name.toLowerCase(Locale.US);
        for (String extension : IMAGE_EXTENSIONS) {
            if (lower.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Deletes the file and its media store row; true when the file is gone. Null-safe.
     */
    @SuppressWarnings("deprecation")
    public static boolean deleteFile(Context context, String path) {
        if (path == null) {
            return false;
        }
        // The file goes first. The store row is removed whether or not that worked, and only the
        // file's result is returned.
        boolean deleted = FileNameUtil.deleteFile(path);
        try {
            // Matches the row by its stored path in the external volume's files table, which
            // covers pictures and videos alike.
            context.getContentResolver().delete(MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL),
                    MediaStore.MediaColumns.DATA + "=?", new String[]{path});
        } catch (RuntimeException e) {
            // The store may refuse rows of other apps; it drops them itself once the file is gone.
            e.printStackTrace();
        }
        return deleted;
    }

    /**
     * Tells the media store that this file was written (or removed). Null-safe.
     */
    public static void refreshMedia(Context context, String path) {
        if (context == null || path == null) {
            return;
        }
        // Passes no mime types and no completion callback; the scan finishes in its own time.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    public static void notifyMediaScanner(Context context, String path) {
        refreshMedia(context, path);
    }

    /**
     * Milliseconds as "mm:ss", e.g. 65000 gives "01:05"; minutes go past 59 for long videos.
     */
    public static String formatTime(int ms) {
        // Negative input counts as 0, and integer division drops leftover ms; for example, 65999
        // still gives "01:05".
        int seconds = Math.max(ms, 0) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
