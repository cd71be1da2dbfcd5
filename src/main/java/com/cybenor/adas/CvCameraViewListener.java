/*
 * Listener contract for a camera view: start and stop notices, a Mat frame source, and lifecycle
 * hooks.
 */
package com.cybenor.adas;

import org.opencv.core.Mat;

public interface CvCameraViewListener {
    void onCameraViewStarted();

    void onCameraViewStopped();

    Mat getFrame();

    void onResume();

    void onPause();

    void onDestroy();

    void onStop();
}
