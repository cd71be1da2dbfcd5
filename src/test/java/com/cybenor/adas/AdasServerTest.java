/*
 * Exercises the front SDK through AdasServer's public calls, feeding synthetic road frames from
 * Frames and checking lane and car results, detection throttling, lane and front-car warnings,
 * vanishing-point storage, module switches, stored warning settings, run mode and GPS speed. setUp
 * resets the static AdasConf fields that the tests change. It also points activeUrl at port 9 on
 * loopback, and tearDown stops whatever server the test left in the field. Detection runs
 * asynchronously, so tests feed frames repeatedly and poll the fields that the processing callback
 * overwrites with each result.
 */
package com.cybenor.adas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.cybenor.Frames;
import com.cybenor.adas.apiserver.AdasConf;
import com.cybenor.adas.apiserver.AdasServer;
import com.cybenor.adas.apiserver.model.AdasRect;
import com.cybenor.adas.apiserver.model.CdwDetectInfo;
import com.cybenor.adas.apiserver.model.JavaCameraFrame;
import com.cybenor.adas.apiserver.model.LdwDetectInfo;
import com.cybenor.adas.apiserver.out.CvCameraViewFrame;
import com.cybenor.adas.config.ServerConstants;
import com.cybenor.adas.dao.CybeNorLdwData;
import com.cybenor.adas.dao.LaneResultType;
import com.cybenor.adas.ldw.LaneResultHolder;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The front SDK's jobs, through AdasServer as an app joins it.
 */
@RunWith(RobolectricTestRunner.class)
public class AdasServerTest {
    private Application app;
    private AdasServer server;
    /**
     * Overwritten by the processing callback with each result. A null here means that result had
     * no lane, which the module-switch test waits for.
     */
    private LdwDetectInfo lastLane;
    private CdwDetectInfo lastCars;
    /**
     * Counts processing callbacks in the throttling test, one per frame handed in, and GPS ticks
     * in stopEndsDetectionAndGps.
     */
    private int callbacks;

    /** A camera frame that counts how often detection reads it. */
    static final class CountingFrame extends JavaCameraFrame {
        /**
         * Incremented from detection threads and read from the test thread, hence atomic; each
         * gray() call counts as one detection read of this frame.
         */
        final AtomicInteger reads = new AtomicInteger();

        CountingFrame(Mat gray) {
            super(Frames.yuv(gray), gray.cols(), gray.rows());
        }

        @Override
        public Mat gray() {
            reads.incrementAndGet();
            return super.gray();
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The static configuration outlives a test, so the fields the tests change or assert on
        // are reset before each one. VP_X at 0 is what getVPPara must report before any setVPPara
        // call.
        AdasConf.VP_X = 0;
        AdasConf.CHECK_OK = false;
        AdasConf.RUN_MODE = 1;
        AdasConf.CAR_SPEED = 0;
        ServerConstants.activeUrl = "http://127.0.0.1:9/";
    }

    @After
    public void tearDown() {
        // Null when the test never started a server, or when it already stopped it and cleared the
        // field, as stopEndsDetectionAndGps does, so the server is not stopped twice.
        if (server != null) {
            server.serverStop();
        }
    }

    private AdasServer start(int width, int height) {
        server = new AdasServer(app);
        // Only the latest result is kept. Tests read these fields after feeding, so they see
        // whatever the last callback wrote.
        server.setCameraDataProcessCallBack((lane, cars) -> {
            callbacks++;
            lastLane = lane;
            lastCars = cars;
        });
        server.initConf(width, height);
        server.startServer();
        return server;
    }

    /** Feeds the frame as a camera would (every 30 ms) until the wanted result, 5 s at most. */
    private void feedUntil(CvCameraViewFrame frame, java.util.function.BooleanSupplier done) throws Exception {
        // The condition is checked after each frame and a 30 ms sleep, so 5 s allow about 166
        // frames. The final assert fails with a message if the condition still does not hold.
        long end = System.currentTimeMillis() + 5000;
        do {
            server.processDataAsyn(frame);
            Thread.sleep(30);
        } while (!done.getAsBoolean() && System.currentTimeMillis() < end);
        assertTrue("no such result within 5 s", done.getAsBoolean());
    }

