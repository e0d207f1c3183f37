/*
 * Small static helpers: a byte count becomes a size label in steps of 1024, the clock becomes a
 * file name that a counter keeps distinct within one process, a slash-separated path is simplified
 * as text without touching the disk, and a path is deleted. The class cannot be created. Its only
 * shared state is the last stamp and its counter, which createFileName guards with the class lock.
 */
package com.hu.kkjjii.point.util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Deque;
import java.util.Locale;

/**
 * File sizes as text, unique file names from the clock, path clean-up and file deletion.
 */
public final class FileNameUtil {
    /**
     * This is a shared instance, and SimpleDateFormat keeps mutable state. It is private and read
     * only inside the synchronized createFileName.
     */
    private static final SimpleDateFormat NAME_FORMAT = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US);
    /**
     * lastStamp holds the previous stamp and counter holds how many extra names that stamp has
     * given. Both change only under the class lock.
     */
    private static String lastStamp;
    private static int counter;

    private FileNameUtil() {
    }

    /**
     * Bytes as text with two decimals above one KB, e.g. "512B", "1.50KB", "20.00MB", "1.20GB".
     */
    public static String formatFileSize(long size) {
        // Negative sizes also land here and print as 0B, e.g. -5 gives "0B".
        if (size < 1024) {
            return Math.max(size, 0) + "B";
        }
        // For example, 1536 is below this bound and gives 1536 / 1024.0 = 1.50, printed as
        // "1.50KB".
        if (size < 1024L * 1024) {
            return String.format(Locale.US, "%.2fKB", size / 1024.0);
        }
        if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.2fMB", size / (1024.0 * 1024));
        }
        // There is no larger unit, so 5 * 1024^4 bytes prints as "5120.00GB".
        return String.format(Locale.US, "%.2fGB", size / (1024.0 * 1024 * 1024));
    }

    /**
     * This is an alias of formatFileSize, and the receive log in TransferState calls it by this
     * name.
     */
    public static String formatSize(long size) {
        return formatFileSize(size);
    }

    /**
     * A name from the current time, e.g. "20240105_093012_417"; a second name within the same
     * millisecond gets a counter, e.g. "20240105_093012_417_1", so names never repeat in a run.
     */
    public static synchronized String createFileName() {
        String stamp = NAME_FORMAT.format(new Date());
        // Only the immediately previous stamp is remembered, so the counter restarts at 0 whenever
        // the stamp text changes.
        if (stamp.equals(lastStamp)) {
            counter++;
            return stamp + "_" + counter;
        }
        lastStamp = stamp;
        counter = 0;
        return stamp;
    }

    public static String generateName() {
        return createFileName();
    }

    /**
     * Collapses repeated slashes and resolves "." and ".." by text alone, e.g. "/a//b/./c/../d" gives
     * "/a/b/d". ".." above the root of an absolute path is dropped; null stays null.
     */
    public static String normalizePath(String path) {
        if (path == null) {
            return null;
        }
        boolean absolute = path.startsWith("/");
        Deque<String> parts = new ArrayDeque<>();
        // Splitting on runs of slashes gives an empty first part for a leading slash, and that
        // part is skipped like ".".
        for (String part : path.split("/+")) {
            if (part.isEmpty() || part.equals(".")) {
                continue;
            }
            if (part.equals("..")) {
                // A ".." cancels the last real name. With nothing to cancel, a relative path keeps
                // the "..": for example "../a/../.." gives [..], then [.., a], then [..], then
                // [.., ..], so the result is "../..". An absolute path drops it.
                if (!parts.isEmpty() && !parts.peekLast().equals("..")) {
                    parts.removeLast();
                } else if (!absolute) {
                    parts.addLast(part);
                }
            } else {
                parts.addLast(part);
            }
        }
        String joined = String.join("/", parts);
        if (absolute) {
            return "/" + joined;
        }
        // An empty relative result such as "a/.." becomes ".", while an absolute one that empties
        // gives "/".
        return joined.isEmpty() ? "." : joined;
    }

    /**
     * Deletes one file; true when it is gone afterwards.
     */
    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        // delete() also returns false when the file was never there, so exists() turns a missing
        // file into success. A folder that still holds files stays, and the method returns false.
        return file.delete() || !file.exists();
    }
}
