/*
 * Lets picture pages show any source that can supply a file path.
 */
package com.hu.kkjjii.point.base;

/** Something a picture page can show: the path of its file. */
public interface MediaItem {
    String getPath();
}
