/*
 * Plays a video file as the camera source. connectCamera opens the video, sizes one YV12 buffer
 * from its frame size and starts two threads. This class's run reads frames, converts each into
 * frameBuffers[0] under the view's monitor, sets frameReady and notifies, while the
 * CameraVideoWorker thread delivers them. disconnectCamera sets stopped, wakes any waiter, joins
 * both threads and only then releases the capture and the Mats.
 */
package com.cybenor.adas;

import android.content.Context;
import android.graphics.ImageFormat;
import android.util.Log;

import com.cybenor.adas.apiserver.model.JavaCameraFrame;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;
import org.opencv.videoio.VideoCapture;
import org.opencv.videoio.Videoio;

/**
 * A camera view fed by a recorded video: each frame read with OpenCV's VideoCapture is put into
 * the YUV layout JavaCameraFrame reads, and CameraVideoWorker delivers it.
 */
public class CameraVideoView extends CameraBridgeViewBase implements Runnable {
    private static final String TAG = "CameraVideoView";

    private String mVideoPath;
    private VideoCapture mCapture;
    private Thread mReader;
    private Thread mThread;
    /**
     * Each buffer holds height*3/2 rows of single bytes, the YV12 layout.
     */
    Mat[] frameBuffers;
    JavaCameraFrame[] mCameraFrame;
    int readIndex = 0;
    boolean frameReady = false;
    boolean stopped = false;

    public CameraVideoView(Context context, String videoPath) {
        super(context);
        mVideoPath = videoPath;
    }

    @Override
    protected boolean connectCamera(int width, int height) {
        mCapture = new VideoCapture(mVideoPath);
        if (!mCapture.isOpened()) {
            Log.e(TAG, "Cannot open video " + mVideoPath);
            mCapture.release();
            return false;
        }
        mFrameWidth = (int) mCapture.get(Videoio.CAP_PROP_FRAME_WIDTH);
        mFrameHeight = (int) mCapture.get(Videoio.CAP_PROP_FRAME_HEIGHT);
        // For example, a 640x480 video gives a buffer of 720 rows by 640 columns.
        frameBuffers = new Mat[] { new Mat(mFrameHeight + mFrameHeight / 2, mFrameWidth, CvType.CV_8UC1) };
        mCameraFrame = new JavaCameraFrame[] {
                new JavaCameraFrame(frameBuffers[0], mFrameWidth, mFrameHeight, ImageFormat.YV12) };
        stopped = false;
        frameReady = false;
        mThread = new Thread(new CameraVideoWorker(this));
        mThread.start();
        mReader = new Thread(this);
        mReader.start();
        return true;
    }

    /**
     * Reads the video at its frame rate until its end or until the view stops.
     */
    @Override
    public void run() {
        double fps = mCapture.get(Videoio.CAP_PROP_FPS);
        // For example, 25 fps gives 40 ms and 30 fps gives 33 ms; when the rate is unknown or 0,
        // the interval is 40 ms.
        long interval = fps > 0 ? (long) (1000 / fps) : 40;
        Mat bgr = new Mat();
        // Reading stops at the end of the video, when a read fails, or once stopped is set.
        while (!stopped && mCapture.read(bgr) && !bgr.empty()) {
            synchronized (this) {
                // Writes under the view's monitor, the same one disconnectCamera locks and
                // notifies on.
                Imgproc.cvtColor(bgr, frameBuffers[readIndex], Imgproc.COLOR_BGR2YUV_YV12);
                frameReady = true;
                notify();
            }
            try {
                // Paces reading at the video's own rate; an interrupt ends the reading.
                Thread.sleep(interval);
            } catch (InterruptedException e) {
                break;
            }
        }
        bgr.release();
        Log.d(TAG, "End of video");
    }

    @Override
    protected void disconnectCamera() {
        synchronized (this) {
            stopped = true;
            notify();
        }
        try {
            // Both threads are joined before anything is released, so neither touches the capture
            // or the Mats afterwards.
            mReader.join();
            mThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mCapture.release();
        mCameraFrame[0].release();
        frameBuffers[0].release();
    }
}
