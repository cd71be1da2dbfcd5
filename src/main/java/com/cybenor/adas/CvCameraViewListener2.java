/*
 * Listener contract with start and stop notices and an onFrame that maps a camera frame to a Mat.
 */
package com.cybenor.adas;

import com.cybenor.adas.apiserver.out.CvCameraViewFrame;

import org.opencv.core.Mat;

public interface CvCameraViewListener2 {
    void onCameraViewStarted();

    void onCameraViewStopped();

    Mat onFrame(CvCameraViewFrame inputFrame);
}
