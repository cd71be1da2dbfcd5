package com.cybenor;

import com.cybenor.adas.apiserver.model.JavaCameraFrame;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.videoio.VideoWriter;

/**
 * Synthetic road frames: gray road, two bright lane lines meeting at a vanishing point, dark boxes
 * as vehicles.
 */
public final class Frames {
    public static final int WIDTH = 640;
    public static final int HEIGHT = 480;

    private Frames() {
    }

    /**
     * The luma image: lane lines from (vpX, vpY) down to leftX and rightX at the bottom row.
     */
    public static Mat road(int width, int height, int vpX, int vpY, int leftX, int rightX, Rect... cars) {
        Mat gray = new Mat(height, width, CvType.CV_8UC1, new Scalar(100));
        Imgproc.line(gray, new Point(vpX, vpY), new Point(leftX, height - 1), new Scalar(255), 8);
        Imgproc.line(gray, new Point(vpX, vpY), new Point(rightX, height - 1), new Scalar(255), 8);
        for (Rect car : cars) {
            Imgproc.rectangle(gray, car, new Scalar(20), -1);
        }
        return gray;
    }

    /** The frame a camera gives for this luma image: NV21 with neutral chroma. */
    public static JavaCameraFrame frame(Mat gray) {
        return new JavaCameraFrame(yuv(gray), gray.cols(), gray.rows());
    }

    public static Mat yuv(Mat gray) {
        Mat yuv = new Mat(gray.rows() * 3 / 2, gray.cols(), CvType.CV_8UC1, new Scalar(128));
        gray.copyTo(yuv.submat(0, gray.rows(), 0, gray.cols()));
        return yuv;
    }

    public static byte[] nv21(Mat gray) {
        Mat yuv = yuv(gray);
        byte[] bytes = new byte[(int) yuv.total()];
        yuv.get(0, 0, bytes);
        return bytes;
    }

    /** A centred lane with one car ahead in it. */
    public static JavaCameraFrame centredWithCar() {
        return frame(road(WIDTH, HEIGHT, 320, 200, 60, 580, new Rect(290, 280, 60, 40)));
    }

    /** Writes the luma images as a colour MJPG video at 25 frames per second. */
    public static void writeVideo(String path, Mat... grays) {
        VideoWriter writer = new VideoWriter(path, VideoWriter.fourcc('M', 'J', 'P', 'G'), 25,
                new Size(grays[0].cols(), grays[0].rows()));
        Mat bgr = new Mat();
        for (Mat gray : grays) {
            Imgproc.cvtColor(gray, bgr, Imgproc.COLOR_GRAY2BGR);
            writer.write(bgr);
        }
        writer.release();
    }
}
