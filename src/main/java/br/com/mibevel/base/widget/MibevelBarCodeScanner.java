/*
 * Shows the camera preview on a SurfaceView and decodes its frames on a background HandlerThread,
 * one frame at a time, until a retail bar code is found. The camera opens only once the surface
 * exists and the decode thread runs, which onResume and surfaceCreated bring about in either
 * order. onPause and surfaceDestroyed each release it. Each frame is decoded off the main thread
 * and its outcome handled back on it: a found code ends the screen, a miss requests the next
 * frame.
 */
package br.com.mibevel.base.widget;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import br.com.mibevel.base.R;
import br.com.mibevel.utils.ui.MibevelBaseActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * Reads a product bar code (EAN/UPC) with the back camera and returns it as the "ean" extra of an
 * OK result. The caller holds the camera permission before starting it.
 */
public class MibevelBarCodeScanner extends MibevelBaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * One reader, configured once in onCreate and reset after every attempt, so state from one
     * frame does not carry into the next.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private SurfaceHolder surfaceHolder;
    /**
     * True between surfaceCreated and surfaceDestroyed; startCamera will not open the camera while
     * it is false.
     */
    private boolean surfaceReady = false;
    private Camera camera;
    private HandlerThread decodeThread;
    /**
     * Non-null only between onResume and onPause; startCamera and onPreviewFrame use it to tell
     * whether the screen is active.
     */
    private Handler decodeHandler;
    private TextView hint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bar_code_scanner);
        setDisplayHomeAsUpEnabled(true);

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // With only these four formats allowed, no other kind of bar code is ever returned;
        // TRY_HARDER makes each attempt search more thoroughly.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);

        hint = findViewById(R.id.bar_code_scanner_hint);
        SurfaceView preview = findViewById(R.id.bar_code_scanner_preview);
        surfaceHolder = preview.getHolder();
        surfaceHolder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new thread on each resume, because onPause quits the previous one and a thread cannot
        // be started twice.
        decodeThread = new HandlerThread("BarCodeDecode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
        startCamera();
    }

    @Override
    protected void onPause() {
        // Releasing the camera first stops new frames; clearing decodeHandler then makes any
        // decode still running discard its outcome on the main thread.
        stopCamera();
        decodeThread.quit();
        decodeThread = null;
        decodeHandler = null;
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        stopCamera();
    }

    // Runs once both the surface and the decode thread exist, whichever comes last.
    private void startCamera() {
        // The camera check keeps a second call from opening it again when onResume and
        // surfaceCreated both find everything ready.
        if (camera != null || !surfaceReady || decodeHandler == null) {
            return;
        }
        try {
            int cameraId = findBackCamera();
            camera = Camera.open(cameraId);
            camera.setDisplayOrientation(getDisplayOrientation(cameraId));
            Camera.Parameters parameters = camera.getParameters();
            // Continuous focus is set only when the device lists it, since setParameters throws on
            // a mode the camera does not support.
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
            // A one-shot callback delivers a single frame, and the next is requested only after
            // this one is handled, so frames never pile up behind a slow decode.
            camera.setOneShotPreviewCallback(this);
        } catch (IOException | RuntimeException e) {
            // No camera, no permission or the camera is in use.
            stopCamera();
            // stopCamera has left camera null, so the next onResume or surfaceCreated tries to
            // open it again.
            hint.setText(R.string.bar_code_scanner_unavailable);
        }
    }

    private void stopCamera() {
        if (camera != null) {
            // Clearing the callback first keeps a pending frame request from firing after the
            // camera is released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private int findBackCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return id;
            }
        }
        // With no back-facing camera, camera 0 is used, whichever way it faces.
        return 0;
    }

    // Turns the sensor image to the screen's orientation.
    private int getDisplayOrientation(int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees;
        switch (getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                degrees = 0;
        }
        // Example: a sensor mounted at 90 degrees with the screen turned to 90 gives (90 - 90 +
        // 360) % 360 = 0, and with the screen upright gives 90; adding 360 keeps the result
        // non-negative.
        return (info.orientation - degrees + 360) % 360;
    }

    /**
     * One frame at a time: the next frame is asked for only after this one was decoded without a
     * result.
     */
    @Override
    public void onPreviewFrame(final byte[] data, Camera frameCamera) {
        // A frame that arrives after onPause is dropped.
        if (decodeHandler == null) {
            return;
        }
        // The size is read here on the main thread, where the camera is open, and captured for the
        // decode thread.
        final Camera.Size size = frameCamera.getParameters().getPreviewSize();
        // Capturing this handler lets the main-thread step below see whether the screen was
        // paused, or paused and resumed with a new handler, while the decode ran.
        final Handler handler = decodeHandler;
        handler.post(new Runnable() {
            @Override
            public void run() {
                final String code = decode(data, size.width, size.height);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (handler != decodeHandler) {
                            return;
                        }
                        if (code != null) {
                            setResult(RESULT_OK, new Intent().putExtra("ean", code));
                            finish();
                        } else if (camera != null) {
                            // camera is null if the surface went away meanwhile; no frame is
                            // requested then, and startCamera requests one when it reopens the
                            // camera.
                            camera.setOneShotPreviewCallback(MibevelBarCodeScanner.this);
                        }
                    }
                });
            }
        });
    }

    /**
     * Decodes the luminance plane of a preview frame as it is and, failing that, turned a quarter,
     * so a code held across the sensor's rows is read too.
     */
    private String decode(byte[] data, int width, int height) {
        // Only the first width times height bytes are read, the luminance plane of the preview's
        // default NV21 format.
        String code = decode(new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false));
        if (code == null) {
            // Clockwise quarter turn: pixel (x, y) of the width by height frame goes to row x,
            // column height - 1 - y of a height by width frame. With width 4 and height 2, pixel
            // (3, 0) lands at 3 * 2 + 1 = 7, the last cell.
            byte[] rotated = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    rotated[x * height + (height - 1 - y)] = data[y * width + x];
                }
            }
            code = decode(new PlanarYUVLuminanceSource(rotated, height, width, 0, 0, height, width, false));
        }
        return code;
    }

    /**
     * Synchronized because both attempts share one reader; any ReaderException, such as not found,
     * bad checksum or bad format, counts as no code, and reset runs after a hit and a miss alike.
     */
    private synchronized String decode(PlanarYUVLuminanceSource source) {
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }
}