    /**
     * Feeds a fixed number of frames 5 ms apart, for checks on the result after extra frames
     * rather than on a condition.
     */
    private void feed(CvCameraViewFrame frame, int count) throws Exception {
        for (int i = 0; i < count; i++) {
            server.processDataAsyn(frame);
            Thread.sleep(5);
        }
    }

    private static void waitForReads(CountingFrame frame, int reads) throws InterruptedException {
        long end = System.currentTimeMillis() + 2000;
        while (frame.reads.get() < reads && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        // The extra 20 ms after the count is reached lets a surplus read show up, so the exact
        // equality also fails on too many reads.
        Thread.sleep(20);
        assertEquals(reads, frame.reads.get());
    }

    private static JavaCameraFrame departingLeft() {
        // The vanishing point stays at the centre, but the bottom ends at 240 and 700 move the
        // lane right of the centred 60..580 lane; the tests expect this to come back as a left
        // departure at 60 km/h.
        return Frames.frame(Frames.road(640, 480, 320, 200, 240, 700));
    }

    @Test
    public void startAndDetectionReportLanesAndCars() throws Exception {
        // Arrays, so the lambdas below can write to them.
        boolean[] initialised = { false };
        LdwDetectInfo[] second = { null };
        server = new AdasServer(app);
        server.setCameraDataProcessCallBack2((lane, cars) -> second[0] = lane);
        server.setDetectInitSuccessListener(() -> initialised[0] = true);
        server.setCameraDataProcessCallBack((lane, cars) -> {
            lastLane = lane;
            lastCars = cars;
        });
        server.initConf(Frames.WIDTH, Frames.HEIGHT);
        server.startServer();
        // Checked with no wait, so the init listener must be called before startServer returns.
        assertTrue(initialised[0]);

        feedUntil(Frames.centredWithCar(), () -> lastLane != null && lastCars != null);
        // both callbacks get each result
        assertSame(lastLane, second[0]);
        assertEquals(LaneResultType.normal, lastLane.getDetectResult());
        assertEquals(2, lastLane.getLaneCount());
        // lineRect holds the left line far to near, then the right line near to far
        assertTrue(lastLane.lineRect[0].getX() > lastLane.lineRect[2].getX());
        assertTrue(lastLane.lineRect[0].getY() < lastLane.lineRect[2].getY());
        assertTrue(lastLane.lineRect[5].getX() < lastLane.lineRect[3].getX());
        assertEquals(1, lastCars.carRects.size());
        AdasRect car = lastCars.carRects.get(0);
        // The car box is drawn at x 290, y 280 with size 60 by 40, so its top-left x is 290 and
        // its bottom y is 280 + 40 = 320.
        assertEquals(290, car.getT1().getX(), 1);
        assertEquals(320, car.getBr().getY(), 1);
        // 800 * 1.8 / 60 px - 2
        assertEquals(22, car.getAbsDis(), 0.1);
    }

    @Test
    public void detectionIsThrottledWhileEveryFrameGetsTheLatestResult() throws Exception {
        start(640, 480);
        CountingFrame frame = new CountingFrame(Frames.road(640, 480, 320, 200, 60, 580));
        // All five frames come before any wait. Five callbacks with no sleep show that each frame
        // gets the latest result at once, yet only one detection read follows. After
        // DETECT_SEQUENCE ms, one more frame causes the second read.
        for (int i = 0; i < 5; i++) {
            server.processDataAsyn(frame);
        }
        assertEquals(5, callbacks);
        waitForReads(frame, 1);
        Thread.sleep(AdasConf.DETECT_SEQUENCE);
        server.processDataAsyn(frame);
        waitForReads(frame, 2);
    }

    @Test
    public void laneDepartureIsWarnedThenHeldBackWithinTheInterval() throws Exception {
        start(640, 480);
        // 60 km/h is above the warning speed in force here; the next test shows that a speed one
        // below it gives normal.
        server.updateCarSpeed(60);
        // State 2 marks the warned frame. The next frame with the same departure gets 20, the
        // held-back value, while showType stays 1.
        feedUntil(departingLeft(), () -> lastLane != null && lastLane.getDetectState() == 2);
        assertEquals(LaneResultType.left, lastLane.getDetectResult());
        assertEquals(1, lastLane.getShowType());
        server.processDataAsyn(departingLeft());
        assertEquals(20, lastLane.getDetectState());
        assertEquals(1, lastLane.getShowType());

        // Bottom ends at -60 and 400 shift the lane the other way, and that right departure is
        // reported with state 30.
        feedUntil(Frames.frame(Frames.road(640, 480, 320, 200, -60, 400)),
                () -> lastLane != null && lastLane.getDetectResult() == LaneResultType.right);
        assertEquals(30, lastLane.getDetectState());
    }

    @Test
    public void departureBelowTheWarningSpeedIsNormal() throws Exception {
        start(640, 480);
        // One below OUT_PRESPEED, so the departing frames still give normal after 10 more frames.
        server.updateCarSpeed(AdasConf.LaneConf.OUT_PRESPEED - 1);
        feedUntil(departingLeft(), () -> lastLane != null);
        feed(departingLeft(), 10);
        assertEquals(LaneResultType.normal, lastLane.getDetectResult());
    }

    @Test
    public void laneOutsideTheSteadyGeometryGivesTheLastSteadyLane() throws Exception {
        start(640, 480);
        // 25 frames warm up, 11 more fill the window the averages come from
        CountingFrame wide = new CountingFrame(Frames.road(640, 480, 320, 200, 60, 580));
        feedUntil(wide, () -> wide.reads.get() >= 20);
        feedUntil(wide, () -> wide.reads.get() >= 40);
        // lineRect[2] and lineRect[3] are the near points of the left and right lines, per the
        // ordering checked in the first test, so this is the lane width near the car.
        double width = lastLane.lineRect[3].getX() - lastLane.lineRect[2].getX();
        // a lane less than two thirds as wide is not taken at once
        CountingFrame narrow = new CountingFrame(Frames.road(640, 480, 320, 200, 200, 440));
        // The narrow lane spans 200..440 at the bottom, 240 px against the wide lane's 520, a
        // ratio of about 0.46. After two narrow reads and one more frame, the width reported is
        // still exactly the wide one (tolerance 0).
        feedUntil(narrow, () -> narrow.reads.get() >= 2);
        server.processDataAsyn(narrow);
        assertEquals(width, lastLane.lineRect[3].getX() - lastLane.lineRect[2].getX(), 0);
    }

    @Test
    public void unreadableLaneDataGivesNoLane() {
        LaneResultHolder holder = new LaneResultHolder();
        // line_count claims two lines but right_line is empty, so the holder gives no detect info
        // rather than a one-sided lane.
        holder.update(new Gson().fromJson("{\"departure_value\":1,\"line_count\":2,"
                + "\"left_line\":[{\"x\":100,\"y\":400},{\"x\":150,\"y\":350}],\"right_line\":[]}", CybeNorLdwData.class));
        assertNull(holder.getDetectInfo());
    }

    @Test
    public void frontCarInTheLaneIsWarnedAfterTheLaneIsConfirmed() throws Exception {
        // At 1280 by 720 in run mode 0, the first car box sits in the ego lane. The second box, at
        // x 1100, is right of where the right line passes at its height, from about x 783 at y
        // 450.
        start(1280, 720);
        server.setAdasServerRunMode(0);
        JavaCameraFrame frame = Frames.frame(Frames.road(1280, 720, 640, 300, 240, 1040,
                new Rect(580, 420, 120, 80), new Rect(1100, 450, 80, 50)));
        feedUntil(frame, () -> lastCars != null && lastCars.getFrontCarInfo() != null);
        // CHECK_OK is still false on the first front-car result, and the state type is then 0.
        // Twenty more frames of the same scene set it to true.
        assertFalse(AdasConf.CHECK_OK);
        assertEquals(0, lastCars.getFrontCarInfo().getFrontCarStateType());

        List<Integer> warnTypes = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            server.processDataAsyn(frame);
            // the car in the ego lane, never the one in the next lane
            assertEquals(580, lastCars.getFrontCarInfo().getCarRect().getT1().getX(), 1);
            warnTypes.add(lastCars.getFrontCarInfo().getFrontCarStateType());
        }
        assertTrue(AdasConf.CHECK_OK);
        // 10 m at 51 km/h is under CRASH_PRETIME: held back twice as 20, then warned as 2
        int first = warnTypes.indexOf(20);
        assertTrue(warnTypes.toString(), first >= 0);
        assertEquals(warnTypes.toString(), Integer.valueOf(2), warnTypes.get(first + 2));
        assertEquals(10, lastCars.getFrontCarInfo().getAbsDis(), 0.1);
    }

