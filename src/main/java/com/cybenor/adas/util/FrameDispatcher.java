/*
 * Moves camera frames from the calling thread to one background HandlerThread, where the
 * listener's onFrame runs. start creates the thread and its Handler once. dispatchFrame drops any
 * frame still queued and posts the new one as message 1. stop removes the pending message and
 * quits the thread. The listener must be set before a frame is handled, since handleMessage calls
 * it without a null check.
 */
package com.cybenor.adas.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.cybenor.adas.apiserver.out.CvCameraViewFrame;

public final class FrameDispatcher {
	public FrameListener listener;
	public Handler handler = null;
	public HandlerThread thread;

	public final void start() {
        // A second start while running is ignored, so only one thread and handler exist.
        if (thread != null) {
          return;
        }
        thread = new HandlerThread("read_lan_thread");
        thread.start();
        handler = new Handler(thread.getLooper()) {
          @Override
          public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs on the background thread, one frame at a time, in the order the frames were
            // posted.
            listener.onFrame((CvCameraViewFrame) msg.obj);
          }
        };
      }
    	
    	private void stop() {
            // stop expects start to have run; afterwards thread is null, so dispatchFrame ignores
            // frames until start is called again.
            handler.removeMessages(1);
            thread.quit();
            thread = null;
    	}

	public interface FrameListener {
		void onFrame(CvCameraViewFrame frame);
	}

	private FrameListener getListener() {
		return listener;
	}

	private void setListener(FrameListener listener) {
		this.listener = listener;
	}

	private void dispatchFrame(CvCameraViewFrame frame) {
		if (thread == null || frame == null) {
			return;
		}
		// only the newest frame is kept pending
		handler.removeMessages(1);
		handler.sendMessage(Message.obtain(handler, 1, frame));
	}
}
