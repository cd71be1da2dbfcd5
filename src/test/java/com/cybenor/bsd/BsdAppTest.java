/*
 * Drives MainActivityBackNewPL through its lifecycle on a 1280x720 landscape screen. One test
 * makes the surface ready and feeds a synthetic road frame with one car through the camera preview
 * until the detector reports it. The other drags the calibration lines with touch events and
 * checks the moved view, the stored point and AdasBsdConf. Each test gets a fresh activity built
 * in setUp, with the main looper idled so posted start-up work has run, and taken down in
 * tearDown.
 */
package com.cybenor.bsd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.cybenor.Frames;
import com.cybenor.adas.CameraHost;
import com.cybenor.adas.apiserver.model.CdwDetectInfo;
import com.cybenor.bsd.apiserver.AdasBsdConf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Rect;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The BSD app as a user runs it: started, fed by the camera, calibrated by dragging its lines.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class BsdAppTest {
    private ActivityController<MainActivityBackNewPL> controller;
    private MainActivityBackNewPL activity;
    /**
     * Set by the detector's callback and polled by the test thread, hence volatile.
     */
    private volatile CdwDetectInfo lastInfo;

    @Before
    public void setUp() {
        // VP_X is static and carries over from other tests, so it is reset before the activity
        // starts.
        AdasBsdConf.VP_X = 0;
        controller = Robolectric.buildActivity(MainActivityBackNewPL.class).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    @Test
    public void appStartsAndDetectsOnCameraFrames() throws Exception {
        // No camera exists until the surface is ready.
        assertNull(CameraHost.camera(activity.cameraView));
        CameraHost.surfaceReady(activity.cameraView);
        // the init listener enabled the view, so the surface opens the camera
        assertNotNull(CameraHost.camera(activity.cameraView));
        activity.detector.setCameraDataProcessCallBack2(info -> lastInfo = info);
        // A 640x480 road with one car box 150 px wide and 90 px high at (100, 300).
        byte[] frame = Frames.nv21(Frames.road(640, 480, 320, 200, 60, 580, new Rect(100, 300, 150, 90)));
        long end = System.currentTimeMillis() + 5000;
        // Feeds the same frame every 40 ms until a result with a car arrives or 5 s pass; on
        // timeout the asserts below fail.
        while ((lastInfo == null || lastInfo.carRects.isEmpty()) && System.currentTimeMillis() < end) {
            CameraHost.preview(activity.cameraView, frame);
            Thread.sleep(40);
        }
        assertNotNull(lastInfo);
        assertEquals(1, lastInfo.carRects.size());
        // 800 * 1.8 / 150 px - 2 = 7.6 m: under CRASH_PRETIME, very near
        assertEquals(7.6, lastInfo.carRects.get(0).getAbsDis(), 0.01);
        assertEquals(2, lastInfo.carRects.get(0).getCarState());
    }

    /**
     * Down, move and up share one down time and all go through the activity's dispatch, so the
     * touch handling sees one complete gesture ending at the target point.
     */
    private void drag(View line, float fromX, float fromY, float toX, float toY) {
        long down = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void draggedLinesSetTheVanishingPointWithinThePreview() {
        // the stored point is none, so the lines start at the frame centre: 320,240 is 640,360
        View x = activity.xLineView;
        // Left and top are the line's position less 20: 640 - 20 = 620 and 360 - 20 = 340.
        assertEquals(620, x.getLeft());
        assertEquals(340, activity.yLineView.getTop());

        drag(x, 640, 100, 840, 100);
        assertEquals(820, x.getLeft());
        assertEquals(840, activity.lineX);
        // 840 on the 1280-wide screen is 840 * 640 / 1280 = 420 in the 640-wide preview, and that
        // value is also stored as mv_x.
        assertEquals(420, AdasBsdConf.VP_X, 0);
        assertEquals(420, activity.getSharedPreferences("adas_vp_bsd", 0).getInt("mv_x", 0));

        drag(x, 840, 100, 3000, 100);
        // Dragging past the screen's edge stops the line at maxX - 40.
        assertEquals(activity.maxX - 40, x.getLeft());
        drag(activity.yLineView, 100, 360, 100, -500);
        assertEquals(activity.minY, activity.yLineView.getTop());
        assertEquals(activity.minY + 20, activity.lineY);
        // The expected point is 20 * 480 / 720 in int arithmetic, which is 13: the offset scaled
        // from the 720-high screen to the 480 preview rows.
        assertEquals((20 * 480) / 720, AdasBsdConf.VP_Y, 0);
    }
}
