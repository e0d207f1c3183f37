/*
 * Bridges an ffmpeg run to the UI. RxFFmpeg pushes progress and the end signal to this subscriber
 * on its own thread, and each is reposted to the main looper. setCallback and setOutputPath must
 * be called before subscribing, since every event reads them. The check inside deliver runs when
 * the post executes, so disposing also drops events already queued.
 */
package com.hu.kkjjii.point.util;

import android.content.Context;
import android.os.Handler;

import io.microshow.rxffmpeg.RxFFmpegProgress;
import io.reactivex.subscribers.DisposableSubscriber;

/**
 * One ffmpeg run, subscribed to RxFFmpegInvoke's flowable: passes progress, success and failure to
 * the callback on the main thread. dispose() stops the run and any callback still queued.
 */
public class CompressTask extends DisposableSubscriber<RxFFmpegProgress> {
    private final Handler mainHandler;
    private CompressCallback callback;
    private String outputPath;

    public interface CompressCallback {
        default void onProgress(int progress) {
        }

        void onSuccess(String outputPath);

        void onError(String message, String outputPath);
    }

    public CompressTask(Context context) {
        // getMainLooper ties callbacks to the main thread, whichever thread constructs the task.
        mainHandler = new Handler(context.getMainLooper());
    }

    public void setCallback(CompressCallback callback) {
        this.callback = callback;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    @Override
    public void onNext(RxFFmpegProgress progress) {
        deliver(() -> callback.onProgress(progress.getProgress()));
    }

    @Override
    public void onComplete() {
        deliver(() -> callback.onSuccess(outputPath));
    }

    @Override
    public void onError(Throwable e) {
        deliver(() -> callback.onError(e.getMessage(), outputPath));
    }

    private void deliver(Runnable action) {
        mainHandler.post(() -> {
            if (callback != null && !isDisposed()) {
                action.run();
            }
        });
    }
}
