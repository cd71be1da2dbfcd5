/*
 * Wraps one YUV frame held in an OpenCV Mat and exposes it through CvCameraViewFrame as a
 * grayscale view or an RGBA conversion. gray() returns the first height rows and width columns as
 * a submatrix, which in the semi-planar layout is the luma plane. rgba() converts the whole Mat
 * into one reused RGBA Mat, and the frame type chooses the colour code. The caller keeps ownership
 * of the YUV Mat; release() frees only the RGBA Mat.
 */
package com.cybenor.adas.apiserver.model;

import android.graphics.ImageFormat;

import com.cybenor.adas.apiserver.out.CvCameraViewFrame;

import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class JavaCameraFrame implements CvCameraViewFrame {
    @Override
    public Mat gray() {
        try{
            // The submat shares memory with the YUV Mat rather than copying it; any failure, such
            // as a Mat smaller than width by height, returns null.
            return mYuvFrameData.submat(0, mHeight, 0, mWidth);
        }catch(Exception e){
            return null;
        }

    }

    @Override
    public Mat rgba() {
        // Writes into the same mRgba on every call, so an earlier result is overwritten; the final
        // 4 asks for four output channels.
        Imgproc.cvtColor(mYuvFrameData, mRgba, getConvertCode(mType), 4);
        return mRgba;
    }

    public JavaCameraFrame(Mat Yuv420sp, int width, int height) {
        super();
        mWidth = width;
        mHeight = height;
        mYuvFrameData = Yuv420sp;
        mRgba = new Mat();
    }

    public JavaCameraFrame(Mat Yuv420sp, int width, int height, int type) {
        super();
        mWidth = width;
        mHeight = height;
        mYuvFrameData = Yuv420sp;
        mRgba = new Mat();
        mType = type;
    }

    private int getConvertCode(int type) {
        // Types other than -1, NV21 and YV12 keep the default NV21 code.
        int value = Imgproc.COLOR_YUV2RGBA_NV21;
        switch(type) {
            case -1:
                value = Imgproc.COLOR_YUV2RGBA_NV21;
                break;
            case ImageFormat.NV21:
                value = Imgproc.COLOR_YUV2RGBA_NV21;
                break;
            case ImageFormat.YV12:
                value = Imgproc.COLOR_YUV2RGBA_YV12;
                break;
        }
        return value;
    }

    private Mat mYuvFrameData;
    private Mat mRgba;
    private int mWidth;
    private int mHeight;
    /**
     * Stays -1 with the three-argument constructor, which getConvertCode treats as NV21.
     */
    private int mType = -1;

    public void release() {  //释放内存
        mRgba.release();
    }

    public Mat getmRgba() {
        return mRgba;
    }

    public void setmRgba(Mat mRgba) {
        this.mRgba = mRgba;
    }

}
