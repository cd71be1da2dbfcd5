/*
 * Holds the state that CameraDataHandler works on. start binds the service, sets isRun and starts
 * a handler thread whose first message begins the read loop. stop clears isRun, quits that looper
 * and unbinds the service. The parcels, buffers and YUV Mat are allocated once and reused, and
 * mCameraFrame wraps yuvMat, so every frame reaches the listener as the same object.
 */
package com.cybenor.adas;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Parcel;

import com.cybenor.adas.apiserver.model.JavaCameraFrame;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

/**
 * Frames from a camera service over Binder: transaction 4099 hands over the shared memory
 * ([1 flag byte][one 1920x1080 YUV420 frame]), 4100 asks for the next frame. CameraDataHandler
 * reads them on its own thread.
 */
public class CameraDataProcess {
    private Context context;
    private ComponentName component;
    private BinderConnection connection;
    private HandlerThread handlerThread;
    /**
     * Set through BinderConnection; the handler polls it until it is non-null.
     */
    IBinder mBinder;
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    FileInputStream memFi;
    FileChannel fcin;
    FileDescriptor fileDescriptor;
    ByteBuffer canReadBuffer = ByteBuffer.allocate(1);
    ByteBuffer bbuff = ByteBuffer.allocate(3110400);
    byte[] yuvBytes;
    /**
     * 1080 rows of Y plus 540 rows of chroma gives 1920*1620 = 3110400 bytes, the same as bbuff.
     */
    Mat yuvMat = new Mat(1620, 1920, CvType.CV_8UC1);
    JavaCameraFrame mCameraFrame = new JavaCameraFrame(yuvMat, 1920, 1080);
    /**
     * Volatile because stop writes it on the caller's thread while the handler loop reads it.
     */
    volatile boolean isRun;
    CameraDataArriveListener listener;

    public interface CameraDataArriveListener extends com.cybenor.adas.CameraDataArriveListener {
    }

    public CameraDataProcess(Context context, ComponentName component, CameraDataArriveListener listener) {
        this.context = context;
        this.component = component;
        this.listener = listener;
    }

    public void start() {
        connection = new BinderConnection(this);
        context.bindService(new Intent().setComponent(component), connection, Context.BIND_AUTO_CREATE);
        // Set before the first message so that the loop is entered; binding completes
        // asynchronously, so the handler waits for mBinder.
        isRun = true;
        handlerThread = new HandlerThread("camera_data_process");
        handlerThread.start();
        new CameraDataHandler(handlerThread.getLooper(), this).sendEmptyMessage(0);
    }

    public void stop() {
        // Cleared first so the read loop exits; quitSafely then ends the looper after the current
        // message.
        isRun = false;
        handlerThread.quitSafely();
        context.unbindService(connection);
    }
}
