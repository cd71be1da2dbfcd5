/*
 * Runs the camera view as a small state machine. enableView, disableView, surfaceChanged and
 * surfaceDestroyed each set one flag under mSyncObject and then call checkCurrentState. That
 * method connects the subclass's source once the view is enabled and a sized surface exists, and
 * disconnects it when either goes away. After a connect it sizes the cache bitmap from mFrameWidth
 * and mFrameHeight, which connectCamera sets. Each frame then passes through deliverAndDrawFrame,
 * which converts the listener's Mat into that bitmap and stretches it over the surface.
 */
package com.cybenor.adas;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.cybenor.adas.apiserver.out.CvCameraViewFrame;

import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Size;

/**
 * The camera view every frame source here extends. Once enabled and given a surface with a size,
 * it connects its source; each frame the source delivers goes to the listener, and the Mat the
 * listener returns is drawn on the surface.
 */
public abstract class CameraBridgeViewBase extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "CameraBridge";

    /**
     * Each subclass sets these in connectCamera, or in its constructor; checkCurrentState sizes
     * the cache bitmap from them right after a successful connect.
     */
    protected int mFrameWidth;
    protected int mFrameHeight;
    /**
     * The default 0 leaves the frame size bounded by the surface alone; see
     * calculateCameraFrameSize.
     */
    protected int mMaxWidth;
    protected int mMaxHeight;
    /**
     * Both setter overloads store into this one field, so the rest of the class only ever calls
     * CvCameraViewListener2.
     */
    private CvCameraViewListener2 mListener;
    private Bitmap mCacheBitmap;
    private boolean mEnabled;
    private boolean mSurfaceExist;
    /**
     * True from a successful connectCamera until the matching disconnectCamera, so repeated
     * enables or size changes never connect twice.
     */
    private boolean mStarted;
    /** Guards the state above; not the view itself, which the frame sources wait on. */
    private final Object mSyncObject = new Object();

    public CameraBridgeViewBase(Context context) {
        super(context);
        // Registers the surface callbacks; without this the surface flag never changes and the
        // source never starts.
        getHolder().addCallback(this);
    }

    public interface CvCameraViewListener {
        void onCameraViewStarted();

        void onCameraViewStopped();

        Mat onCameraFrame(Mat inputFrame);
    }

    public interface CvCameraViewListener2 {
        void onCameraViewStarted();

        void onCameraViewStopped();

        Mat onCameraFrame(CvCameraViewFrame inputFrame);
    }

    public interface ListItemAccessor {
        int getWidth(Object obj);

        int getHeight(Object obj);
    }

    public void setCvCameraViewListener(CvCameraViewListener2 listener) {
        mListener = listener;
    }

    public void setCvCameraViewListener(CvCameraViewListener listener) {
        mListener = new CvCameraViewListenerAdapter(listener);
    }

    /**
     * Frames larger than this are not chosen; 0 means no limit.
     */
    public void setMaxFrameSize(int maxWidth, int maxHeight) {
        mMaxWidth = maxWidth;
        mMaxHeight = maxHeight;
    }

    public void enableView() {
        synchronized (mSyncObject) {
            mEnabled = true;
            checkCurrentState();
        }
    }

    public void disableView() {
        synchronized (mSyncObject) {
            mEnabled = false;
            checkCurrentState();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The surface counts as existing only here, once it has a size, so connectCamera gets a
        // real getWidth and getHeight; later size changes do nothing while mStarted is set.
        synchronized (mSyncObject) {
            mSurfaceExist = true;
            checkCurrentState();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        synchronized (mSyncObject) {
            mSurfaceExist = false;
            checkCurrentState();
        }
    }

    /**
     * Always called with mSyncObject held; it acts only on a change of run against mStarted, so a
     * repeated call does nothing.
     */
    private void checkCurrentState() {
        boolean run = mEnabled && mSurfaceExist;
        if (run && !mStarted) {
            // On failure mStarted stays false and a dialog that cannot be cancelled is shown
            // instead; the next state change tries to connect again.
            if (!connectCamera(getWidth(), getHeight())) {
                AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
                dialog.setCancelable(false);
                dialog.setMessage("It seems that your device does not support camera (or it is locked). Application will be closed.");
                dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new ExitOnDismissListener(this));
                dialog.show();
                return;
            }
            // Allocated only after the connect, because connectCamera is what sets the frame size;
            // until it exists deliverAndDrawFrame draws nothing.
            mCacheBitmap = Bitmap.createBitmap(mFrameWidth, mFrameHeight, Bitmap.Config.ARGB_8888);
            mStarted = true;
            if (mListener != null) {
                mListener.onCameraViewStarted();
            }
        } else if (!run && mStarted) {
            // Cleared before the disconnect so that a later enable with a surface connects again.
            mStarted = false;
            disconnectCamera();
            if (mListener != null) {
                mListener.onCameraViewStopped();
            }
        }
    }

    /**
     * Hands the frame to the listener (or takes its RGBA image when there is none) and draws the
     * Mat that comes back.
     */
    public void deliverAndDrawFrame(CvCameraViewFrame frame) {
        // A null Mat from the listener skips drawing for this frame.
        Mat modified = mListener != null ? mListener.onCameraFrame(frame) : frame.rgba();
        if (modified == null || mCacheBitmap == null) {
            return;
        }
        try {
            // matToBitmap needs the Mat to match the bitmap's size, mFrameWidth by mFrameHeight;
            // on a mismatch or any other error the frame is logged and dropped.
            Utils.matToBitmap(modified, mCacheBitmap);
        } catch (Exception e) {
            Log.e(TAG, "Utils.matToBitmap() throws an exception: " + e.getMessage());
            return;
        }
        // lockCanvas returns null when the surface is not available; the frame is then skipped.
        Canvas canvas = getHolder().lockCanvas();
        if (canvas != null) {
            // Scales the whole bitmap onto the whole canvas without keeping its aspect ratio; for
            // example, 640x480 on a 1280x720 surface is stretched 2x wide and 1.5x high.
            canvas.drawBitmap(mCacheBitmap, new Rect(0, 0, mCacheBitmap.getWidth(), mCacheBitmap.getHeight()),
                    new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
            getHolder().unlockCanvasAndPost(canvas);
        }
    }

    /**
     * The largest supported size that fits the surface and the maximum frame size.
     */
    protected Size calculateCameraFrameSize(List<?> supportedSizes, ListItemAccessor accessor, int surfaceWidth,
            int surfaceHeight) {
        // The bound on each axis is the configured maximum when it is positive and smaller than
        // the surface, otherwise the surface size. For example, max 640 with surface 1280 gives
        // 640, max 0 with surface 1280 gives 1280, and surface 0 with max 640 gives 640.
        int maxWidth = mMaxWidth > 0 && (surfaceWidth <= 0 || mMaxWidth < surfaceWidth) ? mMaxWidth : surfaceWidth;
        int maxHeight = mMaxHeight > 0 && (surfaceHeight <= 0 || mMaxHeight < surfaceHeight) ? mMaxHeight : surfaceHeight;
        int width = 0;
        int height = 0;
        for (Object size : supportedSizes) {
            int w = accessor.getWidth(size);
            int h = accessor.getHeight(size);
            // Keeps the largest area within both bounds, and a tie keeps the earlier size; if
            // nothing fits, the result is 0x0. For example, 1280x720, 640x480 and 320x240 against
            // bounds 640x480 gives 640x480.
            if ((maxWidth <= 0 || w <= maxWidth) && (maxHeight <= 0 || h <= maxHeight) && w * h > width * height) {
                width = w;
                height = h;
            }
        }
        return new Size(width, height);
    }

    protected abstract boolean connectCamera(int width, int height);

    protected abstract void disconnectCamera();
}
