/*
 * Stand-in for RxFFmpeg's progress event: percent done and the position reached in the input (ms).
 */
package io.microshow.rxffmpeg;

public class RxFFmpegProgress {
    private final int progress;
    private final long progressTime;

    public RxFFmpegProgress(int progress, long progressTime) {
        this.progress = progress;
        this.progressTime = progressTime;
    }

    public int getProgress() {
        return progress;
    }

    public long getProgressTime() {
        return progressTime;
    }
}
