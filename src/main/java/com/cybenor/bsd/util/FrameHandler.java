/*
 * Runs frame recognition on its own HandlerThread. start creates the thread and a Handler on its
 * looper, dispatchFrame posts frames as message 2, and the handler passes each frame to
 * processor.onFrame, so processor must be set before frames arrive.
 */
package com.cybenor.bsd.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.cybenor.adas.apiserver.out.CvCameraViewFrame;
import com.cybenor.adas.util.FrameDispatcher.FrameListener;

/**
 * 负责调用识别的handler
 */

public final class FrameHandler {
    public FrameListener processor = null;
    public Handler handler = null;
    public HandlerThread thread;

    private FrameListener getProcessor() {
        return processor;
    }

    private void setProcessor(FrameListener processor) {
        this.processor = processor;
    }

    public final void start() {
        // Calling start again keeps the first thread.
        if (null != thread) {
            return;
        }
        thread = new HandlerThread("read_lan_thread2");
            thread.start();
        handler = new Handler(thread.getLooper()) {
            @Override
            public final void handleMessage(Message msg) {
                super.handleMessage(msg);
                processor.onFrame((CvCameraViewFrame) msg.obj);
            }
        };
    }
    /**
     * 把帧交给识别线程处理
     */
    private void dispatchFrame(CvCameraViewFrame frame) {
        if (null != thread && null != frame) {
            //只保留最新的一帧
            handler.removeMessages(2);
            handler.sendMessage(Message.obtain(handler, 2, frame));
        }
    }

    private void stop() {
        // Uses handler and thread directly, so start must have run first.
        handler.removeMessages(2);
        thread.quit();
        //退出线程，并清空循环器中的等待消息队列
        thread = null;
    }

}
