/*
 * Robolectric end-to-end tests of the transfer screens: a send to an address where nothing
 * listens, sending pictures and a video to a receiver whose QR code is scanned from a synthetic
 * camera frame, the media picker's min and max rules, the contacts list, and the hotspot-off
 * dialog. The static TransferState outlives each test, so setUp resets it, and every controller
 * built by open() is destroyed in tearDown. send() chains the sender's screens, forwarding each
 * activity result by hand through reply(). until() and ok() poll the looper until a screen reaches
 * the expected state.
 */
package com.hu.kkjjii.point;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.wifi.*;
import android.os.Environment;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.ImageView;
import androidx.recyclerview.widget.RecyclerView;
import com.hu.kkjjii.point.activity.*;
import com.hu.kkjjii.point.c.AdConfig;
import com.hu.kkjjii.point.entity.MediaModel;
import com.hu.kkjjii.point.util.TransferState;
import com.hu.kkjjii.stubs.*;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.*;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;
import org.junit.*;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SendReceiveTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every controller from open(), kept so tearDown can destroy the activity and the receivers it
     * registered before the next test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        AdConfig.adDisabled = true;
        // Test a_ and send() assert that a finished send leaves mediaList empty and address null,
        // so each test starts from that state.
        TransferState.mediaList.clear();
        TransferState.address = null;
        // Registers MediaStoreProviderStub under the "media" authority, so media queries from the
        // pickers reach the stub.
        Robolectric.setupContentProvider(MediaStoreProviderStub.class, "media");
        // Granted before any activity is built, so permission checks inside the activities already
        // pass.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS);
    }

    @After
    public void tearDown() {
        // Destroys the activities in the order they were opened.
        opened.forEach(ActivityController::destroy);
    }

    // Runs first: a started server thread listens until the JVM ends.
    @Test
    public void a_sendWhereNothingListensFailsAndClearsTheSend() throws Exception {
        assertFalse(TransferState.serverStarted);
        MediaModel m = new MediaModel();
        m.setPath(file("DCIM/a.png", 1).getPath());
        // Send type 1 with one picture to 127.0.0.1. Nothing listens there yet, so the page must
        // show "发送失败！", and after the tap it must clear the shared state and finish.
        Activity page = open(new Intent(app, TransmissionActivity.class).putExtra("transmissionType", 1)
                .putExtra("transmissionData", new ArrayList<>(List.of(m))).putExtra("transmissionAddress", "127.0.0.1"));
        ok("发送失败！");
        assertTrue(TransferState.mediaList.isEmpty());
        assertNull(TransferState.address);
        assertTrue(page.isFinishing());
    }

    @Test
    public void b_sendsPicturesAndVideoToReceiverFoundByQrCode() throws Exception {
        // A WifiInfo with the loopback address, so the address the receiver page reports for
        // itself leads back into this same JVM.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        View page = open(new Intent(app, WaitingConnectionActivity.class)).getWindow().getDecorView();
        // Before any connection info is set, the page asks the user to join the sender's hotspot.
        ok("请连接发送设备热点");
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(info);
        // The connectivity broadcast makes the page read the new wifi info and draw its QR code,
        // which one bitmap then serves for both sends.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Screens.run(50);
        Bitmap qr = ((BitmapDrawable) ((ImageView) page.findViewById(R.id.qrImage)).getDrawable()).getBitmap();
        // Shades 1, 2 and 3 give three distinct files. v.mp4 holds PNG bytes too (see file()).
        File[] files = {file("DCIM/a.png", 1), file("Pictures/b.png", 2), file("Movies/v.mp4", 3)};
        // Picks rows 0 and 1 in the picture picker, then row 0 in the video picker.
        send("图片", qr, 0, 1);
        send("视频", qr, 0);
        for (File f : files) {
            // Each sent file must arrive byte for byte, under the same name, in the app's download
            // path.
            assertArrayEquals(Files.readAllBytes(f.toPath()),
                    Files.readAllBytes(new File(App.getContext().getDownloadPath(), f.getName()).toPath()));
        }
        assertTrue(Screens.texts(page).contains("开始接收：v.mp4\n接收完成：v.mp4 "));
        // A pause followed by a resume must still leave exactly one registered receiver, not two.
        opened.get(0).pause().resume();
        assertEquals(1, shadowOf(app).getRegisteredReceivers().size());
    }

    @Test
    public void c_pickerMinAndMaxRules() throws Exception {
        // Three PNGs whose last-modified times are 1000000, 2000000 and 3000000 ms.
        for (int i = 1; i < 4; i++) {
            file("DCIM/" + i + ".png", i);
        }
        Activity picker = open(new Intent(app, PickerMediaActivity.class)
                .putExtra("type", 1).putExtra("min", 2).putExtra("max", 2));
        // With no rows given, pick() only waits until the list has children.
        pick(picker);
        View root = picker.getWindow().getDecorView();
        Screens.click(root, "下一步");
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());
        // One picture is below min 2, so the page shows "最少2张图片".
        pick(picker, 2);
        Screens.click(root, "下一步");
        assertEquals("最少2张图片", ShadowToast.getTextOfLatestToast());
        // Row 0 makes two picks. The tap on row 1 would be a third, so it is refused with the max
        // toast.
        pick(picker, 0, 1);
        assertEquals("最多选择2个", ShadowToast.getTextOfLatestToast());
        Screens.click(root, "下一步");
        ArrayList<MediaModel> picked = shadowOf(picker).getResultIntent().getParcelableArrayListExtra("pickerMedia");
        // The two accepted picks come back as 1.png then 3.png. 2.png was never accepted.
        assertEquals("1.png 3.png", picked.get(0).getName() + " " + picked.get(1).getName());
    }

    @Test
    public void d_contactsListsNamesAndNumbers() throws Exception {
        Robolectric.setupContentProvider(ContactsProviderStub.class, "com.android.contacts");
        for (String[] c : new String[][]{{"Zhang", "13800000002"}, {"Li", "13800000001"}}) {
            ContentValues v = new ContentValues();
            v.put(Phone.DISPLAY_NAME, c[0]);
            v.put(Phone.NUMBER, c[1]);
            app.getContentResolver().insert(Phone.CONTENT_URI, v);
        }
        Activity page = open(new Intent(app, PickerContactsActivity.class));
        // Li is listed before Zhang, although Zhang was inserted first. The texts are the back
        // arrow, the title, then name and number per row.
        assertEquals("<\n通讯录\nLi\n13800000001\nZhang\n13800000002\n", Screens.texts(page.getWindow().getDecorView()));
    }

    @Test
    public void e_hotspotOffOffersTheTetheringScreen() throws Exception {
        Activity middle = open(new Intent(app, SendMiddleActivity.class));
        // The dialog's "去开热点" button must start the system tethering settings screen.
        Screens.click(Screens.dialog().getWindow().getDecorView(), "去开热点");
        assertEquals("com.android.settings.Settings$TetherSettingsActivity",
                shadowOf(middle).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Drives one send. The send page's button asks for the picker, and the picker's result goes
     * back to the send page. The scan page then decodes a frame holding qr, and its result goes
     * back as well. The transmission page must end with "发送完成！", an empty mediaList, and both
     * pages finishing.
     */
    private void send(String button, Bitmap qr, int... rows) throws Exception {
        Activity middle = open(new Intent(app, SendMiddleActivity.class));
        Screens.click(middle.getWindow().getDecorView(), button);
        Intent asked = Screens.nextStarted(0);
        Activity picker = open(asked);
        pick(picker, rows);
        Screens.click(picker.getWindow().getDecorView(), "下一步");
        // Activities built one by one are not linked, so the picker's result code and intent are
        // handed to the send page's onActivityResult by hand.
        reply(middle, asked, picker);
        asked = Screens.nextStarted(0);
        Activity scan = open(asked);
        // ScanActivity keeps its Camera in a private field, read by reflection so its shadow can
        // be fed a preview frame.
        Field f = ScanActivity.class.getDeclaredField("camera");
        f.setAccessible(true);
        Camera camera = (Camera) f.get(scan);
        // The frame is sized to the camera's own preview size, which the scan page reads back.
        shadowOf(camera).invokePreviewCallback(frame(qr, camera.getParameters().getPreviewSize()));
        reply(middle, asked, scan);
        Activity page = open(Screens.nextStarted(0));
        ok("发送完成！");
        assertTrue(TransferState.mediaList.isEmpty());
        assertTrue(page.isFinishing() && middle.isFinishing());
    }

    private static void reply(Activity to, Intent asked, Activity from) {
        shadowOf(to).receiveResult(asked, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    @SuppressWarnings("unchecked")
    private Activity open(Intent intent) throws Exception {
        ActivityController<?> c = Robolectric.buildActivity(
                (Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        opened.add(c);
        return c.get();
    }

    // NV21: the QR square at the left, white beside it
    private static byte[] frame(Bitmap qr, Camera.Size z) {
        int w = z.width, h = z.height;
        byte[] f = new byte[w * h * 3 / 2];
        int s = Math.min(w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int p = x < s ? qr.getPixel(x * qr.getWidth() / s, y * qr.getHeight() / s) : Color.WHITE;
                f[y * w + x] = (byte) ((Color.red(p) + Color.green(p) + Color.blue(p)) / 3);
            }
        }
        return f;
    }

    private static void pick(Activity picker, int... rows) {
        // Row indexes are child positions, so only rows already laid out can be tapped. Each tap
        // is followed by a short run, so toasts and counts settle before the next one.
        RecyclerView rv = picker.findViewById(R.id.recyclerPickerMedia);
        until(() -> rv.getChildCount() > 0);
        for (int i : rows) {
            rv.getChildAt(i).findViewById(R.id.iv_media_thumb).performClick();
            Screens.run(50);
        }
    }

    // waits for the dialog showing text and taps its button
    private static void ok(String text) {
        // Waits until a dialog containing text is up, then taps "知道了". A timeout fails through
        // until's final assert.
        until(() -> Screens.dialog() != null && Screens.texts(Screens.dialog().getWindow().getDecorView()).contains(text));
        Screens.click(Screens.dialog().getWindow().getDecorView(), "知道了");
    }

    private static void until(BooleanSupplier done) {
        // At most 300 rounds of Screens.run(200). The last check then turns a timeout into an
        // assertion failure.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Screens.run(200);
        }
        assertTrue(done.getAsBoolean());
    }

    // PNG bytes, whatever the name
    private static File file(String path, int shade) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), path);
        f.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(16, 16, 1);
        image.setRGB(shade, shade, 0xff0000);
        ImageIO.write(image, "png", f);
        f.setLastModified(1000000L * shade);
        return f;
    }
}
