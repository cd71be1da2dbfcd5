/*
 * Stand-in for OpenCV's Android helper org.opencv.android.Utils, which Debian's desktop OpenCV jar
 * lacks. Only the member this project calls: matToBitmap, copying the Mat's pixels into the
 * bitmap.
 */
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class Utils {

    /**
     * Copies an 8-bit gray, RGB or RGBA Mat into an ARGB_8888 bitmap of the same size.
     *
     * @throws IllegalArgumentException when size or type do not fit
     */
    public static void matToBitmap(Mat mat, Bitmap bitmap) {
        int width = mat.cols();
        int height = mat.rows();
        if (bitmap.getWidth() != width || bitmap.getHeight() != height || mat.depth() != CvType.CV_8U
                || bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            throw new IllegalArgumentException("Mat " + mat + " does not fit bitmap " + bitmap.getWidth() + "x"
                    + bitmap.getHeight() + " " + bitmap.getConfig());
        }
        Mat rgba = new Mat();
        if (mat.channels() == 1) {
            Imgproc.cvtColor(mat, rgba, Imgproc.COLOR_GRAY2RGBA);
        } else if (mat.channels() == 3) {
            Imgproc.cvtColor(mat, rgba, Imgproc.COLOR_RGB2RGBA);
        } else if (mat.channels() == 4) {
            mat.copyTo(rgba);
        } else {
            throw new IllegalArgumentException("Mat " + mat + " has " + mat.channels() + " channels");
        }
        byte[] bytes = new byte[width * height * 4];
        rgba.get(0, 0, bytes);
        rgba.release();
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int r = bytes[i * 4] & 0xff;
            int g = bytes[i * 4 + 1] & 0xff;
            int b = bytes[i * 4 + 2] & 0xff;
            int a = bytes[i * 4 + 3] & 0xff;
            pixels[i] = (a << 24) | (r << 16) | (g << 8) | b;
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }
}
