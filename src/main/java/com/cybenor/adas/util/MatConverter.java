/*
 * Converts camera preview bytes into OpenCV Mats, and Mats into bytes or a Bitmap. YUV input is
 * wrapped as a one-channel Mat one and a half image heights tall, then colour-converted into a new
 * four-channel RGBA Mat. swapChannels turns that RGBA Mat into three-channel BGR. matToBytes
 * flattens a Mat into a byte array. copyToBitmap writes a Mat into a Bitmap the caller supplies.
 */
package com.cybenor.adas.util;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.util.Log;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public final class MatConverter {

	/**
	 * pass the Byte[] of YUV Preview to a Mat with RGB channels.
	 * 
	 * @param data
	 *            data pass to mat
	 * @param height
	 *            image's height
	 * @param width
	 *            image's width
	 * @param preFormat
	 *            preview's format
	 * @return the RGB image, left empty for YUV_420_888.
	 */
	private static Mat yuvToMat(byte[] data, int height, int width, int preFormat) {
		// Example: a 640x480 frame needs a 720x640 Mat of 460800 bytes, which is 307200 luma bytes
		// followed by 153600 chroma bytes.
		Mat mat = new Mat(height + height / 2, width, CvType.CV_8UC1);
		mat.put(0, 0, data);
		Mat matBGR = new Mat();
		if (preFormat == ImageFormat.NV21)
			Imgproc.cvtColor(mat, matBGR, Imgproc.COLOR_YUV2RGBA_NV21, 4);
		else if (preFormat == ImageFormat.YV12)
			Imgproc.cvtColor(mat, matBGR, Imgproc.COLOR_YUV2RGB_YV12, 4);
		else if (preFormat != ImageFormat.YUV_420_888)
			throw new IllegalArgumentException("Preview Format can be NV21 or YV12");
		return matBGR;
	}

	/**
	 * Takes width before height, unlike yuvToMat, and always assumes the NV21 layout.
	 */
	private static Mat yuvToBgr(byte[] b, int width, int height) {
		Mat mat;
		try {
			mat = new Mat(height + height / 2, width, CvType.CV_8UC1);
			mat.put(0, 0, b);
			Mat matBGR = new Mat();
			Imgproc.cvtColor(mat, matBGR, Imgproc.COLOR_YUV2RGBA_NV21, 4);
			return matBGR;
		} catch (Exception e) {
			// Any exception during wrapping or conversion returns null instead of propagating.
			e.printStackTrace();
			return null;
		}

	}

	private static Mat swapChannels(Mat rgbaImage) {
		Mat rgbImage = new Mat();
		// A null input returns null; a non-null input comes back as three-channel BGR.
		if (rgbaImage != null) {
			Imgproc.cvtColor(rgbaImage, rgbImage, Imgproc.COLOR_RGBA2BGR);
			return rgbImage;
		} else {

			return null;
		}
	}

	private static byte[] matToBytes(Mat matBGR) {
		// The size is pixels times channels and assumes one byte per channel; for example, 800x600
		// BGR gives 1440000 bytes.
		int size = (int) (matBGR.total() * matBGR.channels());
		byte[] temp = new byte[size];
		matBGR.get(0, 0, temp);
		return temp;
	}

	private static boolean copyToBitmap(Mat png, Bitmap imgtemp) {
		try {

			// On failure, the Mat description and the Bitmap size are logged and false is returned
			// instead of throwing.
			Utils.matToBitmap(png, imgtemp);
			return true;
		} catch (Exception e) {
			Log.e("matprocess", "Mat type: " + png);
			Log.e("matprocess", "Bitmap type: " + imgtemp.getWidth() + "*" + imgtemp.getHeight());
			Log.e("matprocess", "Utils.matToBitmap() throws an exception: " + e.getMessage());
			return false;
		}
	}
}
