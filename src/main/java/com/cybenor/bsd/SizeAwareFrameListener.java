/*
 * Returns each frame's RGBA matrix to the view and passes the frame to the activity detector's
 * processDataAsynBack. Camera.Size objects supply the item width and height through the list item
 * accessor methods.
 */
package com.cybenor.bsd;

import android.hardware.Camera;

import com.cybenor.adas.CameraBridgeViewBase;
import com.cybenor.adas.apiserver.out.CvCameraViewFrame;

import org.opencv.core.Mat;

final class SizeAwareFrameListener implements CameraBridgeViewBase.CvCameraViewListener2, CameraBridgeViewBase.ListItemAccessor {
    private MainActivityBackNewPL activity;

    /**
     * Both constructors are private, and this one leaves activity null, so onCameraFrame needs an
     * instance built with the activity.
     */
    private SizeAwareFrameListener() {
    }

    private SizeAwareFrameListener(MainActivityBackNewPL mainActivityBackNewPL) {
        this.activity = mainActivityBackNewPL;
    }

    @Override
    public final int getWidth(Object obj) {
        return ((Camera.Size) obj).width;
    }

    @Override
    public final int getHeight(Object obj) {
        return ((Camera.Size) obj).height;
    }

    @Override
    public final void onCameraViewStarted() {
    }

    @Override
    public final Mat onCameraFrame(CvCameraViewFrame cvCameraViewFrame) {
        Mat rgba = cvCameraViewFrame.rgba();
        this.activity.detector.processDataAsynBack(cvCameraViewFrame);
        return rgba;
    }

    @Override
    public final void onCameraViewStopped() {
    }
}
