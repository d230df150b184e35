/* Stand-in for com.huawei.hms.ml.camera.CameraManager: a small working replacement written for this project (see README). */
package com.huawei.hms.ml.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.TextureView;

import java.io.IOException;

/** A plain camera on {@link android.hardware.Camera}, previewing into a TextureView. */
@SuppressWarnings("deprecation")
public class CameraManager {
    /** Told the chosen preview size, in camera (landscape) orientation. */
    public interface CameraSizeListener {
        void postPreviewSize(Point optimalSize);
    }

    private final CameraConfig config;
    private CameraSizeListener sizeListener;
    private Camera camera;

    public CameraManager(Context context, CameraConfig config) {
        this.config = config != null ? config : new CameraConfig.Factory().create();
    }

    public synchronized void setCameraSizeListener(CameraSizeListener listener) {
        sizeListener = listener;
    }

    /** Opens (or reuses) the camera, sets the preview size nearest the expected one, previews into the view. */
    public synchronized void initCamera(TextureView textureView) throws IOException {
        SurfaceTexture texture = textureView == null ? null : textureView.getSurfaceTexture();
        if (texture == null) {
            throw new IOException("TextureView has no SurfaceTexture yet");
        }
        Camera.Size best = null;
        try {
            camera = camera != null ? camera : Camera.open();
            if (camera == null) {
                throw new IOException("No camera available");
            }
            Camera.Parameters parameters = camera.getParameters();
            Point expect = config.expectSize != null ? config.expectSize : new Point();
            int bestDiff = Integer.MAX_VALUE;
            for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
                int diff = Math.abs(size.width - expect.x) + Math.abs(size.height - expect.y);
                if (diff < bestDiff) {
                    best = size;
                    bestDiff = diff;
                }
            }
            if (best != null) {
                parameters.setPreviewSize(best.width, best.height);
            }
            parameters.setRecordingHint(config.recordingHint);
            camera.setParameters(parameters);
            camera.setDisplayOrientation(config.orientation);
        } catch (RuntimeException e) {
            throw new IOException("Camera setup failed: " + e.getMessage(), e);
        }
        camera.setPreviewTexture(texture);
        if (best != null && sizeListener != null) {
            sizeListener.postPreviewSize(new Point(best.width, best.height));
        }
    }

    public synchronized void startPreview() {
        if (camera != null) {
            camera.startPreview();
        }
    }

    public synchronized void stopPreview() {
        if (camera != null) {
            camera.stopPreview();
        }
    }

    /** Asks the camera to focus; the timeout is not enforced here. */
    public synchronized void requestFocus(int timeoutMs) {
        try {
            if (camera != null) {
                camera.autoFocus((success, focused) -> { });
            }
        } catch (RuntimeException e) {
            // Focus is best effort.
        }
    }

    /** Stops the preview and releases the camera; a later initCamera opens it again. */
    public synchronized void onPause() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public synchronized void onDestroy() {
        onPause();
        sizeListener = null;
    }
}
