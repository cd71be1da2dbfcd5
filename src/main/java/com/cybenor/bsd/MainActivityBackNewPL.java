/*
 * Runs the back-camera detector on a full-screen preview and lets the user set its vanishing point
 * with two 40 px bars, one vertical and one horizontal. onCreate reads the screen size, configures
 * the detector for 640x480 frames, places the bars at the detector's vanishing point scaled to the
 * screen, and starts the server; the camera view is only enabled by InitListener once the detector
 * reports init success. The drag listeners move the bars and keep lastRawX/Y and lineX/Y on the
 * activity up to date. dispatchTouchEvent scales lineX/Y back to frame coordinates on every
 * release and sends them to the detector when they differ.
 */
package com.cybenor.bsd;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.cybenor.adas.apiserver.out.ActiveSuccessListener;
import com.cybenor.adas.apiserver.out.DetectInitSuccessListener;
import com.cybenor.bsd.apiserver.AdasBackServer;
import com.cybenor.bsd.apiserver.AdasBsdConf;

/**
 * The BSD app: the back camera filling the screen, blind-spot detection on its frames, and two
 * lines dragged over the preview to set the vanishing point.
 */
public class MainActivityBackNewPL extends Activity {
    /** The camera frame size the detector is configured for. */
    static final int FRAME_WIDTH = 640;
    static final int FRAME_HEIGHT = 480;
    /** A line's handle is 40 px wide, the line in its middle (20 px in, as the drag listeners read it). */
    private static final int LINE_SIZE = 40;

