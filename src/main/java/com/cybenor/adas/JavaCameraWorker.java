/*
 * Consumer thread for a JavaCameraView's two frame slots. Under the view's lock, it waits for a
 * ready frame or a stop, then flips readIndex and clears the flag. After releasing the lock, it
 * draws the slot it just flipped away from. It sleeps 1 ms per pass until stopped.
 */
package com.cybenor.adas;

import android.util.Log;

final class JavaCameraWorker implements Runnable {
    private JavaCameraView view;

    JavaCameraWorker(JavaCameraView view) {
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
                    e.printStackTrace();
                }
                if (view.frameReady) {
                    // Swap the double buffer index
                    view.readIndex = 1 - view.readIndex;
                    view.frameReady = false;
                    hasFrame = true;
                }
            }
            // Example: if readIndex was 0 and flipped to 1, then 1 - readIndex is 0, so slot 0,
            // the one flagged ready, is checked and drawn here.
            if (!view.stopped && hasFrame && !view.frameBuffers[1 - view.readIndex].empty())
                view.deliverAndDrawFrame(view.mCameraFrame[1 - view.readIndex]);
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } while (!view.stopped);
        Log.d("JavaCameraView", "Finish processing thread");
    }
}