    @Test
    public void vanishingPointIsStoredAndFollowsTheLane() throws Exception {
        start(1280, 720);
        assertEquals(0, server.getVPPara()[0]);
        server.setVPPara(100, 300);
        // Reads the "adas_vp" preferences where setVPPara stores its x as mv_x.
        SharedPreferencesView prefs = new SharedPreferencesView(app);
        assertEquals(100, prefs.getInt("mv_x"));
        assertArrayEqualsInt(new int[] { 100, 300 }, server.getVPPara());
        // searching from column 100, the native side finds only the right line
        feedUntil(Frames.frame(Frames.road(1280, 720, 700, 300, 300, 1100)),
                () -> lastLane != null && lastLane.getLaneCount() == 1);

        server.setVPPara(820, 360);
        // a lane centred at 860 lies outside the 400..800 window: the point stays
        JavaCameraFrame rightLane = Frames.frame(Frames.road(1280, 720, 860, 300, 460, 1260));
        feedUntil(rightLane, () -> lastLane != null && lastLane.getDetectState() == 1);
        feed(rightLane, 60);
        // Tolerance 0: after 60 more frames, VP_X has not moved toward 860 at all.
        assertEquals(820, AdasConf.VP_X, 0);

        server.setVPPara(640, 360);

        JavaCameraFrame lane = Frames.frame(Frames.road(1280, 720, 700, 300, 300, 1100));
        feedUntil(lane, () -> lastLane != null && Math.abs(lastLane.lineRect[0].getX() - 557) < 10);
        feed(lane, 60);
        // From 640, the lane with its vanishing point at 700 is within reach, so VP_X moves to it
        // within 5 px.
        assertEquals(700, AdasConf.VP_X, 5);
        // mv_x is stored as an int, so it is compared with VP_X truncated.
        assertEquals((int) AdasConf.VP_X, prefs.getInt("mv_x"));
    }

