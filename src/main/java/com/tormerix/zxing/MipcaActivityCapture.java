/*
 * Runs one camera session and sends one broadcast. onCreate arms the timeout, surfaceCreated opens
 * the camera and registers for frames, surfaceChanged starts the preview, and each frame is
 * decoded as it arrives. Every exit (decoded code, timeout, back press, camera failure) goes
 * through sendResult, whose done flag lets only the first one broadcast and finish.
 */
package com.tormerix.zxing;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.tormerix.base.application.BaseApplication;
import com.tormerix.log.LogUtil;
import com.tormerix.services.BarcodeBroadcastReceiver;

/**
 * Scanner screen opened by ScanBinder.startScan: shows the camera preview, decodes each preview
 * frame and sends the first code found as a BarcodeResultAction broadcast. Gives up after
 * BaseApplication.ScanTimeout milliseconds, or when the user goes back.
 */
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * Created during construction on the main thread, so the timeout runs on that thread alongside
     * the camera and UI callbacks.
     */
    private final Handler handler = new Handler();
    private final MultiFormatReader reader = new MultiFormatReader();
    private Camera camera = null;
    private boolean done = false;

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            sendResult(null, BarcodeBroadcastReceiver.ERROR_TIMEOUT, "扫码超时");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SurfaceView preview = new SurfaceView(this);
        setContentView(preview);
        preview.getHolder().addCallback(this);
        // The timer starts before the camera opens, so the time spent opening it counts toward
        // ScanTimeout.
        handler.postDelayed(timeout, BaseApplication.getInstance().ScanTimeout);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Camera.open() returns null when there is no back-facing camera; the
            // setPreviewDisplay call then throws and the catch below reports ERROR_CAMERA.
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
        } catch (Exception e) {
            LogUtil.e(getClass(), e);
            sendResult(null, BarcodeBroadcastReceiver.ERROR_CAMERA, "摄像头打开失败");
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // camera is null when opening failed, and in that case the activity is already finishing.
        if (camera != null) {
            camera.startPreview();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (done) {
            return;
        }
        // Preview frames default to NV21, whose first width*height bytes are the luminance plane
        // this source reads; the crop covers the full frame and is not mirrored.
        Camera.Size size = cam.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
                size.width, size.height, false);
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            sendResult(result.getText(), 0, null);
        } catch (ReaderException e) {
            // no code in this frame: wait for the next one
        } finally {
            // reset clears the reader's state between frames, whether decoding succeeded or threw.
            reader.reset();
        }
    }

    @Override
    public void onBackPressed() {
        sendResult(null, BarcodeBroadcastReceiver.ERROR_CANCEL, "扫码取消");
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(timeout);
        releaseCamera();
        super.onDestroy();
    }

    private void sendResult(String barcode, int errorCode, String detail) {
        if (done) {
            return;
        }
        done = true;
        Intent intent = new Intent(BarcodeBroadcastReceiver.ACTION);
        // Limits delivery to receivers in this app's package.
        intent.setPackage(getPackageName());
        if (barcode != null) {
            intent.putExtra(BarcodeBroadcastReceiver.EXTRA_BARCODE, barcode);
        } else {
            intent.putExtra(BarcodeBroadcastReceiver.EXTRA_ERROR_CODE, errorCode);
            intent.putExtra(BarcodeBroadcastReceiver.EXTRA_ERROR_DETAIL, detail);
        }
        sendBroadcast(intent);
        // finish() leads to onDestroy, which cancels the pending timeout and releases the camera.
        finish();
    }

    private void releaseCamera() {
        if (camera != null) {
            // Clearing the callback first stops frames from arriving while the camera is being
            // released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
