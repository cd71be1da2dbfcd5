/*
 * Polling loop for a JavaCameraView2: it calls readMemoryByte, sleeps about 1 ms, and repeats
 * until stopped is set; the body runs once even if the view is already stopped.
 */
package com.cybenor.adas;

import android.util.Log;

final class JavaCameraView2Worker implements Runnable {
    private JavaCameraView2 view;

    JavaCameraView2Worker(JavaCameraView2 view) {
        this.view = view;
    }

    @Override
    public final void run() {
        do {
            view.readMemoryByte();
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } while (!view.stopped);
        Log.d("JavaCameraView", "Finish processing thread");
    }
}
