/*
 * Opens the camera when the preview surface exists, and stops and releases it when the surface
 * goes, so the camera is held only while visible. Each preview frame is handed to a ZXing QR
 * reader; frames without a code are dropped and the next one is tried. The first decoded text
 * becomes the activity result and the screen closes. If the camera cannot be opened, a toast is
 * shown and the screen closes with no result set.
 */
package com.valmerel.ksola2019b;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * Camera preview that reads a session's QR code (cfm://qr): the first code's text goes back to
 * Act_Home as "sessionId".
 */
@SuppressWarnings("deprecation")
public class Act_QrReader extends AppCompatActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private Camera mCamera;
    /**
     * One reader serves every frame, which is why it is reset after each decode attempt.
     */
    private final QRCodeReader mReader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_qr_reader);

        assert getSupportActionBar() != null;
        getSupportActionBar().hide();

        SurfaceView sv_camera = (SurfaceView) findViewById(R.id.sv_camera);
        sv_camera.getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Camera.open() with no argument opens the first back-facing camera and returns null
            // when there is none, hence the explicit check.
            mCamera = Camera.open();
            if (mCamera == null) {
                throw new IOException("no back camera");
            }
            Camera.Parameters params = mCamera.getParameters();
            // Continuous focus is set only when the camera supports it, because setting an
            // unsupported mode makes setParameters fail.
            if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                mCamera.setParameters(params);
            }
            // This rotates only the on-screen preview for portrait; the frame bytes passed to
            // onPreviewFrame are not rotated.
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewDisplay(holder);
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
        } catch (IOException | RuntimeException e) {
            // RuntimeException covers Camera.open failing when the camera is busy or permission is
            // missing.
            Toast.makeText(this, R.string.msg_no_camera, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mCamera != null) {
            // The callback is cleared before stopping so no frame arrives for a released camera.
            // Nulling mCamera makes a second call do nothing.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames can keep arriving after a successful decode has called finish; they are ignored.
        if (isFinishing()) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The first width*height bytes of an NV21 preview frame are the luminance plane, which is
        // all the reader needs. The crop covers the whole frame: a 640 by 480 preview uses bytes 0
        // to 307199.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false);
        try {
            Result result = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            // RESULT_OK carries the decoded text in the extra named sessionId.
            setResult(RESULT_OK, new Intent().putExtra("sessionId", result.getText()));
            finish();
        } catch (ReaderException e) {
            // no QR code in this frame
        } finally {
            // Resetting clears the reader's state between frames, whether or not a code was found.
            mReader.reset();
        }
    }
}
