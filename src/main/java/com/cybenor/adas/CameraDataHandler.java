/*
 * Runs the whole read loop on CameraDataProcess's handler thread. It waits for the binder, fetches
 * the shared-memory descriptor with transaction 4099 and opens a channel on it. Then, while isRun
 * holds, it reads the flag byte and the frame and asks for the next frame with 4100. Each failure
 * along the way reposts message 0 after 1000 ms, so setup restarts from the descriptor request. It
 * works directly on CameraDataProcess's package fields, reusing the same parcels, buffers and Mat
 * for every frame.
 */
package com.cybenor.adas;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.util.Log;

import java.io.FileInputStream;

final class CameraDataHandler extends Handler {
    private CameraDataProcess process;

    CameraDataHandler(Looper looper, CameraDataProcess process) {
        super(looper);
        this.process = process;
    }

    @Override
    public final void handleMessage(Message msg) {
        Log.d("CameraDataProcess", "handleMessage() !");
        // The service connection sets mBinder; until then this polls once a second.
        if (process.mBinder == null) {
            Log.d("CameraDataProcess", "mBinder is null !");
            sendEmptyMessageDelayed(0, 1000);
            return;
        }
        try {
            // Empties the data parcel so the request carries no arguments.
            process.data.setDataPosition(0);
            process.data.setDataSize(0);
            process.mBinder.transact(4099, process.data, process.reply, 0);
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.d("CameraDataProcess", "mBinder transact faild !");
            sendEmptyMessageDelayed(0, 1000);
            return;
        }
        // The reply to 4099 carries the shared memory as a parcelable file descriptor.
        ParcelFileDescriptor pfd = process.reply.readParcelable(null);
        if (pfd == null) {
            Log.d("CameraDataProcess", "pfd is null !");
            sendEmptyMessageDelayed(0, 1000);
            return;
        }
        process.fileDescriptor = pfd.getFileDescriptor();
        try {
            process.memFi = new FileInputStream(process.fileDescriptor);
            process.fcin = process.memFi.getChannel();
        } catch (Exception e2) {
            e2.printStackTrace();
            sendEmptyMessageDelayed(0, 1000);
            return;
        }
        try {
            process.mBinder.transact(4100, process.data, process.reply, 0);
            while (process.isRun) {
                // Reads from offset 0 every time: first the one flag byte, then, with the channel
                // already one byte in, the frame that follows it.
                process.fcin.position(0L);
                process.bbuff.clear();
                process.canReadBuffer.clear();
                process.fcin.read(process.canReadBuffer);
                Log.d("CameraDataProcess", "bcanRead = " + process.canReadBuffer.get(0));
                // Only a positive flag marks a new frame; otherwise the loop reads the flag again
                // at once.
                if (process.canReadBuffer.get(0) > 0) {
                    process.fcin.read(process.bbuff);
                    Log.d("CameraDataProcess", "get yuv data");
                    process.yuvBytes = process.bbuff.array();
                    // 3110400 is 1920*1080*3/2, the byte size of yuvMat (1620 rows of 1920).
                    if (process.yuvBytes != null && process.yuvBytes.length == 3110400) {
                        process.yuvMat.put(0, 0, process.yuvBytes);
                        // Ends the handler without reposting when the frame's RGBA Mat has no
                        // native object.
                        if (process.mCameraFrame.rgba().getNativeObjAddr() == 0)
                            return;
                        process.listener.onFrameArrived(process.mCameraFrame);
                    }
                    // Rewinds both parcels so they can be reused for the 4100 request.
                    process.data.setDataPosition(0);
                    process.reply.setDataPosition(0);
                    process.mBinder.transact(4100, process.data, process.reply, 0);
                    Log.d("CameraDataProcess", "write yuv data");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("CameraDataProcess", "出错," + e.getMessage());
            Log.d("CameraDataProcess", "出错,mBinder = " + process.mBinder);
            sendEmptyMessageDelayed(0, 1000);
        }
    }
}
