/*
 * Hands each camera frame to the activity detector's processDataAsynBack and returns the frame's
 * RGBA matrix to be drawn. The start and stop callbacks do nothing.
 */
package com.cybenor.bsd;

import com.cybenor.adas.CameraBridgeViewBase;
import com.cybenor.adas.apiserver.out.CvCameraViewFrame;

import org.opencv.core.Mat;

final class PlainFrameListener implements CameraBridgeViewBase.CvCameraViewListener2 {
    private MainActivityBackNewPL activity;

    /**
     * The only constructor is private, so instances can be created only from inside this class.
     */
    private PlainFrameListener(MainActivityBackNewPL mainActivityBackNewPL) {
        this.activity = mainActivityBackNewPL;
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
