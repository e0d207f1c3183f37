/*
 * Holds the static fields that the send, receive and similar-photo pages read, and runs the
 * blocking work behind them. startTransfer drives the sending socket, reports each row through
 * SendFileEvent, and ends with index -1 for the whole job. serve is one accept-and-receive round:
 * it keeps one listening socket across rounds, appends to receiveLog and posts ReceiveFileEvent.
 * loadSimilarPhotos starts its own thread, reduces each picture to a 64-bit hash and a histogram,
 * and fills similarPhotos. Results reach pages through EventBus, and the status fields let a page
 * opened later find the current state.
 */
package com.hu.kkjjii.point.util;

import android.app.Activity;
import android.content.Context;
import android.media.MediaScannerConnection;

import com.hu.kkjjii.point.App;
import com.hu.kkjjii.point.entity.MediaModel;
import com.hu.kkjjii.point.entity.event.LoadSimilarPhotosEvent;
import com.hu.kkjjii.point.entity.event.ReceiveFileEvent;
import com.hu.kkjjii.point.entity.event.SendFileEvent;
import com.hu.kkjjii.point.entity.event.TransmissionType;

import org.greenrobot.eventbus.EventBus;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.MatOfFloat;
import org.opencv.core.MatOfInt;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Process-wide state of the send, receive and similar-photo jobs, so a reopened page finds it.
 * Wire format of one transfer (sender to receiver over TCP on PORT): int file count, then per
 * file its name (writeUTF), its size (long) and its bytes; the receiver answers one byte per file
 * once it is saved, so the sender reports a row done only when it has arrived.
 */
public final class TransferState {
    /**
     * Both sides use this port: the sender connects to it, and openServer binds it on all local
     * addresses.
     */
    public static final int PORT = 9527;
    /**
     * Both timeouts are in milliseconds. READ_TIMEOUT also bounds each wait for an acknowledgement
     * byte, so a peer that stalls ends the job after one minute without data.
     */
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 60000;

    // Sender side. mediaList is replaced (not cleared) when a transfer ends, so a list still shown
    // by the transfer page keeps its rows.
    public static ArrayList<MediaModel> mediaList = new ArrayList<>();
    /**
     * startTransfer reads this as the receiver's host and sets it back to null when the job ends,
     * so it must be set again before every transfer.
     */
    public static String address;
    public static int transmissionType;
    public static boolean isDestroyed = true;

    // Receiver side
    public static volatile int status;
    /**
     * Holds the text of the current receive round and is reset when a sender connects. Only log
     * appends to it, under the class lock.
     */
    public static volatile String receiveLog = "";
    public static boolean serverStarted;
    public static boolean waitingPageClosed = true;
    /**
     * One listening socket is reused by every serve round. Only the synchronized openServer and
     * closeServer create or drop it.
     */
    private static ServerSocket serverSocket;

    // Similar photos
    public static ArrayList<List<MediaModel>> similarPhotos = new ArrayList<>();
    /**
     * This is 1 while a scan runs, 2 once similarPhotos holds its result, and 0 after a failure.
     */
    public static volatile int loadSimilarPhotosStatus;

    private TransferState() {
    }

