package com.cybenor.adas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.cybenor.Frames;
import com.cybenor.adas.apiserver.AdasServer;
import com.cybenor.adas.apiserver.model.AdasRect;
import com.cybenor.adas.apiserver.model.CdwDetectInfo;
import com.cybenor.adas.apiserver.model.LdwDetectInfo;
import com.cybenor.adas.dao.LaneResultType;
import com.cybenor.adas.apiserver.out.CvCameraViewFrame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdasServerTest {
    private LdwDetectInfo lastLane;
    private CdwDetectInfo lastCars;
    private boolean initialised;

    /** Sends the frame as a camera would until the callback carries a detection, 5 s at most. */
    private void feedUntilDetected(AdasServer server, CvCameraViewFrame frame) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        lastLane = null;
        lastCars = null;
        while (System.currentTimeMillis() < end && (lastLane == null || lastCars == null)) {
            server.processDataAsyn(frame);
            Thread.sleep(30);
        }
    }

    @Test
    public void startAndDetectionReportLanesAndCars() throws Exception {
        AdasServer server = new AdasServer(RuntimeEnvironment.getApplication());
        server.setDetectInitSuccessListener(() -> initialised = true);
        server.setCameraDataProcessCallBack((lane, cars) -> {
            lastLane = lane;
            lastCars = cars;
        });
        server.initConf(Frames.WIDTH, Frames.HEIGHT);
        server.startServer();
        assertTrue(initialised);

        feedUntilDetected(server, Frames.centredWithCar());
        assertNotNull(lastLane);
        assertEquals(LaneResultType.normal, lastLane.getDetectResult());
        assertEquals(2, lastLane.getLaneCount());
        // lineRect: left line near to far, then right line far to near
        assertTrue(lastLane.lineRect[0].getX() < lastLane.lineRect[2].getX());
        assertTrue(lastLane.lineRect[5].getX() > 320);
        assertEquals(1, lastCars.carRects.size());
        AdasRect car = lastCars.carRects.get(0);
        assertEquals(290, car.getT1().getX(), 1);
        assertEquals(320, car.getBr().getY(), 1);
        assertTrue(car.getAbsDis() > 0);
        server.serverStop();
    }
}
