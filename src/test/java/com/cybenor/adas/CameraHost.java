package com.cybenor.adas;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.hardware.Camera;

/**
 * The host's part of a camera view under Robolectric: its surface, and Robolectric's camera
 * giving preview frames through the view's preview callback.
 */
public final class CameraHost {
    private CameraHost() {
    }

    /** The view's surface appears with the view's size. */
    public static void surfaceReady(CameraBridgeViewBase view) {
        shadowOf(view).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
    }

    /** The camera the view opened, or null. */
    public static Camera camera(JavaCameraView view) {
        return view.mCamera;
    }

    /** The camera gives one NV21 preview frame. */
    public static void preview(JavaCameraView view, byte[] nv21) {
        shadowOf(view.mCamera).invokePreviewCallback(nv21);
    }
}
