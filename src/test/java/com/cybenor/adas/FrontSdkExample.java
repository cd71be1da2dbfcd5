/*
 * Plays a video file through a camera view and hands each frame to AdasServer, printing the lane
 * and car results that the server's callback reports. run() first points activation at a local
 * stub and sizes the server from the video's own width and height. It then registers both
 * callbacks and starts the server, and only after that starts the view. A shared AtomicInteger is
 * counted up by the view's frame listener; it also labels each printed line and decides when
 * playback has stopped. Without -Dvideo the test returns at once.
 */
package com.cybenor.adas;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.PixelFormat;

import com.cybenor.Host;
import com.cybenor.adas.apiserver.AdasServer;
import com.cybenor.adas.apiserver.model.AdasRect;
import com.cybenor.adas.apiserver.model.FrontCarInfo;
import com.cybenor.adas.apiserver.out.CvCameraViewFrame;
import com.cybenor.adas.config.ServerConstants;
import com.cybenor.stubs.ActivationServerStub;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Mat;
import org.opencv.videoio.VideoCapture;
import org.opencv.videoio.Videoio;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The front SDK's example, doing the host's part only: a CameraVideoView shows the video given as
 * -Dvideo=PATH, its frames go from a CvCameraViewListener2 to AdasServer.processDataAsyn, and what
 * the callback reports is printed per frame. Run: mvn test -Dtest=FrontSdkExample -Dtest.quiet=false
 * -Dvideo=PATH [-Dspeed=KMH]
 */
@RunWith(RobolectricTestRunner.class)
public class FrontSdkExample {

    @Test
    public void run() throws Exception {
        String path = Host.video();
        // With no video given there is nothing to play, so the test ends before any server is
        // started.
        if (path == null) {
            return;
        }
        // The host's part: the device id, the activation server stand-in, an activity, a surface.
        ActivationServerStub licenceServer = ActivationServerStub.start();
        // Activation requests go to the local stub, which always answers status 02, so the run
        // needs no real licence server.
        ServerConstants.activeUrl = licenceServer.url("/orderform/newactive");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Host.online(activity);

        AdasServer server = new AdasServer(activity);
        // This capture is opened only to read the frame size and is released at once; the view is
        // given the path separately.
        VideoCapture probe = new VideoCapture(path);
        if (!probe.isOpened()) {
            System.out.println("Cannot read the video '" + path + "': not a video OpenCV can open");
            licenceServer.stop();
            return;
        }
        int width = (int) probe.get(Videoio.CAP_PROP_FRAME_WIDTH);
        int height = (int) probe.get(Videoio.CAP_PROP_FRAME_HEIGHT);
        probe.release();
        // Shared by the view's frame listener, the result callback and the end-of-video loop
        // below.
        AtomicInteger frames = new AtomicInteger();
        server.setActiveSuccessListener(code -> System.out.println("activation: " + code));
        // Each line is labelled with the count of frames handed over when the result is printed,
        // not with the index of the frame the result belongs to.
        server.setCameraDataProcessCallBack((lane, cars) -> {
            StringBuilder line = new StringBuilder("frame " + frames.get());
            if (lane != null) {
                line.append(" | lane ").append(lane.getDetectResult()).append(" state ").append(lane.getDetectState())
                        .append(" points");
                // Points are printed up to the first null entry or the end of the array, whichever
                // comes first.
                for (int i = 0; i < lane.lineRect.length && lane.lineRect[i] != null; i++) {
                    line.append(String.format(" (%.0f,%.0f)", lane.lineRect[i].getX(), lane.lineRect[i].getY()));
                }
            }
            if (cars != null) {
                for (AdasRect car : cars.carRects) {
                    line.append(String.format(" | car (%.0f,%.0f)-(%.0f,%.0f) %.1f m", car.getT1().getX(),
                            car.getT1().getY(), car.getBr().getX(), car.getBr().getY(), car.getAbsDis()));
                }
                FrontCarInfo front = cars.getFrontCarInfo();
                if (front != null) {
                    line.append(String.format(" | front car %.1f m warn %d", front.getAbsDis(),
                            front.getFrontCarStateType()));
                }
            }
            System.out.println(line);
        });
        // The server is sized from the probed video before startServer, and the speed is set once
        // after start; a -Dspeed that is not a number makes parseDouble throw.
        server.initConf(width, height);
        server.startServer();
        // The car's speed in km/h, as an app with its own speed source gives it: -Dspeed=KMH.
        server.updateCarSpeed(Double.parseDouble(System.getProperty("speed", "0")));

        CameraVideoView view = new CameraVideoView(activity, path);
        view.setCvCameraViewListener(new CameraBridgeViewBase.CvCameraViewListener2() {
            @Override
            public void onCameraViewStarted() {
            }

            @Override
            public void onCameraViewStopped() {
            }

            @Override
            public Mat onCameraFrame(CvCameraViewFrame inputFrame) {
                // The frame is counted before it is handed over, so the end-of-video loop sees
                // each frame as soon as the view delivers it.
                frames.incrementAndGet();
                server.processDataAsyn(inputFrame);
                // The RGBA frame is returned unchanged for the view to draw.
                return inputFrame.rgba();
            }
        });
        activity.setContentView(view);
        view.enableView();
        // Robolectric has no real surface, so a surface change at the video's size is emitted by
        // hand; it follows enableView as the last step before the view delivers frames.
        shadowOf(view).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, width, height);

        // The video has ended when no frame came for a second.
        int seen;
        // Sample the count, wait one second, and repeat while it grew; if no frame ever arrives,
        // the loop ends after the first second.
        do {
            seen = frames.get();
            Thread.sleep(1000);
        } while (frames.get() != seen);
        // Shutdown runs in reverse order of start-up: the view stops feeding frames before the
        // server and then the stub are stopped.
        view.disableView();
        server.serverStop();
        licenceServer.stop();
        System.out.println(frames.get() + " frames");
    }
}
