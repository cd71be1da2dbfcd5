/*
 * Checks four frame sources by recording the mean luma of every frame their listener gets:
 * JavaCameraView on Robolectric's camera, CameraVideoView on a video file, JavaCameraView2 on a
 * shared-memory file, and CameraDataProcess over a bound service. Each test image has uniform
 * luma, so a delivered frame is identified by its mean, and the order is checked against the list.
 * show attaches the view, enables it and raises its surface through CameraHost. Frames arrive off
 * the test thread, so waitForFrames polls the copy-on-write lists.
 */
package com.cybenor.adas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.hardware.Camera;
import android.os.Binder;
import android.os.DeadObjectException;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.cybenor.Frames;
import com.cybenor.adas.apiserver.LibLoader;
import com.cybenor.adas.apiserver.out.CvCameraViewFrame;
import com.cybenor.stubs.CameraServiceStub;
import com.cybenor.stubs.SharedMemoryWriterStub;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Each frame source delivers its frames to the app's listener, on its host's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraViewsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Activity activity;
    /** The mean luma of each frame delivered, and the listener's start and stop calls. */
    private final List<Integer> frames = new CopyOnWriteArrayList<>();
    private final List<String> calls = new CopyOnWriteArrayList<>();

    private final CameraBridgeViewBase.CvCameraViewListener2 listener = new CameraBridgeViewBase.CvCameraViewListener2() {
        @Override
        public void onCameraViewStarted() {
            calls.add("started");
        }

        @Override
        public void onCameraViewStopped() {
            calls.add("stopped");
        }

        @Override
        public Mat onCameraFrame(CvCameraViewFrame inputFrame) {
            // The rounded mean of the gray plane identifies a uniform frame by its luma.
            frames.add((int) Math.round(Core.mean(inputFrame.gray()).val[0]));
            return inputFrame.rgba();
        }
    };

    @Before
    public void setUp() {
        LibLoader.loaderLibs();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static Mat plain(int width, int height, int luma) {
        return new Mat(height, width, CvType.CV_8UC1, new Scalar(luma));
    }

    /**
     * Waits up to 5 s, then requires the exact count, so a surplus frame fails as well.
     */
    private void waitForFrames(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (frames.size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals(count, frames.size());
    }

    private void show(CameraBridgeViewBase view) {
        activity.setContentView(view);
        shadowOf(Looper.getMainLooper()).idle();
        view.enableView();
        CameraHost.surfaceReady(view);
    }

    @Test
    public void javaCameraViewDeliversPreviewFrames() throws Exception {
        JavaCameraView view = new JavaCameraView(activity, 0);
        view.setCvCameraViewListener(listener);
        show(view);
        Camera.Size size = CameraHost.camera(view).getParameters().getPreviewSize();
        // the largest supported size that fits the 320 px wide screen
        assertEquals(Arrays.asList(320, 240), Arrays.asList(size.width, size.height));
        assertEquals(Arrays.asList("started"), calls);
        // Each level is sent and waited for in turn; luma / 50 gives the expected totals 1, 2 and
        // 3.
        for (int luma = 50; luma <= 150; luma += 50) {
            CameraHost.preview(view, Frames.nv21(plain(320, 240, luma)));
            waitForFrames(luma / 50);
        }
        assertEquals(Arrays.asList(50, 100, 150), frames);
        view.disableView();
        assertEquals(Arrays.asList("started", "stopped"), calls);
        // disableView releases the camera, leaving the view's mCamera null.
        assertNull(CameraHost.camera(view));
    }

    @Test
    public void plainListenerGetsEachFrame() throws Exception {
        JavaCameraView view = new JavaCameraView(activity, 0);
        view.setCvCameraViewListener(new CameraBridgeViewBase.CvCameraViewListener() {
            @Override
            public void onCameraViewStarted() {
            }

            @Override
            public void onCameraViewStopped() {
            }

            @Override
            public Mat onCameraFrame(Mat inputFrame) {
                frames.add((int) Math.round(Core.mean(inputFrame).val[0]));
                return null;
            }
        });
        show(view);
        CameraHost.preview(view, Frames.nv21(plain(320, 240, 80)));
        waitForFrames(1);
        CameraHost.preview(view, Frames.nv21(plain(320, 240, 160)));
        waitForFrames(2);
        // the listener gets the frame itself, in RGBA: luma 80 and 160 expand to (y - 16) * 255 / 219
        assertEquals(Arrays.asList(74, 168), frames);
        view.disableView();
    }

    @Test
    public void videoViewDeliversTheFileInOrderUntilItsEnd() throws Exception {
        String video = new File(folder.getRoot(), "road.avi").getPath();
        // Four frames of levels 40, 90, 140 and 190, so order can be read from the means.
        Frames.writeVideo(video, plain(160, 120, 40), plain(160, 120, 90), plain(160, 120, 140), plain(160, 120, 190));
        CameraVideoView view = new CameraVideoView(activity, video);
        view.setCvCameraViewListener(listener);
        show(view);
        waitForFrames(4);
        // The extra 200 ms and recount show that nothing is delivered after the file ends.
        Thread.sleep(200);
        assertEquals(4, frames.size());
        // the frames come in order; video luma is limited range: 16 + 219 / 255 of the level
        for (int i = 0; i < 4; i++) {
            // For level 40: 16 + 40 × 219 / 255 ≈ 50.4, compared with a tolerance of 3 for the
            // codec.
            assertEquals(16 + (40 + 50 * i) * 219 / 255.0, frames.get(i), 3);
        }
        view.disableView();
        assertEquals(Arrays.asList("started", "stopped"), calls);
    }

    @Test
    public void sourceThatCannotOpenShowsTheDialogThatClosesTheApp() {
        // none.avi is never created in the temp folder, so the source cannot open and the listener
        // is never started.
        CameraVideoView view = new CameraVideoView(activity, new File(folder.getRoot(), "none.avi").getPath());
        view.setCvCameraViewListener(listener);
        show(view);
        assertTrue(calls.isEmpty());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        // Pressing the neutral button and running the looper finishes the activity.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sharedMemoryFramesAreDeliveredOnceEach() throws Exception {
        File memory = folder.newFile("camera.mem");
        // 64 × 48 × 3 / 2 = 4608 bytes, the size of one NV21 frame of this size.
        SharedMemoryWriterStub writer = new SharedMemoryWriterStub(memory, 64 * 48 * 3 / 2);
        JavaCameraView2 view = new JavaCameraView2(activity, memory.getPath(), 64, 48);
        view.setCvCameraViewListener(listener);
        show(view);
        assertTrue(writer.write(Frames.nv21(plain(64, 48, 70))));
        waitForFrames(1);
        assertTrue(writer.write(Frames.nv21(plain(64, 48, 170))));
        waitForFrames(2);
        // the flag is cleared once a frame is read: nothing more comes
        Thread.sleep(100);
        assertEquals(Arrays.asList(70, 170), frames);
        view.disableView();
        writer.close();
    }

    @Test
    public void cameraServiceFramesArriveOverBinder() throws Exception {
        ComponentName service = new ComponentName("com.cybenor.camera", "com.cybenor.camera.CameraService");
        CameraServiceStub stub = new CameraServiceStub(folder.newFile("service.mem"), Arrays.asList(
                Frames.nv21(plain(1920, 1080, 60)), Frames.nv21(plain(1920, 1080, 160))).iterator());
        int[] requests = { 0 };
        // the service's binder fails once, on the request for the second frame
        Binder binder = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // Only transaction code 4100 is counted. Its second call throws
                // DeadObjectException, and every other transaction goes to the stub.
                if (code == 4100 && ++requests[0] == 2) {
                    throw new DeadObjectException();
                }
                return stub.transact(code, data, reply, flags);
            }
        };
        // Robolectric hands this binder to bindService calls for the component.
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(service, binder);
        CameraDataProcess process = new CameraDataProcess(activity, service,
                frame -> frames.add((int) Math.round(Core.mean(frame.gray()).val[0])));
        process.start();
        // the first try finds no service yet; CameraDataHandler tries again a second later
        Thread.sleep(200);
        assertTrue(frames.isEmpty());
        // idle runs what is already posted, and idleFor advances the main looper clock past the
        // one-second delay so the retry runs.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitForFrames(1);
        // the failed transaction ends the stream; CameraDataHandler starts it again a second later
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitForFrames(2);
        assertEquals(Arrays.asList(60, 160), frames);
        // Stops the stream so no thread keeps reading the service after the test.
        process.stop();
    }
}
