/*
 * Checks AdasBackServer's settings and shutdown against the static AdasBsdConf values and shared
 * preferences. It then drives CdwServerManager directly, with boxes built as the native side's
 * JSON, to check distance states and closing-in alarms per zone. The tests share static
 * configuration, so setUp resets the vanishing point and the alarm interval before each one. Per
 * frame, the warning test calls onCarData, getDetectInfo and evaluateWarnings in that order, and a
 * lone evaluateWarnings(null) stands for a frame with no car.
 */
package com.cybenor.bsd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;

import com.cybenor.Frames;
import com.cybenor.adas.apiserver.model.AdasRect;
import com.cybenor.adas.apiserver.model.CdwDetectInfo;
import com.cybenor.adas.apiserver.model.JavaCameraFrame;
import com.cybenor.adas.dao.CybeNorDetectData;
import com.cybenor.bsd.apiserver.AdasBackServer;
import com.cybenor.bsd.apiserver.AdasBsdConf;
import com.cybenor.bsd.detect.CdwServerManager;
import com.google.gson.Gson;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Mat;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * AdasBackServer's API, and the warning rules of CdwServerManager that the BSD app rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class AdasBackServerTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // AdasBsdConf fields are static and outlive a test: VP_X is reset to 0, which the first
        // test expects initConf to replace, and DIS_FREQVAL to the 5 s interval the warning test
        // starts from.
        AdasBsdConf.VP_X = 0;
        AdasBsdConf.CarConf.DIS_FREQVAL = 5;
    }

    @Test
    public void serverSettingsAndStop() throws Exception {
        AdasBackServer server = new AdasBackServer(app);
        server.initConf(1280, 720);
        // With VP_X reset to 0, initConf records the size string and puts the vanishing point at
        // half the width, 1280 / 2 = 640.
        assertEquals("1280*720", AdasBsdConf.WIDTH_HEIGHT);
        assertEquals(640, AdasBsdConf.VP_X, 0);
        server.startServer();
        // startServer registers exactly one broadcast receiver, and serverStop must unregister it,
        // as checked below.
        assertEquals(1, shadowOf(app).getRegisteredReceivers().size());

        server.setVPPara(700, 400, 1280, 720);
        // setVPPara both persists the point in the adas_vp_bsd preferences under mv_x and returns
        // it from getVPPara.
        SharedPreferences prefs = app.getSharedPreferences("adas_vp_bsd", 0);
        assertEquals(700, prefs.getInt("mv_x", 0));
        assertArrayEquals(new int[] { 700, 400 }, server.getVPPara());
        // The automatic variant also moves the live AdasBsdConf.VP_X.
        server.setVPParaAuto(650, 380, 1280, 720);
        assertArrayEquals(new int[] { 650, 380 }, server.getVPPara());
        assertEquals(650, AdasBsdConf.VP_X, 0);

        // The asserts show sensitivity clamped to 1..5: 9 reads back as 5 and gives an alarm
        // interval of 1, while 0 reads back as 1 and gives 9.
        server.setFrontCarWarnSencitivity(9);
        assertEquals(5, server.getFrontCarWarnSencitivity());
        assertEquals(1, AdasBsdConf.CarConf.DIS_FREQVAL);
        server.setFrontCarWarnSencitivity(0);
        assertEquals(1, server.getFrontCarWarnSencitivity());
        assertEquals(9, AdasBsdConf.CarConf.DIS_FREQVAL);

        server.updateCarSpeed(40);
        assertEquals(40, AdasBsdConf.CAR_SPEED, 0);
        assertEquals("V6.1.1", server.getSdkVersion());
        // No activation has succeeded in this test, so the state is false.
        assertFalse(server.getActiveState());

        server.serverStop();
        assertEquals(0, shadowOf(app).getRegisteredReceivers().size());
        AtomicInteger callbacks = new AtomicInteger();
        server.setCameraDataProcessCallBack(info -> callbacks.incrementAndGet());
        AtomicInteger reads = new AtomicInteger();
        Mat gray = Frames.road(1280, 720, 640, 300, 100, 1180);
        // A frame is still accepted after serverStop: the gray() override counts whether it is
        // read, and the test expects no read but still one callback.
        server.processDataAsynBack(new JavaCameraFrame(Frames.yuv(gray), 1280, 720) {
            @Override
            public Mat gray() {
                reads.incrementAndGet();
                return super.gray();
            }
        });
        // Waits one detection period so any processing the frame would get has had time to happen.
        Thread.sleep(AdasBsdConf.DETECT_SEQUENCE_BACK);
        assertEquals(0, reads.get());
        // the frame's result still reaches the first callback
        assertEquals(1, callbacks.get());
    }

    /** One detected box, as the native side reports it, by its bottom centre and width. */
    private static CybeNorDetectData box(int centreX, int bottomY, int width) {
        // The box is always 60 px high with its bottom at bottomY; box(400, 500, 60) gives x0 370,
        // y0 440, x1 430, y1 500.
        return new Gson().fromJson(String.format("{\"carState\":0,\"carPoint\":[{\"x0\":%d,\"y0\":%d,\"x1\":%d,\"y1\":%d}]}",
                centreX - width / 2, bottomY - 60, centreX + width / 2, bottomY), CybeNorDetectData.class);
    }

    /**
     * Runs one whole frame in the order the manager needs (data, then detect info, then warnings)
     * and returns the first box's state after warnings may have changed it.
     */
    private static int state(CdwServerManager manager, CybeNorDetectData data) {
        manager.onCarData(data, 0);
        CdwDetectInfo info = manager.getDetectInfo();
        manager.evaluateWarnings(info);
        return info.carRects.get(0).getCarState();
    }

    /** After an alarm the warned frame stands in for the next frames until the hold runs out. */
    private static void assertHeld(CdwServerManager manager, int alarm) {
        // Four further frames still report the alarm; the fifth call's result is not checked and
        // only spends the hold, so the next assertion starts fresh.
        for (int i = 0; i < 4; i++) {
            assertEquals(alarm, state(manager, box(100, 500, 100)));
        }
        state(manager, box(100, 500, 100));
    }

    @Test
    public void boxesGetDistanceStatesAndClosingInZones() throws InterruptedException {
        // A 1280-wide frame with the vanishing point at its centre, so x of 400, 640 and 900 fall
        // in the left, centre and right zones used below.
        AdasBsdConf.IN_FRAME_WIDTH = 1280;
        AdasBsdConf.VP_X = 640;
        AdasBsdConf.VP_Y = 360;
        CdwServerManager manager = new CdwServerManager();
        // 1440 / width - 2 metres: 60 px far, 100 px near, 150 px very near
        manager.onCarData(box(400, 500, 60), 0);
        AdasRect far = manager.getDetectInfo().carRects.get(0);
        // 1440 / 60 - 2 = 22 m, which the manager leaves at state 0.
        assertEquals(22, far.getAbsDis(), 0.01);
        manager.evaluateWarnings(manager.getDetectInfo());
        assertEquals(0, far.getCarState());
        // 150 px gives 1440 / 150 - 2 = 7.6 m, state 2.
        assertEquals(2, state(manager, box(900, 700, 150)));

        // a warned car coming closer in the centre, left or right zone
        assertEquals(1, state(manager, box(400, 500, 100)));
        // 100 px is 12.4 m (state 1); the next frame at 110 px is 1440 / 110 - 2 ≈ 11.1 m in the
        // same left zone, a closing car, hence alarm 103.
        assertEquals(103, state(manager, box(400, 500, 110)));
        assertHeld(manager, 103);
        assertEquals(1, state(manager, box(640, 500, 100)));
        // The same approach in the centre zone gives 102, and in the right zone 101.
        assertEquals(102, state(manager, box(640, 500, 110)));
        assertHeld(manager, 102);
        assertEquals(1, state(manager, box(900, 500, 100)));
        assertEquals(101, state(manager, box(900, 500, 110)));
        assertHeld(manager, 101);

        // within DIS_FREQVAL seconds of an alarm a zone is not checked again
        assertEquals(1, state(manager, box(400, 500, 100)));
        // Still within 5 s of the left zone's last alarm, so the closer box only gets the plain
        // state 2.
        assertEquals(2, state(manager, box(400, 500, 110)));
        // With the interval at 0 and a couple of milliseconds since that alarm, the zone is
        // checked again; 150 px is 7.6 m.
        AdasBsdConf.CarConf.DIS_FREQVAL = 0;
        Thread.sleep(2);
        assertEquals(103, state(manager, box(400, 500, 150)));
        assertHeld(manager, 103);

        // after missLimit misses in a row a zone's history is dropped: one sample is no trend
        assertEquals(1, state(manager, box(400, 500, 100)));
        // Five frames in a row without a car drop the 12.4 m sample.
        for (int i = 0; i < 5; i++) {
            manager.evaluateWarnings(null);
        }
        // 102 px (about 12.1 m) is now the zone's only sample, so there is no alarm; 104 px (about
        // 11.8 m) a frame later makes a trend and raises 103.
        assertEquals(1, state(manager, box(400, 500, 102)));
        Thread.sleep(2);
        assertEquals(103, state(manager, box(400, 500, 104)));

        // as many misses, each between hits, keep it: 16 m before, 11.1 m now
        CdwServerManager gaps = new CdwServerManager();
        assertEquals(1, state(gaps, box(400, 500, 80)));
        // Each miss is followed by a hit at 80 px (16 m), so misses never run five in a row and
        // the 16 m history stays.
        for (int i = 0; i < 4; i++) {
            gaps.evaluateWarnings(null);
            assertEquals(1, state(gaps, box(400, 500, 80)));
        }
        gaps.evaluateWarnings(null);
        Thread.sleep(2);
        // After the fifth miss, which again follows a hit, 110 px (about 11.1 m) against the kept
        // 16 m raises 103.
        assertEquals(103, state(gaps, box(400, 500, 110)));
    }
}
