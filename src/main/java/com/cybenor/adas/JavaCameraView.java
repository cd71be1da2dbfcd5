/*
 * Feeds the view from the device camera. connectCamera opens the camera, picks the largest
 * supported preview size within the surface and the max frame size, requests NV21, and then sizes
 * everything from what the camera actually accepted. onPreviewFrame copies each frame from one
 * reused callback buffer into frameBuffers[readIndex] under the view's monitor and notifies. The
 * worker from createWorker runs on its own thread and uses the same fields. disconnectCamera sets
 * stopped, wakes and joins the worker, and only then stops the camera and frees the Mats.
 */
package com.cybenor.adas;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;

import com.cybenor.adas.apiserver.model.JavaCameraFrame;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Size;

/**
 * Camera preview (android.hardware.Camera) into two YUV Mats. The preview callback fills
 * frameBuffers[readIndex]; the worker flips the index and delivers the other one.
 */
public class JavaCameraView extends CameraBridgeViewBase implements Camera.PreviewCallback {
    private static final String TAG = "JavaCameraView";

    protected Camera mCamera;
    protected int mCameraIndex;
    private byte[] mBuffer;
    private SurfaceTexture mSurfaceTexture;
    private Thread mThread;
    /**
     * Public so the worker classes, including CameraWorker in the bsd package, can reach them;
     * onPreviewFrame and disconnectCamera write them under this view's monitor.
     */
    public Mat[] frameBuffers;
    public JavaCameraFrame[] mCameraFrame;
    public int readIndex = 0;
    public boolean frameReady = false;
    public boolean stopped = false;

    public JavaCameraView(Context context, int cameraId) {
        super(context);
        mCameraIndex = cameraId;
    }

    /**
     * The delivering thread's work; JavaCameraWorker unless a subclass delivers otherwise.
     */
    protected Runnable createWorker() {
        return new JavaCameraWorker(this);
    }

    @Override
    protected boolean connectCamera(int width, int height) {
        try {
            // Camera.open throws when the camera is busy or absent; the catch only logs, and the
            // null check below then fails the connect.
            mCamera = Camera.open(mCameraIndex);
        } catch (RuntimeException e) {
            Log.e(TAG, "Camera is not available (in use or does not exist): " + e.getMessage());
        }
        if (mCamera == null) {
            return false;
        }
        try {
            Camera.Parameters params = mCamera.getParameters();
            Size frameSize = calculateCameraFrameSize(params.getSupportedPreviewSizes(), new JavaCameraSizeAccessor(),
                    width, height);
            // NV21 is only requested; the format actually in use is read back below and passed to
            // each frame.
            params.setPreviewFormat(ImageFormat.NV21);
            params.setPreviewSize((int) frameSize.width, (int) frameSize.height);
            mCamera.setParameters(params);
            // Read again because the values the camera accepted decide every size below.
            params = mCamera.getParameters();
            mFrameWidth = params.getPreviewSize().width;
            mFrameHeight = params.getPreviewSize().height;
            int format = params.getPreviewFormat();
            // For example, 640x480 NV21 at 12 bits per pixel gives 460800 bytes.
            mBuffer = new byte[mFrameWidth * mFrameHeight * ImageFormat.getBitsPerPixel(format) / 8];
            mCamera.addCallbackBuffer(mBuffer);
            // In with-buffer mode each frame is written into mBuffer, which has to be handed back
            // after every frame.
            mCamera.setPreviewCallbackWithBuffer(this);
            frameBuffers = new Mat[2];
            mCameraFrame = new JavaCameraFrame[2];
            for (int i = 0; i < 2; i++) {
                // For a 640x480 frame this is 720 rows of 640 bytes: Y first, then the chroma, the
                // same byte count as mBuffer.
                frameBuffers[i] = new Mat(mFrameHeight + mFrameHeight / 2, mFrameWidth, CvType.CV_8UC1);
                mCameraFrame[i] = new JavaCameraFrame(frameBuffers[i], mFrameWidth, mFrameHeight, format);
            }
            // The camera previews into this texture; what appears on screen is drawn by
            // deliverAndDrawFrame.
            mSurfaceTexture = new SurfaceTexture(10);
            mCamera.setPreviewTexture(mSurfaceTexture);
            mCamera.startPreview();
        } catch (Exception e) {
            Log.e(TAG, "Camera setup failed: " + e.getMessage());
            // On any setup failure the camera is released and the connect fails.
            mCamera.release();
            mCamera = null;
            return false;
        }
        stopped = false;
        frameReady = false;
        // The worker starts only after the buffers exist and the stopped and frameReady flags are
        // reset.
        mThread = new Thread(createWorker());
        mThread.start();
        return true;
    }

    @Override
    protected void disconnectCamera() {
        synchronized (this) {
            stopped = true;
            // Wakes a worker waiting on this monitor so that it sees stopped.
            notify();
        }
        try {
            if (mThread != null) {
                mThread.join();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mThread = null;
        synchronized (this) {
            if (mCamera != null) {
                mCamera.stopPreview();
                mCamera.setPreviewCallback(null);
                mCamera.release();
                mCamera = null;
            }
            // The Mats are freed under the monitor, and onPreviewFrame returns early once stopped
            // is set, so a late preview frame never writes into released Mats.
            for (int i = 0; i < 2; i++) {
                mCameraFrame[i].release();
                frameBuffers[i].release();
            }
        }
    }

    @Override
    public void onPreviewFrame(byte[] frame, Camera camera) {
        synchronized (this) {
            if (stopped) {
                return;
            }
            frameBuffers[readIndex].put(0, 0, frame);
            frameReady = true;
            notify();
        }
        if (mCamera != null) {
            // Hands the buffer back to the camera; without this, no further preview frames arrive.
            mCamera.addCallbackBuffer(mBuffer);
        }
    }
}
