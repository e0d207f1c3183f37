/*
 * The constructor asks ffmpeg for the file's media info text once and keeps it; print and
 * getBitRate only reuse that text. getBitRate pulls the first bit-rate figure out of it.
 */
package com.hu.kkjjii.point.entity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.microshow.rxffmpeg.RxFFmpegInvoke;

/**
 * What ffmpeg reports about one media file (read once, when constructed).
 */
public class RxFFmpegMediaInfo {
    /**
     * Matches, for example, "bitrate: 2000 kb/s" and captures the digits as group 1.
     */
    private static final Pattern BIT_RATE = Pattern.compile("bitrate: (\\d+) kb/s");
    private final String path;
    private final String info;

    public RxFFmpegMediaInfo(String path) {
        this.path = path;
        this.info = RxFFmpegInvoke.getInstance().getMediaInfo(path);
    }

    public void print() {
        System.out.println("media info of " + path + ":\n" + info);
    }

    /**
     * Overall bit rate in kb/s, e.g. 2000; 0 when ffmpeg gives none.
     */
    public int getBitRate() {
        Matcher matcher = BIT_RATE.matcher(info);
        return matcher.find() ? Integer.parseInt(matcher.group(1)) : 0;
    }
}
