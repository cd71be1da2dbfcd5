/*
 * Runs the consumer side of a double-buffered camera view. It waits on the view's monitor until a
 * frame is flagged ready or the view stops, then flips readIndex and clears the flag under the
 * lock. It then delivers the buffer at 1 - readIndex outside the lock, and loops with a 1 ms sleep
 * until stopped is set.
 */
package com.cybenor.bsd;

import android.util.Log;

final class CameraWorker implements Runnable {
    private JavaCameraViewBack cameraView;

    CameraWorker(JavaCameraViewBack javaCameraViewBack) {
        this.cameraView = javaCameraViewBack;
    }

    @Override
    public final void run() {
        boolean frameReceived;
        do {
            synchronized (this.cameraView) {
                try {
                    // The loop re-checks after each wakeup, and a stopped view also ends the wait
                    // so the thread can leave.
                    while (!this.cameraView.frameReady && !this.cameraView.stopped) {
                        this.cameraView.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (this.cameraView.frameReady) {
                    // Flips the buffer, so the producer writes one buffer while the other, 1 -
                    // readIndex, is delivered.
                    this.cameraView.readIndex = 1 - this.cameraView.readIndex;
                    this.cameraView.frameReady = false;
                    frameReceived = true;
                } else {
                    frameReceived = false;
                }
            }
            // An empty buffer is skipped, so nothing is delivered until the producer has actually
            // filled that slot.
            if (!this.cameraView.stopped && frameReceived && !this.cameraView.frameBuffers[1 - this.cameraView.readIndex].empty()) {
                this.cameraView.deliverAndDrawFrame(this.cameraView.mCameraFrame[1 - this.cameraView.readIndex]);
            }
            try {
                Thread.sleep(1);
            } catch (InterruptedException e2) {
                e2.printStackTrace();
            }
        } while (!this.cameraView.stopped);
        Log.d("JavaCameraView", "Finish processing thread");
    }
}
