/*
 * Opens the camera while the page is in the foreground and shows its preview in a SurfaceView. It
 * tries to read a QR code from every preview frame until one is found. onResume and onPause open
 * and release the camera. The SurfaceHolder callbacks record the surface and hand it to the camera
 * whenever both exist, so either can come first. onPreviewFrame reads the luminance plane and asks
 * zxing for a QR code. The first non-blank text sets done, releases the camera and ends the page
 * with a RESULT_OK intent.
 */
package com.hu.kkjjii.point.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.hu.kkjjii.point.R;
import com.hu.kkjjii.point.base.BaseActivity;
import com.king.zxing.util.CodeUtils;

import java.io.IOException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the receiver's QR code with the framework camera: its preview is shown in a SurfaceView
 * and each NV21 preview frame is decoded with zxing. The text goes back as the "ipAddress" extra.
 */
public class ScanActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * Tags the CAMERA request so unrelated permission results are ignored.
     */
    private static final int REQUEST_CAMERA = 1;

    /**
     * Filled once in initViews and read for every frame. It limits decoding to QR codes, decodes
     * more thoroughly and reads the text as UTF-8.
     */
    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
    private Camera camera;
    private SurfaceHolder surfaceHolder;
    /**
     * Becomes true after the first successful read and is never reset. That stops onResume from
     * reopening the camera and makes any frame still queued return at once.
     */
    private boolean done;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan;
    }

    @Override
    protected void initViews() {
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        ((SurfaceView) findViewById(R.id.scanSurface)).getHolder().addCallback(this);
        findViewById(R.id.scanBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Without the permission, onResume's startCamera returns early. The camera then starts
        // only from onRequestPermissionsResult once the user grants access.
        if (!hasCameraPermission()) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opening in onResume and releasing in onPause means the camera is held only while the
        // page is visible. Returning from the background reopens it.
        startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else {
            // A denial ends the page without a result, so the caller gets no "ipAddress" extra.
            Toast.makeText(this, "未授予相机权限，无法扫码！", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /** Opens the back camera once the permission is there; frames go to onPreviewFrame. */
    private void startCamera() {
        // These guards make the method safe to call from both onResume and the permission
        // callback. They prevent a second open, a reopen after a code was read, and an open
        // without permission.
        if (camera != null || done || !hasCameraPermission()) {
            return;
        }
        try {
            // Camera.open() opens the first back-facing camera and returns null on a device
            // without one. An exception such as a camera in use leaves the field null as well.
            camera = Camera.open();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        if (camera == null) {
            Toast.makeText(this, "无法打开相机！", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // The page is portrait, the sensor landscape. QR decoding does not care about rotation.
        camera.setDisplayOrientation(90);
        // Continuous focus is requested only when the device lists it; otherwise the camera keeps
        // its default focus mode.
        Camera.Parameters parameters = camera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(parameters);
        }
        camera.setPreviewCallback(this);
        // Attaches the surface now if surfaceCreated has already run. Otherwise surfaceCreated
        // attaches it later.
        attachPreview();
        // Without a surface yet the preview starts once surfaceCreated supplies one.
        camera.startPreview();
    }

    private void attachPreview() {
        if (camera != null && surfaceHolder != null) {
            try {
                camera.setPreviewDisplay(surfaceHolder);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            // The preview callback is cleared before stopping, so no frame reaches onPreviewFrame
            // for a camera that is being released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            // Clearing the field lets the next startCamera open the camera again and makes a
            // repeated release do nothing.
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (done || data == null) {
            return;
        }
        Camera.Size size = cam.getParameters().getPreviewSize();
        // Skips short buffers. For example, at 1280x720 the luminance plane alone needs 1,280 ×
        // 720 = 921,600 bytes, and a full NV21 frame is 1.5 times that.
        if (data.length < size.width * size.height) {
            return;
        }
        // The first width*height bytes of an NV21 frame are the luminance plane.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        // A frame with no readable QR code gives no text, and the page simply waits for the next
        // frame.
        Result result = CodeUtils.parseCodeResult(source, hints);
        if (result == null || result.getText() == null || result.getText().trim().isEmpty()) {
            return;
        }
        // done is set before release and finish so that nothing after this point starts the camera
        // or reports a second result.
        done = true;
        releaseCamera();
        // The text is trimmed, so leading or trailing spaces in the code do not reach the caller.
        setResult(RESULT_OK, new Intent().putExtra("ipAddress", result.getText().trim()));
        finish();
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        // Remembers the holder for startCamera and attaches it to a camera that is already open.
        surfaceHolder = holder;
        attachPreview();
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
        // The preview follows the surface by itself.
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        // Forgetting the holder stops a later attachPreview from handing the camera a dead
        // surface.
        surfaceHolder = null;
    }
}