    @Test
    public void moduleSwitchesTurnDetectionPartsOffAndOn() throws Exception {
        start(640, 480);
        JavaCameraFrame frame = Frames.centredWithCar();
        feedUntil(frame, () -> lastLane != null && lastCars != null);
        // (false, 2) turns only car detection off, so lanes still come. (false, 1) also turns lane
        // detection off. (true, 0) turns both back on, as the two flags checked last show.
        server.setAdasServerModuleState(false, 2);
        feedUntil(frame, () -> lastCars == null);
        assertNotNull(lastLane);
        server.setAdasServerModuleState(false, 1);
        feedUntil(frame, () -> lastLane == null && lastCars == null);
        server.setAdasServerModuleState(true, 0);
        feedUntil(frame, () -> lastLane != null && lastCars != null);
        assertTrue(AdasConf.LANE_DETECT_OPEN && AdasConf.CAR_DETECT_OPEN);
    }

    @Test
    public void warningSettingsAreStoredAndReadBack() throws Exception {
        start(640, 480);
        // Each mode's settings are stored as one comma-joined string, "70,2,3,4" under mode1.
        server.setAdasServerModuleState(1, 70, 2, 3, 4);
        server.setAdasServerModuleState(2, 20, 1, 6, 14);
        SharedPreferencesView prefs = new SharedPreferencesView(app);
        assertEquals("70,2,3,4", prefs.getString("mode1"));
        // The statics are zeroed and the server restarted, so the values below come back only from
        // the stored strings: 70 and the last field 4 from mode1, and the last field 14 from
        // mode2.
        AdasConf.LaneConf.OUT_PRESPEED = 0;
        AdasConf.CarConf.DIS_PRETIME = 0;
        server.serverStop();
        start(640, 480);
        assertEquals(70, AdasConf.LaneConf.OUT_PRESPEED);
        assertEquals(4, AdasConf.LaneConf.OUT_PRETIME);
        assertEquals(14, AdasConf.CarConf.DIS_PRETIME);
        // the stored warning speed reaches the native side: at 60 km/h no departure is reported
        server.updateCarSpeed(60);
        feedUntil(departingLeft(), () -> lastLane != null);
        feed(departingLeft(), 10);
        assertEquals(LaneResultType.normal, lastLane.getDetectResult());

        // Rewrites only the first field of mode1, from 70 to 55, and keeps the rest.
        server.setLaneDetectRate(55);
        assertEquals(55, ServerConstants.laneDetectRate);
        assertEquals("55,2,3,4", prefs.getString("mode1"));

        // Sensitivity 5 gives DIS_PRETIME 18 and CRASH_PRETIME 10, and sensitivity 1 gives 12 and
        // 6, so both times fall as sensitivity falls.
        server.setFrontCarWarnSencitivity(5);
        assertEquals(5, server.getFrontCarWarnSencitivity());
        assertEquals(18, AdasConf.CarConf.DIS_PRETIME);
        assertEquals(10, AdasConf.CarConf.CRASH_PRETIME);
        server.setFrontCarWarnSencitivity(1);
        assertEquals(12, AdasConf.CarConf.DIS_PRETIME);
        assertEquals(6, AdasConf.CarConf.CRASH_PRETIME);

        server.setLaneWarnSensitivity(0.5f);
        assertEquals(0.5f, AdasConf.LANE_WARN_LEVEL, 0);
    }

