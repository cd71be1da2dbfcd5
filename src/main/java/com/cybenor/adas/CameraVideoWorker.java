/*
 * Runs the frame loop for a CameraVideoView on its own thread. It waits on the view's monitor
 * until a frame is flagged ready or the view stops, then clears the flag. While still holding the
 * lock, it draws the frame at readIndex if that buffer is non-empty. It then pauses 10 ms and
 * repeats until stopped.
 */
package com.cybenor.adas;

import android.util.Log;

final class CameraVideoWorker implements Runnable {
    private CameraVideoView view;

    CameraVideoWorker(CameraVideoView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        do {
            boolean hasFrame = false;
            synchronized (view) {
                try {
                    //等待有帧来的信号
                    while (!view.frameReady && !view.stopped)
                        view.wait();
                } catch (InterruptedException e) {
                    // An interrupt is only logged; the flags are checked again just below.
                    e.printStackTrace();
                }
                if (view.frameReady) {
                    view.frameReady = false;
                    hasFrame = true;
                }
                if (!view.stopped && hasFrame && !view.frameBuffers[view.readIndex].empty())
                    view.deliverAndDrawFrame(view.mCameraFrame[view.readIndex]);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } while (!view.stopped);
        Log.d("CameraVideoView", "Finish processing thread");
    }
}