    AdasBackServer detector;
    JavaCameraViewBack cameraView;
    View xLineView;
    View yLineView;
    /**
     * Raw screen position of the previous touch event; each move shifts a bar by the difference
     * from it.
     */
    int lastRawX;
    int lastRawY;
    /**
     * Screen position of each bar's centre line, which is the bar's left or top edge plus 20.
     */
    int lineX;
    int lineY;
    /**
     * minX and minY are never assigned and stay 0, so the drag range and the frame/screen scaling
     * start at the screen's edge; maxX and maxY are the screen size from onCreate.
     */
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
        detector.setDetectInitSuccessListener(new InitListener(this));
        detector.setActiveSuccessListener(new ActiveResultLogger());
        detector.initConf(FRAME_WIDTH, FRAME_HEIGHT);
        // Scales the vanishing point from frame to screen: with VP_X at 320 on a 1280 px wide
        // screen, lineX = 0 + 320 * 1280 / 640 = 640.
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
        xLineView.setOnTouchListener(new XLineDragListener(this));
        FrameLayout.LayoutParams xParams = new FrameLayout.LayoutParams(LINE_SIZE,
                FrameLayout.LayoutParams.MATCH_PARENT);
        // The margin centres the bar on lineX: its left edge sits 20 px left of the line.
        xParams.leftMargin = lineX - LINE_SIZE / 2;
        root.addView(xLineView, xParams);
        yLineView = new View(this);
        yLineView.setBackgroundColor(Color.parseColor("#00FF00"));
        yLineView.setOnTouchListener(new YLineDragListener(this));
        FrameLayout.LayoutParams yParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                LINE_SIZE);
        yParams.topMargin = lineY - LINE_SIZE / 2;
        root.addView(yLineView, yParams);
        setContentView(root);

        // onCreate never enables the camera view itself; frames start only after InitListener's
        // callback.
        detector.startServer();
    }

    /**
     * When a drag ends, the lines' position becomes the vanishing point, in frame coordinates.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The bars' listeners run inside super, so on a release lineX and lineY already hold the
        // final positions before they are scaled here.
        boolean handled = super.dispatchTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Integer division reverses the scaling from onCreate, e.g. lineX 641 on a 1280 px
            // screen gives 641 * 640 / 1280 = 320.
            int x = (lineX - minX) * FRAME_WIDTH / (maxX - minX);
            int y = (lineY - minY) * FRAME_HEIGHT / (maxY - minY);
            // Every release anywhere on screen reaches this check, but the detector is only
            // updated when the point differs from the configured one after truncating to int.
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

    private static final class InitListener implements DetectInitSuccessListener {
        private MainActivityBackNewPL activity;

        InitListener(MainActivityBackNewPL mainActivityBackNewPL) {
            this.activity = mainActivityBackNewPL;
        }

        @Override
        public final void onInitSuccess() {
            // Starting the preview here ties frame delivery to the detector's successful init.
            this.activity.cameraView.enableView();
        }
    }

    private static final class ActiveResultLogger implements ActiveSuccessListener {
        @Override
        public final void onActiveCallBack(String str) {
            // Only logs the activation result.
            Log.e("MainActivity", "TYPE0====" + str);
        }
    }

    /**
     * Moves the vertical bar horizontally, clamped to the screen, and keeps the activity's lineX
     * on its centre.
     */
    private static final class XLineDragListener implements View.OnTouchListener {
        private MainActivityBackNewPL activity;

        XLineDragListener(MainActivityBackNewPL mainActivityBackNewPL) {
            this.activity = mainActivityBackNewPL;
        }

        public final boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Highlight blue and record the start point.
                    this.activity.xLineView.setBackgroundColor(Color.parseColor("#0000FF"));
                    this.activity.lastRawX = (int) motionEvent.getRawX();
                    return true;
                case MotionEvent.ACTION_UP:
                    // Restore green and publish the final line position, 20 px right of the
                    // handle's left edge.
                    this.activity.xLineView.setBackgroundColor(Color.parseColor("#00FF00"));
                    this.activity.lastRawX = (int) motionEvent.getRawX();
                    this.activity.lineX = view.getLeft() + 20;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // The horizontal distance since the previous event, which shifts both edges of
                    // the bar.
                    int rawX = ((int) motionEvent.getRawX()) - this.activity.lastRawX;
                    int left = view.getLeft() + rawX;
                    int bottom = view.getBottom();
                    int right = rawX + view.getRight();
                    int top = view.getTop();
                    // Clamping keeps the bar's width: on a 1280 px screen a 40 px bar pushed to
                    // left 1250 gives right 1290, so the second check moves it back to 1240..1280.
                    if (left < this.activity.minX) {
                        left = this.activity.minX;
                        right = this.activity.minX + view.getWidth();
                    }
                    if (right > this.activity.maxX) {
                        left = this.activity.maxX - view.getWidth();
                        right = this.activity.maxX;
                    }
                    // Positions the bar directly with layout, so lineX can be read from getLeft
                    // right after.
                    view.layout(left, top, right, bottom);
                    // Updated on every move so the next delta is measured from this event, not
                    // from the drag's start.
                    this.activity.lastRawX = (int) motionEvent.getRawX();
                    this.activity.lineX = view.getLeft() + 20;
                    view.postInvalidate();
                    return true;
                default:
                    // Other actions are consumed too, so the bar keeps receiving the rest of the
                    // gesture.
                    return true;
            }
        }
    }

    /**
     * Same drag logic as XLineDragListener, on the vertical axis for the horizontal bar and lineY.
     */
    private static final class YLineDragListener implements View.OnTouchListener {
        private MainActivityBackNewPL activity;

        YLineDragListener(MainActivityBackNewPL mainActivityBackNewPL) {
            this.activity = mainActivityBackNewPL;
        }

        public final boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Highlight blue and record the start point.
                    this.activity.yLineView.setBackgroundColor(Color.parseColor("#0000FF"));
                    this.activity.lastRawY = (int) motionEvent.getRawY();
                    return true;
                case MotionEvent.ACTION_UP:
                    // Restore green and publish the final line position, 20 px below the handle's
                    // top edge.
                    this.activity.yLineView.setBackgroundColor(Color.parseColor("#00FF00"));
                    this.activity.lastRawY = (int) motionEvent.getRawY();
                    this.activity.lineY = view.getTop() + 20;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // The vertical distance since the previous event, added to both top and
                    // bottom.
                    int rawY = ((int) motionEvent.getRawY()) - this.activity.lastRawY;
                    int left = view.getLeft();
                    int bottom = view.getBottom() + rawY;
                    int right = view.getRight();
                    int top = rawY + view.getTop();
                    // Clamps to minY..maxY while keeping the bar's height, the same way as the
                    // horizontal case.
                    if (top < this.activity.minY) {
                        top = this.activity.minY;
                        bottom = this.activity.minY + view.getHeight();
                    }
                    if (bottom > this.activity.maxY) {
                        top = this.activity.maxY - view.getHeight();
                        bottom = this.activity.maxY;
                    }
                    view.layout(left, top, right, bottom);
                    this.activity.lastRawY = (int) motionEvent.getRawY();
                    // The centre is 20 px below the bar's top edge, matching the margin set in
                    // onCreate.
                    this.activity.lineY = view.getTop() + 20;
                    view.postInvalidate();
                    return true;
                default:
                    return true;
            }
        }
    }
}
