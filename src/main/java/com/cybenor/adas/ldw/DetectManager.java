/*
 * Ties lane and car detection together: a LaneAdasController runs the algorithms, a
 * FrameDispatcher carries camera frames to its handler and thread, and a FrameDetector bound to
 * this manager turns each frame into results. start() copies config assets and initializes the
 * algorithms, startListening() binds the detector and starts the dispatcher, onFrame() queues
 * frames, and stop() releases the lane algorithm and ends the thread. Per-frame output goes
 * through the shared LaneStabilizer into the LaneResultHolder for lanes and the
 * ForwardCollisionWarner for cars. Static helpers convert YUV byte data and OpenCV Mats to RGB,
 * byte arrays and bitmaps.
 */
package com.cybenor.adas.ldw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.os.Message;
import android.util.Log;

import com.cybenor.adas.CameraBridgeViewBase;
import com.cybenor.adas.apiserver.out.CvCameraViewFrame;
import com.cybenor.adas.control.LaneAdasController;
import com.cybenor.adas.dao.DetectDataInfo;
import com.cybenor.adas.util.FrameDispatcher;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public final class DetectManager {
    /**
     * Package-private fields here are read and written directly by FrameDetector for each frame.
     */
    LaneResultHolder resultHolder;
    ForwardCollisionWarner carDataSink;
    LaneAdasController cameraModule;
    private Context context;
    LaneStabilizer stabilizer;
    private FrameDispatcher frameProcessor;
    /**
     * Raw controller result of the most recent frame; FrameDetector takes car data from it even
     * when the lane it publishes is replaced.
     */
    DetectDataInfo latestInfo;
    private CameraBridgeViewBase.CvCameraViewListener viewListener;

    public final LaneResultHolder getResultHolder() {
        return resultHolder;
    }

    public final ForwardCollisionWarner getCarDataSink() {
        return carDataSink;
    }

    /**
     * The context is only passed to the controller; the stabilizer starts with an empty history
     * and zero averages.
     */
    public DetectManager(Context context, FrameDispatcher bridge) {
        this.cameraModule = new LaneAdasController(context);
        this.frameProcessor = bridge;
        this.resultHolder = new LaneResultHolder();
        this.carDataSink = new ForwardCollisionWarner();
        stabilizer = new LaneStabilizer();
    }

    public final void start() {
        cameraModule.copyConfigAssets();
        cameraModule.initAlgorithms();
    }

    private void initListening() {
        frameProcessor.listener = new FrameDetector(this);
        frameProcessor.start();
    }

    /**
     * Expects the dispatcher's thread to exist, meaning listening was started and stop was not
     * already called.
     */
    public final void stop() {
        cameraModule.releaseLane();
        // Pending frames are dropped before the thread quits. Nulling thread makes later
        // onFrame calls do nothing.
        frameProcessor.handler.removeMessages(1);
        frameProcessor.thread.quit();
        frameProcessor.thread = null;
    }

    /**
     * Each call installs a new FrameDetector, but all of them share this manager's stabilizer and
     * result sinks.
     */
    public final void startListening() {
        frameProcessor.listener = new FrameDetector(this);
        frameProcessor.start();
    }

    /**
     * Binds the detector without starting the dispatcher.
     */
    private void bindListener() {
        frameProcessor.listener = new FrameDetector(this);
    }

    private CameraBridgeViewBase.CvCameraViewListener getViewListener() {
        return viewListener;
    }

    private void setViewListener(CameraBridgeViewBase.CvCameraViewListener listener) {
        this.viewListener = listener;
    }


    /**
     * Removing pending message 1 before sending keeps at most one frame waiting: if the worker is
     * busy, a newer frame replaces the queued one instead of piling up. Null frames and calls made
     * while the dispatcher has no thread are ignored.
     */
    public final void onFrame(CvCameraViewFrame frame) {
        if (frameProcessor.thread != null && frame != null) {
            frameProcessor.handler.removeMessages(1);
            frameProcessor.handler.sendMessage(
                    Message.obtain(frameProcessor.handler, 1, frame));
        }
    }

    /**
     * Returns whatever the controller's passData returns; the setters below forward their
     * arguments unchanged.
     */
    public final int setOption(String option1, String option2, String option3) {
        return cameraModule.passData(option1, option2, option3);
    }

    public final void setVanishPointParams(int x, int y, int mode) {
        cameraModule.setVanishPointParams(x, y, mode);
    }

    public final void setDetectState(int laneState, int carState, int peopleState) {
        cameraModule.setDetectState(laneState, carState, peopleState);
    }

    public final void setWarnConfig(int type, int carSpeed, int sensitivity,
            int passTime, int anticipateTime) {
        cameraModule.setWarnConfig(type, carSpeed, sensitivity, passTime, anticipateTime);
    }

    public final void setLdwParameter(float level) {
        cameraModule.setLdwParameter(level);
    }

    /**
     * Leaves every field null, so the other instance methods rely on the two-argument constructor.
     */
    public DetectManager() {
    }

    /**
     * The buffer holds a full-height luma plane plus half as many chroma rows, so a 640x480 frame
     * becomes a single-channel Mat of 720 rows by 640 columns. Height comes before width here, the
     * reverse of nv21ToMat.
     */
    private static Mat yuvToMat(byte[] data, int height, int width, int format) {
        Mat yuv = new Mat(height + height / 2, width, CvType.CV_8UC1);
        yuv.put(0, 0, data);
        Mat rgb = new Mat();

        if (format == ImageFormat.NV21) {
            // Both conversions below request four output channels.
            Imgproc.cvtColor(yuv, rgb, Imgproc.COLOR_YUV2RGBA_NV21, 4);
        } else if (format == ImageFormat.YV12) {
            Imgproc.cvtColor(yuv, rgb, Imgproc.COLOR_YUV2RGB_YV12, 4);
        } else if (format != ImageFormat.YUV_420_888) {
            // YUV_420_888 frames are returned without conversion
            throw new IllegalArgumentException("Preview Format can be NV21 or YV12");
        }
        return rgb;
    }

    /**
     * Same layout as yuvToMat but always NV21; any exception is printed and turned into a null
     * result.
     */
    private static Mat nv21ToMat(byte[] data, int width, int height) {
        try {
            Mat yuv = new Mat(height + height / 2, width, CvType.CV_8UC1);
            yuv.put(0, 0, data);
            Mat rgb = new Mat();
            Imgproc.cvtColor(yuv, rgb, Imgproc.COLOR_YUV2RGBA_NV21, 4);
            return rgb;
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Converts a four-channel RGBA Mat to three-channel BGR; null input gives null.
     */
    private static Mat toRgb(Mat mat) {
        Mat out = new Mat();
        if (mat != null) {
            Imgproc.cvtColor(mat, out, Imgproc.COLOR_RGBA2BGR);
            return out;
        }
        return null;
    }

    /**
     * The buffer is sized as one byte per element per channel, which fits 8-bit Mats; a 640x480
     * RGBA Mat yields 1,228,800 bytes.
     */
    private static byte[] matToBytes(Mat mat) {
        byte[] buffer = new byte[(int) (mat.total() * mat.channels())];
        mat.get(0, 0, buffer);
        return buffer;
    }

    /**
     * Returns false instead of throwing, after logging the Mat description, the bitmap's
     * width*height and the exception message.
     */
    private static boolean copyToBitmap(Mat mat, Bitmap bitmap) {
        try {
            Utils.matToBitmap(mat, bitmap);
            return true;
        } catch (Exception exception) {
            Log.e("matprocess", new StringBuilder("Mat type: ").append(mat).toString());
            Log.e("matprocess", new StringBuilder("Bitmap type: ").append(bitmap.getWidth()).append("*").append(bitmap.getHeight()).toString());
            Log.e("matprocess", new StringBuilder("Utils.matToBitmap() throws an exception: ").append(exception.getMessage()).toString());
            return false;
        }
    }

}
