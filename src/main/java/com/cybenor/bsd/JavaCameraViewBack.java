package com.cybenor.bsd;

import android.content.Context;

import com.cybenor.adas.JavaCameraView;

/**
 * The BSD app's camera view: JavaCameraView's camera, delivered by CameraWorker.
 */
public class JavaCameraViewBack extends JavaCameraView {

    public JavaCameraViewBack(Context context, int cameraId) {
        super(context, cameraId);
    }

    @Override
    protected Runnable createWorker() {
        return new CameraWorker(this);
    }
}
