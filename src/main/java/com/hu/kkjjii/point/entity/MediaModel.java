/*
 * Carries one media file between lists and screens, passing through a Parcel when sent in intents.
 * The parcel constructor reads fields in exactly the order writeToParcel writes them, so adding or
 * reordering a field means changing both together; otherwise every later field reads the wrong
 * bytes. length and size describe the same size, in bytes for totals and as text for display;
 * durationV and duration do the same for videos.
 */
package com.hu.kkjjii.point.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picture or video from the media store or a folder: its file, its dimensions, its size as
 * bytes and as text, and for videos the duration in ms and as text. checked and progress are the
 * state of its row in a list.
 */
public class MediaModel implements Parcelable {
    private String path;
    private String name;
    private int width;
    private int height;
    /**
     * Bytes; the adapters sum this field for selection totals.
     */
    private long length;
    private String size;
    /**
     * Stays 0 for pictures.
     */
    private long durationV;
    private String duration;
    /**
     * Row state travels in the parcel too, so a checked row stays checked on the next screen.
     */
    private boolean checked;
    private int progress;

    public MediaModel() {
    }

    /**
     * Must mirror writeToParcel field by field.
     */
    protected MediaModel(Parcel in) {
        path = in.readString();
        name = in.readString();
        width = in.readInt();
        height = in.readInt();
        length = in.readLong();
        size = in.readString();
        durationV = in.readLong();
        duration = in.readString();
        // The boolean travels as one byte: 1 for true, 0 for false.
        checked = in.readByte() != 0;
        progress = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(name);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeLong(length);
        dest.writeString(size);
        dest.writeLong(durationV);
        dest.writeString(duration);
        dest.writeByte((byte) (checked ? 1 : 0));
        dest.writeInt(progress);
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so no content flags are set.
        return 0;
    }

    /**
     * Parcelable needs this public static field named CREATOR to rebuild a model, for example when
     * a list of models is read out of an Intent.
     */
    public static final Creator<MediaModel> CREATOR = new Creator<MediaModel>() {
        @Override
        public MediaModel createFromParcel(Parcel in) {
            return new MediaModel(in);
        }

        @Override
        public MediaModel[] newArray(int size) {
            // Builds arrays of models for parcel reads; the entries start as null.
            return new MediaModel[size];
        }
    };

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /** Size in bytes. */
    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    /** Size as text, e.g. "1.5MB". */
    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    /** Duration in ms (videos). */
    public long getDurationV() {
        return durationV;
    }

    public void setDurationV(long durationV) {
        this.durationV = durationV;
    }

    /** Duration as text, e.g. "01:05" (videos). */
    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /** Row progress 0..100; -100 marks a failure. */
    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
