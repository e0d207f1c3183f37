/*
 * Wraps a bare path so picture pages that take a MediaItem can show files without a full model.
 */
package com.hu.kkjjii.point.media;

import com.hu.kkjjii.point.base.MediaItem;

/** A MediaItem that is just a file path. */
public class PathMediaItem implements MediaItem {
    private final String path;

    public PathMediaItem(String path) {
        this.path = path;
    }

    @Override
    public String getPath() {
        return path;
    }
}
