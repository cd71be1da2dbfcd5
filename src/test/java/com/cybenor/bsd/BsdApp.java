/*
 * Runs the BSD activity under Robolectric on a 1280x720 landscape screen and plays a video into
 * its camera preview callback, printing each box the detector reports with its distance and state.
 * Activation is pointed at the local stub before the activity is built. The surface is then made
 * ready so the camera exists. Only after that is each frame turned gray, scaled to the camera's
 * preview size and sent as NV21 every 40 ms. After the video it waits half a second, takes the
 * activity down and stops the stub.
 */
package com.cybenor.bsd;

import com.cybenor.Frames;
import com.cybenor.Host;
import com.cybenor.adas.CameraHost;
import com.cybenor.adas.apiserver.model.AdasRect;
import com.cybenor.adas.config.ServerConstants;
import com.cybenor.stubs.ActivationServerStub;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.videoio.VideoCapture;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Starts the BSD app under Robolectric and does the host's part only: the surface, and the
 * camera's preview callback fed with the frames of the video given as -Dvideo=PATH (at the
 * preview size, NV21). Prints what the SDK reports for each frame. Run: mvn test -Dtest=BsdApp
 * -Dtest.quiet=false -Dvideo=PATH
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class BsdApp {

    @Test
    public void run() throws Exception {
        String path = Host.video();
        // Without -Dvideo the run does nothing.
        if (path == null) {
            return;
        }
        ActivationServerStub licenceServer = ActivationServerStub.start();
        ServerConstants.bsdActiveUrlPublic = licenceServer.url("/orderform/bsd/newactive");
        Host.online(RuntimeEnvironment.getApplication());
        ActivityController<MainActivityBackNewPL> app = Robolectric.buildActivity(MainActivityBackNewPL.class).setup();
        MainActivityBackNewPL activity = app.get();
        // A one-element array, so the lambda can read a count that the feeding loop changes.
        int[] frame = { 0 };
        activity.detector.setCameraDataProcessCallBack2(info -> {
            StringBuilder line = new StringBuilder("frame " + frame[0]);
            if (info != null) {
                for (AdasRect car : info.carRects) {
                    line.append(String.format(" | car (%.0f,%.0f)-(%.0f,%.0f) %.1f m state %d", car.getT1().getX(),
                            car.getT1().getY(), car.getBr().getX(), car.getBr().getY(), car.getAbsDis(),
                            car.getCarState()));
                }
            }
            System.out.println(line);
        });
        // Makes the surface available, which opens the camera whose preview size is read below.
        CameraHost.surfaceReady(activity.cameraView);
        VideoCapture video = new VideoCapture(path);
        // The failure is only reported: an unopened capture reads no frame, so the loop is skipped
        // and the run goes straight to shutdown.
        if (!video.isOpened()) {
            System.out.println("Cannot read the video '" + path + "': not a video OpenCV can open");
        }
        android.hardware.Camera.Size size = CameraHost.camera(activity.cameraView).getParameters().getPreviewSize();
        Mat bgr = new Mat();
        Mat gray = new Mat();
        while (video.read(bgr) && !bgr.empty()) {
            Imgproc.cvtColor(bgr, gray, Imgproc.COLOR_BGR2GRAY);
            // The preview callback is fed frames at the camera's preview size, not the video's.
            Imgproc.resize(gray, gray, new Size(size.width, size.height));
            frame[0]++;
            CameraHost.preview(activity.cameraView, Frames.nv21(gray));
            // About 25 frames a second.
            Thread.sleep(40);
        }
        video.release();
        // Gives the last frames' results time to be printed before teardown.
        Thread.sleep(500);
        app.pause().stop().destroy();
        licenceServer.stop();
        System.out.println(frame[0] + " frames");
    }
}
