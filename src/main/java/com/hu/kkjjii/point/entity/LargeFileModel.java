/*
 * A mutable row in the large-file list. The scan sets the name, path and formatted size, and the
 * list toggles checked. size is display text only, so totals or sorting by bytes cannot be taken
 * from it.
 */
package com.hu.kkjjii.point.entity;

/**
 * One file found by the large-file scan: its name, absolute path, size as text, and whether its
 * row is checked.
 */
public class LargeFileModel {
    private String name;
    private String path;
    private String size;
    private boolean checked;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** Size as text, e.g. "25.3MB". */
    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