    @Test
    public void runModeAndSpeed() {
        start(640, 480);
        // Run mode 0 reports the fixed 50.99999. Run mode 1 reports 3.6 while CAR_SPEED is still 0
        // from setUp, then follows updateCarSpeed to 72.
        server.setAdasServerRunMode(0);
        assertEquals(50.99999, server.getRate(), 0);
        server.setAdasServerRunMode(1);
        assertEquals(3.6, server.getRate(), 0);
        server.updateCarSpeed(72);
        assertEquals(72, server.getRate(), 0);
        assertEquals("V5.2.0", server.getSdkVersion());
    }

    @Test
    public void gpsSpeedReachesTheTickListener() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        double[] tick = new double[3];
        server = new AdasServer(app);
        server.initConf(640, 480);
        server.startServer((lon, lat, speed) -> {
            tick[0] = lon;
            tick[1] = lat;
            tick[2] = speed;
        });
        assertFalse(server.isValidLocationState());
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLongitude(117.2);
        location.setLatitude(39.1);
        // 20 m/s times 3.6 is 72 km/h, the value expected at the tick listener and in CAR_SPEED.
        location.setSpeed(20);
        shadowOf(locationManager).simulateLocation(location);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(117.2, tick[0], 0);
        assertEquals(39.1, tick[1], 0);
        assertEquals(72, tick[2], 1e-9);
        assertEquals(72, AdasConf.CAR_SPEED, 1e-9);
        assertTrue(server.isValidLocationState());
        // the same position and speed again is a stale fix: 1 m/s
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(new Location(location));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The copy two seconds later with a fresh time but the same position and speed gives 1 m/s
        // times 3.6 = 3.6 km/h.
        assertEquals(3.6, tick[2], 1e-9);
    }

    @Test
    public void stopEndsDetectionAndGps() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        server = new AdasServer(app);
        server.initConf(640, 480);
        server.startServer((lon, lat, speed) -> callbacks++);
        // Starting with a tick listener registers exactly one receiver on the application, and
        // serverStop removes it.
        assertEquals(1, shadowOf(app).getRegisteredReceivers().size());
        server.serverStop();
        assertEquals(0, shadowOf(app).getRegisteredReceivers().size());
        CountingFrame frame = new CountingFrame(Frames.road(640, 480, 320, 200, 60, 580));
        server.processDataAsyn(frame);
        // Cleared so tearDown does not stop the server again. The frame handed in after the stop
        // gets no detection read, even after DETECT_SEQUENCE ms.
        server = null;
        Thread.sleep(AdasConf.DETECT_SEQUENCE);
        assertEquals(0, frame.reads.get());
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setSpeed(10);
        shadowOf(locationManager).simulateLocation(location);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The GPS fix after the stop reaches no listener, so callbacks stays 0.
        assertEquals(0, callbacks);
    }

    private static void assertArrayEqualsInt(int[] expected, int[] actual) {
        org.junit.Assert.assertArrayEquals(expected, actual);
    }

    /** The "adas_vp" preferences as the SDK stores them. */
    static final class SharedPreferencesView {
        private final android.content.SharedPreferences prefs;

        SharedPreferencesView(Context context) {
            prefs = context.getSharedPreferences("adas_vp", 0);
        }

        int getInt(String key) {
            // A missing key reads as -1 here, and as null in getString.
            return prefs.getInt(key, -1);
        }

        String getString(String key) {
            return prefs.getString(key, null);
        }
    }
}
