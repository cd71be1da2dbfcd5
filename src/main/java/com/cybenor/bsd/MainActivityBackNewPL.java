package com.cybenor.bsd;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.cybenor.bsd.apiserver.AdasBackServer;
import com.cybenor.bsd.apiserver.AdasBsdConf;

/**
 * The BSD app: the back camera filling the screen, blind-spot detection on its frames, and two
 * lines dragged over the preview to set the vanishing point. It declares no inner class: javac
 * would name one MainActivityBackNewPL$1, the name of its init listener.
 */
public class MainActivityBackNewPL extends Activity {
    /** The camera frame size the detector is configured for. */
    static final int FRAME_WIDTH = 640;
    static final int FRAME_HEIGHT = 480;
    /** A line's handle is 40 px wide, the line in its middle (20 px in, as $3 and $4 read it). */
    private static final int LINE_SIZE = 40;

    AdasBackServer detector;
    JavaCameraViewBack cameraView;
    View xLineView;
    View yLineView;
    int lastRawX;
    int lastRawY;
    int lineX;
    int lineY;
    int minX;
    int maxX;
    int minY;
    int maxY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        maxX = metrics.widthPixels;
        maxY = metrics.heightPixels;

        detector = new AdasBackServer(this);
        detector.setDetectInitSuccessListener(new MainActivityBackNewPL$1(this));
        detector.setActiveSuccessListener(new MainActivityBackNewPL$2());
        detector.initConf(FRAME_WIDTH, FRAME_HEIGHT);
        lineX = minX + (int) (AdasBsdConf.VP_X * (maxX - minX) / FRAME_WIDTH);
        lineY = minY + (int) (AdasBsdConf.VP_Y * (maxY - minY) / FRAME_HEIGHT);

        FrameLayout root = new FrameLayout(this);
        cameraView = new JavaCameraViewBack(this, 0);
        cameraView.setMaxFrameSize(FRAME_WIDTH, FRAME_HEIGHT);
        cameraView.setCvCameraViewListener(new BackFrameListener(this));
        root.addView(cameraView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        xLineView = new View(this);
        xLineView.setBackgroundColor(Color.parseColor("#00FF00"));
        xLineView.setOnTouchListener(new MainActivityBackNewPL$3(this));
        FrameLayout.LayoutParams xParams = new FrameLayout.LayoutParams(LINE_SIZE,
                FrameLayout.LayoutParams.MATCH_PARENT);
        xParams.leftMargin = lineX - LINE_SIZE / 2;
        root.addView(xLineView, xParams);
        yLineView = new View(this);
        yLineView.setBackgroundColor(Color.parseColor("#00FF00"));
        yLineView.setOnTouchListener(new MainActivityBackNewPL$4(this));
        FrameLayout.LayoutParams yParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                LINE_SIZE);
        yParams.topMargin = lineY - LINE_SIZE / 2;
        root.addView(yLineView, yParams);
        setContentView(root);

        detector.startServer();
    }

    /**
     * When a drag ends, the lines' position becomes the vanishing point, in frame coordinates.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean handled = super.dispatchTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int x = (lineX - minX) * FRAME_WIDTH / (maxX - minX);
            int y = (lineY - minY) * FRAME_HEIGHT / (maxY - minY);
            if (x != (int) AdasBsdConf.VP_X || y != (int) AdasBsdConf.VP_Y) {
                detector.setVPPara(x, y, FRAME_WIDTH, FRAME_HEIGHT);
            }
        }
        return handled;
    }

    @Override
    protected void onDestroy() {
        detector.serverStop();
        cameraView.disableView();
        super.onDestroy();
    }
}
