/*
 * Stand-in for the phone's media store (content provider of authority "media"), which Robolectric
 * lacks. Register it with Robolectric.setupContentProvider(MediaStoreProviderStub.class, "media").
 * Each query walks the real files under Environment.getExternalStorageDirectory() (hidden names
 * skipped): pictures for .../images/..., videos for .../video/..., both for .../file.
 * Columns: _id, _data, _display_name, _size, width, height, duration (ms), mime_type, date_added,
 * date_modified (s); selection "col=?" joined by AND; sort order "col [ASC|DESC], ...".
 * delete removes the matching files; insert and update (scanner calls) change nothing.
 */
package com.hu.kkjjii.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.microshow.rxffmpeg.RxFFmpegInvoke;

public class MediaStoreProviderStub extends ContentProvider {
    private static final String[] ALL_COLUMNS = {"_id", "_data", "_display_name", "_size", "width", "height",
            "duration", "mime_type", "date_added", "date_modified"};
    private static final Map<String, String> IMAGE_TYPES = new HashMap<>();
    private static final Map<String, String> VIDEO_TYPES = new HashMap<>();
    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d{2}):(\\d{2}(?:\\.\\d+)?)");
    private static final Pattern VIDEO_SIZE = Pattern.compile("Video:.*?\\b(\\d{2,5})x(\\d{2,5})\\b");
    private static final Pattern EQUALS = Pattern.compile("\\s*(\\w+)\\s*=\\s*\\?\\s*");
    /** ffmpeg's answer per video: key path + modification time, value {width, height, duration ms}. */
    private static final Map<String, long[]> VIDEO_INFO = new ConcurrentHashMap<>();

    static {
        IMAGE_TYPES.put("jpg", "image/jpeg");
        IMAGE_TYPES.put("jpeg", "image/jpeg");
        IMAGE_TYPES.put("png", "image/png");
        IMAGE_TYPES.put("webp", "image/webp");
        IMAGE_TYPES.put("gif", "image/gif");
        IMAGE_TYPES.put("bmp", "image/bmp");
        VIDEO_TYPES.put("mp4", "video/mp4");
        VIDEO_TYPES.put("3gp", "video/3gpp");
        VIDEO_TYPES.put("mkv", "video/x-matroska");
        VIDEO_TYPES.put("webm", "video/webm");
        VIDEO_TYPES.put("avi", "video/x-msvideo");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection == null ? ALL_COLUMNS : projection;
        List<Row> rows = rows(uri, selection, selectionArgs);
        if (sortOrder != null && !sortOrder.trim().isEmpty()) {
            rows.sort(comparator(sortOrder));
        }
        MatrixCursor cursor = new MatrixCursor(columns, rows.size());
        for (Row row : rows) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = row.get(columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        for (Row row : rows(uri, selection, selectionArgs)) {
            if (row.file.delete()) {
                count++;
            }
        }
        return count;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * The rows of the table that the uri names (content://media/<volume>/images/media[/id],
     * .../video/media[/id], .../file[/id]) that match the selection.
     */
    private static List<Row> rows(Uri uri, String selection, String[] selectionArgs) {
        List<String> segments = uri.getPathSegments();
        // The volume segment is not read, so "internal" and "external" uris list the same files,
        // while the real store keeps the internal volume apart.
        String table = segments.size() > 1 ? segments.get(1) : "";
        // The file table here holds only pictures and videos, whereas the real one lists every
        // indexed file.
        boolean images = table.equals("images") || table.equals("file");
        boolean videos = table.equals("video") || table.equals("file");
        String last = uri.getLastPathSegment();
        Long id = last != null && last.matches("\\d+") ? Long.valueOf(last) : null;
        List<String> selectionColumns = selectionColumns(selection);
        List<Row> rows = new ArrayList<>();
        if (images || videos) {
            collect(Environment.getExternalStorageDirectory(), images, videos, rows);
        }
        rows.removeIf(row -> {
            if (id != null && !id.equals(row.get("_id"))) {
                return true;
            }
            for (int i = 0; i < selectionColumns.size(); i++) {
                String arg = selectionArgs != null && i < selectionArgs.length ? selectionArgs[i] : null;
                if (arg == null || !arg.equals(String.valueOf(row.get(selectionColumns.get(i))))) {
                    return true;
                }
            }
            return false;
        });
        return rows;
    }

    private static List<String> selectionColumns(String selection) {
        List<String> columns = new ArrayList<>();
        if (selection == null || selection.trim().isEmpty()) {
            return columns;
        }
        for (String part : selection.split("(?i)\\s+AND\\s+")) {
            Matcher matcher = EQUALS.matcher(part);
            if (!matcher.matches()) {
                throw new IllegalArgumentException("media store stand-in supports only \"col=?\" joined by AND: " + selection);
            }
            columns.add(matcher.group(1));
        }
        return columns;
    }

    private static void collect(File dir, boolean images, boolean videos, List<Row> rows) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            String name = child.getName();
            if (name.startsWith(".")) {
                continue;
            }
            if (child.isDirectory()) {
                collect(child, images, videos, rows);
                continue;
            }
            String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
            if (images && IMAGE_TYPES.containsKey(extension)) {
                rows.add(new Row(child, IMAGE_TYPES.get(extension), false));
            } else if (videos && VIDEO_TYPES.containsKey(extension)) {
                rows.add(new Row(child, VIDEO_TYPES.get(extension), true));
            }
        }
    }

    /** "col [ASC|DESC], ..." as a comparator on the rows' values, nulls last. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Comparator<Row> comparator(String sortOrder) {
        Comparator<Row> result = null;
        for (String term : sortOrder.trim().split("\\s*,\\s*")) {
            String[] words = term.trim().split("\\s+");
            String column = words[0];
            Comparator<Comparable> order = Comparator.naturalOrder();
            if (words.length > 1 && words[1].equalsIgnoreCase("DESC")) {
                order = order.reversed();
            }
            // Nulls go last in both directions; SQLite puts them first when ascending and last
            // when descending.
            Comparator<Row> next = Comparator.comparing(row -> (Comparable) row.get(column),
                    Comparator.nullsLast(order));
            result = result == null ? next : result.thenComparing(next);
        }
        return result;
    }

    /** One file's columns, each worked out when first asked for. */
    private static final class Row {
        final File file;
        final String mimeType;
        final boolean video;
        private final Map<String, Object> values = new HashMap<>();

        Row(File file, String mimeType, boolean video) {
            this.file = file;
            this.mimeType = mimeType;
            this.video = video;
        }

        Object get(String column) {
            if (!values.containsKey(column)) {
                values.put(column, compute(column));
            }
            return values.get(column);
        }

        private Object compute(String column) {
            switch (column) {
                case "_id":
                    // Stable across queries, so a row uri from one query deletes in the next.
                    return (long) file.getAbsolutePath().hashCode() & 0xffffffffL;
                case "_data":
                    return file.getAbsolutePath();
                case "_display_name":
                case "title":
                    return file.getName();
                case "_size":
                    return file.length();
                case "mime_type":
                    return mimeType;
                // date_added is the file's modification time here, whereas MediaStore records when
                // it indexed the file.
                case "date_added":
                case "date_modified":
                    return file.lastModified() / 1000;
                case "width":
                    return (int) dimensions()[0];
                case "height":
                    return (int) dimensions()[1];
                case "duration":
                    return video ? videoInfo()[2] : null;
                default:
                    return null;
            }
        }

        private long[] dimensions() {
            if (video) {
                return videoInfo();
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            return new long[]{Math.max(options.outWidth, 0), Math.max(options.outHeight, 0)};
        }

        private long[] videoInfo() {
            return VIDEO_INFO.computeIfAbsent(file.getAbsolutePath() + "@" + file.lastModified(), key -> {
                String info = RxFFmpegInvoke.getInstance().getMediaInfo(file.getAbsolutePath());
                long[] result = new long[3];
                Matcher size = VIDEO_SIZE.matcher(info);
                if (size.find()) {
                    result[0] = Long.parseLong(size.group(1));
                    result[1] = Long.parseLong(size.group(2));
                }
                Matcher duration = DURATION.matcher(info);
                if (duration.find()) {
                    result[2] = Long.parseLong(duration.group(1)) * 3_600_000L
                            + Long.parseLong(duration.group(2)) * 60_000L
                            + Math.round(Double.parseDouble(duration.group(3)) * 1000);
                }
                return result;
            });
        }
    }
}
