/*
 * Maps camera frames into a smaller working image and maps points in that image back to frame
 * coordinates. cropAndScale and toSourcePoint use the same table keyed by AdasConf.WIDTH_HEIGHT
 * (crop offset, step and zoom), so their switches must keep identical step, x, y and dst_zoom per
 * case, or points will not line up. cropCenterAndScale and toFramePoint form a second pair, based
 * on the frame's centre region and AdasConf.MAT_SCALE. cropCenterAndScale also records that region
 * in AdasConf's static ROI fields.
 */
package com.cybenor.adas.util;

import com.cybenor.adas.apiserver.AdasConf;
import com.cybenor.adas.apiserver.model.AdasPoint;

import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public final class RoiProcessor {
	/**
	 * crop the frame to the region configured for the current resolution and scale it
	 */
	private static Mat cropAndScale(Mat srcFrame) {
		Rect rect = null;
		double step = 1.0;
		double dst_zoom = 1.0;
		int x = 0;
		int y = 0;
		int width = 0;
		int height = 0;
		// Each case crops a (width/step)*(height/step) window at (x/step, y/step) and then scales it
		// by step*dst_zoom. For "1280*720", a 960x720 crop at x=160 times 0.8333 gives 800x600. For
		// "1920*1088", a 1440x1080 crop at (240,4) times 0.5*640/576 also gives 800x600.
		switch (AdasConf.WIDTH_HEIGHT) {
		case "1920*1088":
			step = 0.5;
			x = 120;
			y = 1 * 2;
			width = 720;
			height = 540;
			dst_zoom = 1.0 * (640 / (double) 576);
			break;
		case "1600*1200":
			step = 0.5;
			x = 0;
			y = 0;
			width = 800;
			height = 600;
			dst_zoom = 1.0;
			break;
		case "1600*960":
			step = 0.5;
			x = 80;
			y = 0;
			width = 640;
			height = 480;
			dst_zoom = 1.25;
			break;
		case "1440*1080":
			step = 0.5;
			x = 0;
			y = 0;
			width = 720;
			height = 540;
			dst_zoom = 1.0 * (640 / (double) 576);
			break;
		case "1440*960":
			step = 0.5;
			x = 40;
			y = 0;
			width = 640;
			height = 480;
			dst_zoom = 1.25;
			break;
		case "1280*720":
			x = 160;
			y = 0;
			width = 960;
			height = 720;
			dst_zoom = 0.8333333333333334;
			break;
		case "1280*600":
			x = 240;
			y = 0;
			width = 800;
			height = 600;
			dst_zoom = 1.0;
			break;
		case "1280*480":
			x = 320;
			y = 0;
			width = 640;
			height = 480;
			dst_zoom = 1.25;
			break;
		case "960*640":
			x = 80;
			y = 20;
			width = 800;
			height = 600;
			dst_zoom = 1.0;
			break;
		case "960*540":
			x = 120;
			y = 0;
			width = 720;
			height = 540;
			dst_zoom = 1.0 * (640 / (double) 576);
			break;
		case "864*480":
			x = 112;
			y = 0;
			width = 640;
			height = 480;
			dst_zoom = 1.25;
			break;
		case "800*600":
			x = 0;
			y = 0;
			width = 800;
			height = 600;
			dst_zoom = 1.0;
			break;
		case "800*480":
			x = 80;
			y = 0;
			width = 640;
			height = 480;
			dst_zoom = 1.25;
			break;
		// An unknown resolution leaves a 0x0 window, which gives no usable image, so each
		// supported size needs a case both here and in toSourcePoint.
		default:
			step = 1.0;
			x = 0;
			y = 0;
			width = 0;
			height = 0;
			dst_zoom = 1.0;
			break;
		}
		// With step 0.5, x=120 becomes 240 and the 720x540 window 1440x1080.
		rect = new org.opencv.core.Rect((int) (x / step), (int) (y / step), (int) (width / step), (int) (height / step));
		// The rect must fit inside srcFrame; for "1280*720" the frame must be at least 1120 wide
		// (160+960) and 720 high.
		Mat mat = new Mat(srcFrame, rect);
		Mat dsMat0 = new Mat();
		// The sub-Mat shares srcFrame's pixels, so copying first lets the view be released while
		// dsMat0 keeps its own data; the caller owns the returned Mat.
		mat.copyTo(dsMat0);
		mat.release();
		Mat dsMat = new Mat();
		// Every listed case ends at 800x600; for example, "1600*960" crops 1280x960 at (160,0) and
		// scales by 0.5*1.25.
		Imgproc.resize(dsMat0, dsMat, new Size(dsMat0.width() * step * dst_zoom, dsMat0.height() * step * dst_zoom));
		dsMat0.release();
		return dsMat;
	}

	/**
	 * Reverses cropAndScale by dividing by step*dst_zoom to undo the resize, then adding the crop
	 * offset x/step. Example for "1920*1088": (400,300) maps to 400/0.5556+240 = 960 and
	 * 300/0.5556+4 = 544.
	 */
	private static AdasPoint toSourcePoint(double pointX, double pointY) {
		int x = 0;
		int y = 0;
		double step = 1.0;
		double dst_zoom = 1.0;
		switch (AdasConf.WIDTH_HEIGHT) {
		case "1920*1088":
			step = 0.5;
			x = 120;
			y = 1 * 2;
			dst_zoom = 1.0 * (640 / (double) 576);
			break;
		case "1600*1200":
			step = 0.5;
			x = 0;
			y = 0;
			dst_zoom = 1.0;
			break;
		case "1600*960":
			step = 0.5;
			x = 80;
			y = 0;
			dst_zoom = 1.25;
			break;
		case "1440*1080":
			step = 0.5;
			x = 0;
			y = 0;
			dst_zoom = 1.0 * (640 / (double) 576);
			break;
		case "1440*960":
			step = 0.5;
			x = 40;
			y = 0;
			dst_zoom = 1.25;
			break;
		case "1280*720":
			x = 160;
			y = 0;
			dst_zoom = 0.8333333333333334;
			break;
		case "1280*600":
			x = 240;
			y = 0;
			dst_zoom = 1.0;
			break;
		case "1280*480":
			x = 320;
			y = 0;
			dst_zoom = 1.25;
			break;
		case "960*640":
			x = 80;
			y = 20;
			dst_zoom = 1.0;
			break;
		case "960*540":
			x = 120;
			y = 0;
			dst_zoom = 1.0 * (640 / (double) 576);
			break;
		case "864*480":
			x = 112;
			y = 0;
			dst_zoom = 1.25;
			break;
		case "800*600":
			x = 0;
			y = 0;
			dst_zoom = 1.0;
			break;
		case "800*480":
			x = 80;
			y = 0;
			dst_zoom = 1.25;
			break;

		// With an unknown resolution the point is returned unchanged.
		default:
			step = 1.0;
			x = 0;
			y = 0;
			dst_zoom = 1.0;
			break;
		}
		return new AdasPoint((pointX / (step * dst_zoom) + x / step), (pointY / (step * dst_zoom) + y / step));

	}

	/**
	 * set ROI area
	 */
	private static void setRoi(double left_x, double left_y, double width, double height) {
		// These are shared static fields, so each call overwrites the region any other reader
		// sees.
		AdasConf.ROI_LEFT_X = left_x;
		AdasConf.ROI_LEFT_Y = left_y;
		AdasConf.ROI_WIDTH = width;
		AdasConf.ROI_HEIGHT = height;
	}

	private static Mat cropCenterAndScale(Mat srcFrame) {
		// The window starts a third of the way in from the left and top, is a third wide and five
		// eighths high, and ends at 23/24 of the height. For a 1280x720 frame that is 426x450 at
		// (426,240).
		Rect rect = new Rect(srcFrame.width() / 3, srcFrame.height() / 3, srcFrame.width() / 3, srcFrame.height() * 5 / 8);
		// The same integer divisions are repeated, so the recorded ROI matches the rect exactly.
		double left_x = srcFrame.width() / 3, left_y = srcFrame.height() / 3, width = (srcFrame.width() / 3), height = (srcFrame.height() * 5 / 8);
		setRoi(left_x, left_y, width, height);
		Mat submat = new Mat(srcFrame, rect);
		Mat dstmat = new Mat();
		submat.copyTo(dstmat);
		submat.release();
		Mat dstmat1 = new Mat();
		// The crop is shrunk by MAT_SCALE; toFramePoint multiplies by it to go back.
		Imgproc.resize(dstmat, dstmat1, new Size(dstmat.width() / AdasConf.MAT_SCALE, dstmat.height() / AdasConf.MAT_SCALE));
		dstmat.release();
		return dstmat1;
	}

	/**
	 * Uses IN_FRAME_WIDTH and IN_FRAME_HEIGHT rather than a frame's own size, so these must match
	 * the frame that was cropped. Example: with MAT_SCALE 2 and a 1200x720 frame, (10,5) maps to
	 * (420,250).
	 */
	private static AdasPoint toFramePoint(double x, double y) {
		return new AdasPoint((x * AdasConf.MAT_SCALE + AdasConf.IN_FRAME_WIDTH / 3), (y * AdasConf.MAT_SCALE + AdasConf.IN_FRAME_HEIGHT / 3));
	}
}
