package com.cybenor.adas;

import android.content.Context;
import android.util.Log;

import com.cybenor.adas.apiserver.model.BufferBean;
import com.cybenor.adas.apiserver.model.JavaCameraFrame;

import java.io.IOException;
import java.io.RandomAccessFile;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

/**
 * A camera view fed through shared memory: a file laid out as [1 flag byte][YUV frame]. A set
 * flag means a new frame; it is cleared once the frame is read.
 */
public class JavaCameraView2 extends CameraBridgeViewBase {
    private static final String TAG = "JavaCameraView2";

    private String mMemoryPath;
    private RandomAccessFile mMemory;
    private BufferBean mBufferBean;
    private Thread mThread;
    private Mat mFrameBuffer;
    private JavaCameraFrame mCameraFrame;
    boolean stopped = false;

    public JavaCameraView2(Context context, String memoryPath, int frameWidth, int frameHeight) {
        super(context);
        mMemoryPath = memoryPath;
        mFrameWidth = frameWidth;
        mFrameHeight = frameHeight;
    }

    @Override
    protected boolean connectCamera(int width, int height) {
        try {
            mMemory = new RandomAccessFile(mMemoryPath, "rw");
        } catch (IOException e) {
            Log.e(TAG, "Cannot open memory " + mMemoryPath);
            return false;
        }
        mBufferBean = new BufferBean(mFrameWidth * mFrameHeight * 3 / 2);
        mFrameBuffer = new Mat(mFrameHeight + mFrameHeight / 2, mFrameWidth, CvType.CV_8UC1);
        mCameraFrame = new JavaCameraFrame(mFrameBuffer, mFrameWidth, mFrameHeight);
        stopped = false;
        mThread = new Thread(new JavaCameraView2Worker(this));
        mThread.start();
        return true;
    }

    /**
     * Reads the flag byte and, when it is set, the frame after it; clears the flag and delivers
     * the frame.
     */
    void readMemoryByte() {
        try {
            mMemory.seek(0);
            if (mMemory.read(mBufferBean.isCanRead) < 1 || mBufferBean.isCanRead[0] <= 0) {
                return;
            }
            mMemory.readFully(mBufferBean.mBuffer);
            mMemory.seek(0);
            mMemory.write(0);
        } catch (IOException e) {
            Log.e(TAG, "Cannot read memory: " + e.getMessage());
            return;
        }
        mFrameBuffer.put(0, 0, mBufferBean.mBuffer);
        deliverAndDrawFrame(mCameraFrame);
    }

    @Override
    protected void disconnectCamera() {
        stopped = true;
        try {
            mThread.join();
            mMemory.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mCameraFrame.release();
        mFrameBuffer.release();
    }
}
