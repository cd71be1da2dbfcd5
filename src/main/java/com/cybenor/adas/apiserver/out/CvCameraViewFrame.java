/*
 * Lets frame consumers get a frame as an RGBA or grayscale OpenCV Mat; JavaCameraFrame implements
 * it.
 */
package com.cybenor.adas.apiserver.out;

import org.opencv.core.Mat;

public interface CvCameraViewFrame {

    public Mat rgba();   //返回RGBA图像

    public Mat gray();   //返回灰度图像
}
