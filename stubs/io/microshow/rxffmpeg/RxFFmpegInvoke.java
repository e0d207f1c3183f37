/*
 * Stand-in for RxFFmpeg's invoker: runs the ffmpeg executable served by org.bytedeco ffmpeg as a
 * separate process instead of RxFFmpeg's bundled native library.
 * runCommandRxJava: progress read from ffmpeg's stderr ("Duration:" and "time="), completes on
 * exit code 0, errors otherwise; cancelling kills the process. getMediaInfo: ffmpeg -i's report.
 */
package io.microshow.rxffmpeg;

import org.bytedeco.ffmpeg.ffmpeg;
import org.bytedeco.javacpp.Loader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.schedulers.Schedulers;

public class RxFFmpegInvoke {
    private static final RxFFmpegInvoke INSTANCE = new RxFFmpegInvoke();
    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d{2}):(\\d{2}(?:\\.\\d+)?)");
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d{2}):(\\d{2}(?:\\.\\d+)?)");
    private String executable;

    public static RxFFmpegInvoke getInstance() {
        return INSTANCE;
    }

    /**
     * Runs ffmpeg with these arguments (overwriting the output) on the io scheduler.
     */
    public Flowable<RxFFmpegProgress> runCommandRxJava(String[] command) {
        return Flowable.<RxFFmpegProgress>create(emitter -> {
            try {
                run(command, emitter);
            } catch (IOException | InterruptedException e) {
                // tryOnError: after a cancel (the process was killed) the error has no one to go to.
                emitter.tryOnError(e);
            }
        }, BackpressureStrategy.LATEST).subscribeOn(Schedulers.io());
    }

    private void run(String[] command, FlowableEmitter<RxFFmpegProgress> emitter) throws IOException, InterruptedException {
        Process process = start(true, command);
        emitter.setCancellable(process::destroyForcibly);
        long durationMs = -1;
        String lastLine = "";
        try (Reader reader = new BufferedReader(new InputStreamReader(process.getErrorStream(), StandardCharsets.UTF_8))) {
            StringBuilder line = new StringBuilder();
            int c;
            do {
                c = reader.read();
                // ffmpeg ends its progress lines with \r, other lines with \n.
                if (c != -1 && c != '\r' && c != '\n') {
                    line.append((char) c);
                } else if (line.length() > 0) {
                    String text = line.toString();
                    line.setLength(0);
                    Matcher duration = DURATION.matcher(text);
                    Matcher time = TIME.matcher(text);
                    if (durationMs < 0 && duration.find()) {
                        durationMs = millis(duration);
                    } else if (time.find()) {
                        long timeMs = millis(time);
                        int percent = durationMs > 0 ? (int) Math.min(100, timeMs * 100 / durationMs) : 0;
                        emitter.onNext(new RxFFmpegProgress(percent, timeMs));
                    }
                    lastLine = text;
                }
            } while (c != -1);
        }
        int exitCode = process.waitFor();
        if (exitCode == 0) {
            emitter.onComplete();
        } else {
            emitter.tryOnError(new IOException("ffmpeg exited with " + exitCode + ": " + lastLine));
        }
    }

    /**
     * ffmpeg's report on the file (container, duration, bit rate, streams); "" when ffmpeg can't run.
     */
    public String getMediaInfo(String path) {
        try {
            Process process = start(false, "-i", path);
            StringBuilder text = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getErrorStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    text.append(line).append('\n');
                }
            }
            process.waitFor();
            return text.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return "";
        }
    }

    private Process start(boolean overwrite, String... args) throws IOException {
        List<String> command = new ArrayList<>(Arrays.asList(executable(), "-hide_banner", "-nostdin"));
        if (overwrite) {
            // -y is added here, while in RxFFmpeg the command list itself already carries it.
            command.add("-y");
        }
        command.addAll(Arrays.asList(args));
        return new ProcessBuilder(command).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
    }

    private synchronized String executable() throws IOException {
        if (executable == null) {
            try {
                executable = Loader.load(ffmpeg.class);
            } catch (Throwable e) {
                // A missing native library is a LinkageError, which RxJava would rethrow as fatal.
                throw new IOException("ffmpeg not available: " + e, e);
            }
        }
        return executable;
    }

    private static long millis(Matcher m) {
        return Long.parseLong(m.group(1)) * 3_600_000L + Long.parseLong(m.group(2)) * 60_000L
                + Math.round(Double.parseDouble(m.group(3)) * 1000);
    }
}
