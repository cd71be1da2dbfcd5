/*
 * Callback interface that receives a camera frame when one arrives.
 */
package com.cybenor.adas;

import com.cybenor.adas.apiserver.out.CvCameraViewFrame;

public interface CameraDataArriveListener {
    void onFrameArrived(CvCameraViewFrame frame);
}
