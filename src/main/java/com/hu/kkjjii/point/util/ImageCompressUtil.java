/*
 * Decodes a picture file, resizes it by a factor and writes it again in the chosen encoding. The
 * single method owns both bitmaps and recycles them before returning, whether it succeeds or
 * fails.
 */
package com.hu.kkjjii.point.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a scaled, re-encoded copy of a picture.
 */
public final class ImageCompressUtil {

    private ImageCompressUtil() {
    }

    /**
     * Decodes srcPath, scales both sides by scale (at least 1 px) and writes it with format and
     * quality (0..100) to outPath, creating its folder. False when the source can't be read or the
     * output can't be written.
     */
    public static boolean compress(String srcPath, float scale, Bitmap.CompressFormat format, int quality, String outPath) {
        Bitmap source = BitmapFactory.decodeFile(srcPath);
        if (source == null) {
            return false;
        }
        // The size is rounded and clamped. For example, scale 0.5 on a 1001x3 picture gives 501x2,
        // and a tiny scale never asks for a zero size.
        int width = Math.max(1, Math.round(source.getWidth() * scale));
        int height = Math.max(1, Math.round(source.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(source, width, height, true);
        File out = new File(outPath);
        File parent = out.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (FileOutputStream stream = new FileOutputStream(out)) {
            return scaled.compress(format, quality, stream);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // createScaledBitmap can hand back the source itself when the size is unchanged, so
            // the scaled bitmap is recycled only when it is a separate object.
            if (scaled != source) {
                scaled.recycle();
            }
            source.recycle();
        }
    }
}