    /**
     * Sends mediaList to address, blocking; call it on a worker thread.
     */
    public static void startTransfer() {
        // The job works on the list captured here, so replacing mediaList at the end does not
        // change the rows being reported.
        ArrayList<MediaModel> list = mediaList;
        // current is the index of the file in flight and -1 between files, so a failure marks only
        // a row that had not finished.
        int current = -1;
        boolean ok = false;
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(address, PORT), CONNECT_TIMEOUT);
            socket.setSoTimeout(READ_TIMEOUT);
            // Output is buffered, so bytes may not reach the peer until the flush made once per
            // file before waiting for the acknowledgement.
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            DataInputStream in = new DataInputStream(socket.getInputStream());
            out.writeInt(list.size());
            byte[] buffer = new byte[64 * 1024];
            for (int i = 0; i < list.size(); i++) {
                current = i;
                MediaModel model = list.get(i);
                File file = new File(model.getPath());
                // length() is read once and sent as the header. The loop below never sends more
                // than this, even if the file grows meanwhile.
                long size = file.length();
                model.setProgress(0);
                post(new SendFileEvent(TransmissionType.SENDING, i));
                out.writeUTF(file.getName());
                out.writeLong(size);
                long sent = 0;
                int lastPosted = 0;
                try (InputStream fileIn = new FileInputStream(file)) {
                    int n;
                    // Each read asks only for the bytes still owed. A 0-byte file skips the loop
                    // entirely, which also keeps the percentage below from dividing by zero.
                    while (sent < size && (n = fileIn.read(buffer, 0, (int) Math.min(buffer.length, size - sent))) > 0) {
                        out.write(buffer, 0, n);
                        sent += n;
                        // For example, with size 1,000,000 and a 64 KiB first chunk, 65536 * 100 /
                        // 1000000 = 6, so it is posted. The next post waits for a rise of 5
                        // points, and 100 is kept for the acknowledged state.
                        int percent = (int) (sent * 100 / size);
                        if (percent - lastPosted >= 5 && percent < 100) {
                            lastPosted = percent;
                            model.setProgress(percent);
                            post(new SendFileEvent(TransmissionType.PROGRESS, i));
                        }
                    }
                }
                // A file that shrank ends the reads early. The receiver would then read the next
                // header as file data, so the whole job stops here.
                if (sent != size) {
                    throw new IOException("file changed while sending: " + file);
                }
                out.flush();
                // Blocks until the receiver has saved the file. The value 1 is the only
                // acknowledgement; any other byte or a timeout fails this row.
                if (in.readByte() != 1) {
                    throw new IOException("receiver refused " + file.getName());
                }
                model.setProgress(100);
                post(new SendFileEvent(TransmissionType.SUCCESS, i));
                current = -1;
            }
            ok = true;
        } catch (Exception e) {
            e.printStackTrace();
            if (current >= 0) {
                // A progress of -100 marks the row as failed.
                list.get(current).setProgress(-100);
                post(new SendFileEvent(TransmissionType.FAILURE, current));
            }
        }
        // This runs after success and failure alike, leaving an empty list and no address for the
        // next job. The final event uses index -1 to report the whole job.
        mediaList = new ArrayList<>();
        address = null;
        post(new SendFileEvent(ok ? TransmissionType.SUCCESS : TransmissionType.FAILURE, -1));
    }

    /**
     * One round of the receiver: binds the server socket on first use, waits for one sender and
     * saves its files under the app's download folder. ServerLoop calls it forever.
     */
    public static void serve() {
        ServerSocket server;
        try {
            // If binding fails, the round waits two seconds and returns, so the caller's next
            // round tries again.
            server = openServer();
        } catch (IOException e) {
            e.printStackTrace();
            pause();
            return;
        }
        Socket socket;
        try {
            // Blocks until a sender connects. An accept error closes and forgets the listening
            // socket, so the next round binds a new one.
            socket = server.accept();
        } catch (IOException e) {
            e.printStackTrace();
            closeServer();
            pause();
            return;
        }
        status = 1;
        receiveLog = "";
        int received = 0;
        String dir = App.getContext().getDownloadPath();
        // Only the accepted connection closes at the end of the round; the listening socket stays
        // open for the next one.
        try (Socket s = socket) {
            s.setSoTimeout(READ_TIMEOUT);
            log("已连接：" + s.getInetAddress().getHostAddress() + "\n");
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            OutputStream ack = s.getOutputStream();
            // count comes from the peer unchecked. A zero or negative value runs the loop below no
            // times.
            int count = in.readInt();
            File folder = new File(dir);
            if (!folder.isDirectory() && !folder.mkdirs()) {
                throw new IOException("cannot create " + folder);
            }
            byte[] buffer = new byte[64 * 1024];
            for (int i = 0; i < count; i++) {
                // Only the last path element of the sent name is kept, so "../x.jpg" is saved as
                // x.jpg inside folder.
                String name = new File(in.readUTF()).getName();
                long size = in.readLong();
                // An existing file of the same name is never overwritten, because freeFile picks a
                // numbered name instead.
                File target = freeFile(folder, name);
                log("开始接收：" + name + "\n");
                try (OutputStream out = new FileOutputStream(target)) {
                    long left = size;
                    // Reads exactly size bytes, so the next file's header is never consumed as
                    // data. An entry of size 0 creates an empty file.
                    while (left > 0) {
                        int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                        if (n < 0) {
                            throw new IOException("connection closed in " + name);
                        }
                        out.write(buffer, 0, n);
                        left -= n;
                    }
                } catch (IOException e) {
                    // The partly written file is removed before the error ends the round.
                    target.delete();
                    throw e;
                }
                // The acknowledgement is sent only after the output file is closed, and the sender
                // waits for this byte before marking the row done.
                ack.write(1);
                ack.flush();
                received++;
                // Asks the media scanner to index the new file so gallery apps can list it.
                MediaScannerConnection.scanFile(App.getContext(), new String[]{target.getAbsolutePath()}, null, null);
                log("接收完成：" + target.getName() + " (" + FileNameUtil.formatSize(size) + ")\n");
            }
            log("全部接收完成，共" + received + "个文件，保存在：" + dir + "\n");
        } catch (Exception e) {
            e.printStackTrace();
            log("接收中断：已接收" + received + "个文件\n");
        } finally {
            // status returns to 0 whether the round finished or broke off.
            status = 0;
        }
    }

    /**
     * Groups look-alike pictures of the media store into similarPhotos on a worker thread, then
     * posts LoadSimilarPhotosEvent. OpenCV must already be loaded.
     */
    public static void loadSimilarPhotos(Activity activity) {
        // The status is set before the thread starts, so a page checking right after this call
        // sees the scan as running.
        loadSimilarPhotosStatus = 1;
        // Only the application context reaches the thread, so the scan does not hold on to the
        // activity.
        final Context context = activity.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<List<MediaModel>> groups = groupSimilar(AppUtils.queryMedia(context, false));
                    // similarPhotos is cleared and refilled only after grouping ends, so it keeps
                    // the previous result while the scan runs.
                    similarPhotos.clear();
                    similarPhotos.addAll(groups);
                    loadSimilarPhotosStatus = 2;
                } catch (Throwable e) {
                    e.printStackTrace();
                    similarPhotos.clear();
                    loadSimilarPhotosStatus = 0;
                }
                // Also after a failure, so the page leaves its scanning state.
                post(new LoadSimilarPhotosEvent());
            }
        }).start();
    }

    /**
     * Two pictures look alike when their difference hashes (gray 9x8) differ in at most 10 of 64
     * bits and their colour histograms correlate at 0.9 or more. Greedy: each picture
     * joins the group of the first earlier picture it resembles.
     */
    private static ArrayList<List<MediaModel>> groupSimilar(List<MediaModel> pictures) {
        List<MediaModel> models = new ArrayList<>();
        List<Long> hashes = new ArrayList<>();
        List<Mat> histograms = new ArrayList<>();
        for (MediaModel model : pictures) {
            // IMREAD_REDUCED_COLOR_2 decodes in colour at half size, which cuts memory before the
            // reduction to 64x64. A file that cannot be read comes back as an empty Mat and is
            // skipped.
            Mat image = Imgcodecs.imread(model.getPath(), Imgcodecs.IMREAD_REDUCED_COLOR_2);
            if (image.empty()) {
                image.release();
                continue;
            }
            Mat small = new Mat();
            Imgproc.resize(image, small, new Size(64, 64), 0, 0, Imgproc.INTER_AREA);
            image.release();
            // models, hashes and histograms stay aligned by index: entry k of each belongs to the
            // same picture.
            models.add(model);
            hashes.add(differenceHash(small));
            histograms.add(colourHistogram(small));
            small.release();
        }
        ArrayList<List<MediaModel>> groups = new ArrayList<>();
        boolean[] grouped = new boolean[models.size()];
        // For example, if B resembles A and C resembles B but not A, the result is the group {A,
        // B}. B's own pass is skipped once B is grouped, and C stays alone.
        for (int i = 0; i < models.size(); i++) {
            if (grouped[i]) {
                continue;
            }
            List<MediaModel> group = new ArrayList<>();
            group.add(models.get(i));
            for (int j = i + 1; j < models.size(); j++) {
                // The hash test is cheap and runs first; compareHist runs only when at most 10
                // bits differ.
                if (!grouped[j]
                        && Long.bitCount(hashes.get(i) ^ hashes.get(j)) <= 10
                        && Imgproc.compareHist(histograms.get(i), histograms.get(j), Imgproc.HISTCMP_CORREL) >= 0.9) {
                    grouped[j] = true;
                    group.add(models.get(j));
                }
            }
            // Single pictures are dropped, so every group returned holds at least two.
            if (group.size() > 1) {
                groups.add(group);
            }
        }
        // Histograms hold native memory, so they are released here once all comparisons are done.
        for (Mat histogram : histograms) {
            histogram.release();
        }
        return groups;
    }

    /** One bit per horizontally adjacent pair of a 9x8 gray copy: left brighter than right. */
    private static long differenceHash(Mat bgr) {
        Mat gray = new Mat();
        Mat tiny = new Mat();
        // Bits are added row by row, left to right, and the first comparison ends up in bit 63. A
        // row whose 9 values only rise adds eight zero bits.
        Imgproc.cvtColor(bgr, gray, Imgproc.COLOR_BGR2GRAY);
        Imgproc.resize(gray, tiny, new Size(9, 8), 0, 0, Imgproc.INTER_AREA);
        byte[] pixels = new byte[9 * 8];
        // tiny has 8 rows of 9 one-byte gray values, so the row stride is 9 and get copies all 72
        // values.
        tiny.get(0, 0, pixels);
        gray.release();
        tiny.release();
        long hash = 0;
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                hash <<= 1;
                // Masking reads each byte as 0..255. Without it, values above 127 would be
                // negative and the comparison would invert.
                if ((pixels[y * 9 + x] & 0xff) > (pixels[y * 9 + x + 1] & 0xff)) {
                    hash |= 1;
                }
            }
        }
        return hash;
    }

    /**
     * 8x8x8-bin blue/green/red histogram, normalised to 0..1. (Hue would be noise for the many
     * nearly grey pixels of photos.)
     */
    private static Mat colourHistogram(Mat bgr) {
        Mat histogram = new Mat();
        // Uses channels 0, 1 and 2 of the BGR input with 8 bins each over 0..255 (256 is the
        // exclusive upper bound). Each bin covers 32 levels, giving 512 bins in all.
        Imgproc.calcHist(Collections.singletonList(bgr), new MatOfInt(0, 1, 2), new Mat(), histogram,
                new MatOfInt(8, 8, 8), new MatOfFloat(0, 256, 0, 256, 0, 256));
        // NORM_MINMAX maps the smallest bin count to 0 and the largest to 1.
        Core.normalize(histogram, histogram, 0, 1, Core.NORM_MINMAX);
        return histogram;
    }

    /**
     * Synchronized so that two callers cannot bind twice. The socket is kept only after bind
     * succeeds; otherwise it is closed and the error is passed on.
     */
    private static synchronized ServerSocket openServer() throws IOException {
        if (serverSocket == null) {
            ServerSocket server = new ServerSocket();
            try {
                // Setting reuse before bind lets a new socket take the port while an older
                // connection on it is still closing.
                server.setReuseAddress(true);
                server.bind(new InetSocketAddress(PORT));
            } catch (IOException e) {
                server.close();
                throw e;
            }
            serverSocket = server;
        }
        return serverSocket;
    }

    private static synchronized void closeServer() {
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException ignored) {
                // closing a broken socket: nothing more to do
            }
            serverSocket = null;
        }
    }

    /** Keeps a failing bind or accept from spinning the server thread. */
    private static void pause() {
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so code further up the server thread can still see the
            // interrupt.
            Thread.currentThread().interrupt();
        }
    }

    /** name, or "stem(n).ext" with the first n not yet taken in folder. */
    private static File freeFile(File folder, String name) {
        File file = new File(folder, name);
        // Because the test is dot > 0, ".nomedia" stays whole and becomes ".nomedia(1)". If
        // "a.jpg" is taken, the next tries are "a(1).jpg", then "a(2).jpg".
        int dot = name.lastIndexOf('.');
        String stem = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        for (int n = 1; file.exists(); n++) {
            file = new File(folder, stem + "(" + n + ")" + ext);
        }
        return file;
    }

    private static void log(String line) {
        synchronized (TransferState.class) {
            // The lock makes reading and appending one step, so a line written from another thread
            // is not lost.
            receiveLog = receiveLog + line;
        }
        // The event carries only the new line; the whole text stays in receiveLog for a page
        // opened later.
        post(new ReceiveFileEvent(line));
    }

    private static void post(Object event) {
        EventBus.getDefault().post(event);
    }
}
