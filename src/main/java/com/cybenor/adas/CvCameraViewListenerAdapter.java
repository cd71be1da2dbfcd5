/*
 * Adapts a listener that takes a single Mat to the CvCameraViewListener2 interface, and holds
 * static helpers that draw driver-assistance overlays on an Android Canvas. Each camera frame
 * arrives as a CvCameraViewFrame, is converted to RGBA or gray according to the format field, and
 * goes to the wrapped listener, whose Mat is returned. The drawing helpers take points in
 * input-frame coordinates and map them to canvas pixels through the shared static scaleX and
 * scaleY, which setScale must fill before any helper draws; until then both are 0 and every point
 * lands at the origin. Each helper resets the caller's Paint before setting it up, so no shader or
 * style carries over from one helper to the next.
 */
package com.cybenor.adas;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.Log;

import com.cybenor.adas.apiserver.AdasConf;
import com.cybenor.adas.apiserver.model.AdasPoint;
import com.cybenor.adas.apiserver.model.AdasRect;
import com.cybenor.adas.apiserver.out.CvCameraViewFrame;


import org.opencv.core.Mat;
import org.opencv.core.Point;

public class CvCameraViewListenerAdapter implements CameraBridgeViewBase.CvCameraViewListener2 {
    // 1 = RGBA, 2 = gray scale
    private int format;
    /**
     * Receives every converted frame; whatever Mat it returns becomes this adapter's return value.
     */
    private CameraBridgeViewBase.CvCameraViewListener listener;
    private CameraBridgeViewBase cameraView;

    /**
     * Starts at format 1, so frames go on as RGBA unless the format is changed.
     */
    public CvCameraViewListenerAdapter(CameraBridgeViewBase.CvCameraViewListener listener) {
        this.format = 1;
        this.listener = listener;
    }

    /**
     * Neither start nor stop is passed on to the wrapped listener.
     */
    @Override
    public final void onCameraViewStarted() {

    }

    @Override
    public final void onCameraViewStopped() {

    }

    /**
     * The frame goes to the listener converted to rgba() or gray(). The returned Mat is whatever
     * the listener's own onCameraFrame() gives, or null for an unknown format.
     */
    @Override
    public final Mat onCameraFrame(CvCameraViewFrame inputFrame) {
        // The format is read on every frame, so a new value applies from the next frame on; any
        // value other than 1 or 2 falls to the logging branch.
        switch (format) {
            case 1:
                // Only the conversion for the chosen branch is requested from the frame.
                return listener.onCameraFrame(inputFrame.rgba());
            case 2:
                return listener.onCameraFrame(inputFrame.gray());
            default:
                Log.e("CameraBridge", "Invalid frame format! Only RGBA and Gray Scale are supported!");
                return null;
        }
    }

    private void setFormat(int format) {
        this.format = format;
    }

    /**
     * Leaves format at 0 and listener at null, so with this constructor onCameraFrame takes the
     * default branch, logs and returns null without ever touching a listener.
     */
    public CvCameraViewListenerAdapter() {
    }

    /**
     * Screen pixels per input-frame pixel, shared by every instance and every draw helper; 0 until
     * setScale runs.
     */
    private static float scaleX;
    private static float scaleY;
    private static void setScale(int width,int height){
        // The float cast keeps this from being integer division: a view width twice IN_FRAME_WIDTH
        // gives scaleX 2.0, so frame x 100 maps to screen x 200. Width and height scale
        // independently, so overlays stretch when the view and frame aspect ratios differ.
        CvCameraViewListenerAdapter.scaleX = (float)width / AdasConf.IN_FRAME_WIDTH;
        CvCameraViewListenerAdapter.scaleY = (float)height / AdasConf.IN_FRAME_HEIGHT;
    }


    private static float toScreenX(double x){
        // Narrows to float because Canvas takes float coordinates; no offset is added, so the
        // frame origin maps to the screen origin.
        return (float)(x*scaleX);
    }
    private static float toScreenY(double y){
        return (float)(y*scaleY);
    }


    //检测点
    private static void drawCrosshair(Canvas canvas , Paint paint , double x , double y){
        // Resetting first clears any shader or style an earlier helper left on the shared Paint.
        paint.reset();
        // The point is converted to screen pixels here, so the 80 and 6 offsets below are screen
        // pixels: a 160-pixel horizontal bar crossed by a 12-pixel vertical tick. canvas.drawLine
        // is used directly because drawSegment would scale the values a second time.
        x = toScreenX(x);
        y = toScreenY(y);
        paint.setStrokeWidth(2);
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawLine((float) (x - 80), (float) y, (float) (x + 80), (float) y, paint);
        canvas.drawLine((float) x, (float) (y - 6), (float) x, (float) (y + 6), paint);
    }


    private static void drawOutline(Canvas canvas ,Paint paint , double x , double y){
        // Stroke style, so the outline is drawn but not filled.
        paint.reset();
        paint.setStrokeWidth(2);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        Point startP = new Point(x, y);

        //绘制汽车轮廓
        Path path = new Path();
        // Offsets are in frame pixels and every vertex is scaled on its own, so the shape
        // stretches with the per-axis scales. For startP (320,100) the closed path runs (290,30),
        // (290,130), (200,220), (110,310), (110,430), (530,430), (530,310), (440,220), (350,130),
        // (350,30): a 60-wide stem that splays out on both sides into a 420-wide base.
        path.moveTo(toScreenX(startP.x - 30), toScreenY(startP.y + 30 - 100));
        path.lineTo(toScreenX(startP.x - 30), toScreenY(startP.y + 30));
        path.lineTo(toScreenX(startP.x - 30 - 90), toScreenY(startP.y + 30 + 90));
        path.lineTo(toScreenX(startP.x - 30 - 180), toScreenY(startP.y + 30 + 180));
        path.lineTo(toScreenX(startP.x - 30 - 180), toScreenY(startP.y + 30 + 180 + 120));
        path.lineTo(toScreenX(startP.x + 30 + 180), toScreenY(startP.y + 30 + 180 + 120));
        path.lineTo(toScreenX(startP.x + 30 + 180), toScreenY(startP.y + 30 + 180));
        path.lineTo(toScreenX(startP.x + 30 + 90), toScreenY(startP.y + 30 + 90));
        path.lineTo(toScreenX(startP.x + 30), toScreenY(startP.y + 30));
        path.lineTo(toScreenX(startP.x + 30), toScreenY(startP.y + 30 - 100));
        path.close();
        canvas.drawPath(path, paint);
    }

    //画车道线的绘制方法
    private static void drawLaneWhite(Canvas canvas ,Paint paint ,AdasPoint  lanePoint[]){
        // Only indices 0 to 5 are read, so the array needs at least six entries; lanePoint[0]
        // starts the left line and lanePoint[5] ends the right one.
        paint.reset();
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(1);
        paint.setAntiAlias(true);//反锯齿
        // p1 lies three fifths of the way from lanePoint[1] to lanePoint[2], and p2 three fifths
        // of the way from lanePoint[4] to lanePoint[3]; with [1]=(100,200) and [2]=(150,100), p1 =
        // (100+50*0.6, 200-100*0.6) = (130,140).
        AdasPoint p1 = new AdasPoint(lanePoint[1].getX()+(-lanePoint[1].getX()+lanePoint[2].getX())*3/5.0,
                lanePoint[1].getY()+(-lanePoint[1].getY()+lanePoint[2].getY())*3/5.0);
        AdasPoint p2 = new AdasPoint(lanePoint[4].getX()+(-lanePoint[4].getX()+lanePoint[3].getX())*3/5.0,
                lanePoint[4].getY()+(-lanePoint[4].getY()+lanePoint[3].getY())*3/5.0);
        //左车道线
        drawSegment(canvas,(float)lanePoint[0].getX() , (float)lanePoint[0].getY(),
                (float)p1.getX() , (float)p1.getY(),paint);
        //右车道线
        drawSegment(canvas,(float)p2.getX() , (float)p2.getY(),
                (float)lanePoint[5].getX() , (float)lanePoint[5].getY(),paint);
        //绘制前方矩形
        double v = (-lanePoint[0].convertPoint().x + lanePoint[5].convertPoint().x)/10;
        // v is one tenth of the x distance between lanePoint[0] and lanePoint[5], taken from
        // convertPoint() rather than getX(); with x values 100 and 500, v is 40, so each
        // horizontal tick is 40 frame pixels long, pointing inward from its end point.
        drawSegment(canvas,(float)lanePoint[0].getX() , (float)lanePoint[0].getY(),
                (float)(lanePoint[0].getX()+v) , (float)lanePoint[0].getY(),paint);
        drawSegment(canvas,(float)(lanePoint[5].getX() - v) , (float)lanePoint[5].getY(),
                (float)(lanePoint[5].getX()) , (float)(lanePoint[5].getY()),paint);
        //渐变色
        LinearGradient bc = new LinearGradient((toScreenX(p1.getX()) + toScreenX(p2.getX()))/2,
                toScreenY(p1.getY()),
                (toScreenX(lanePoint[0].getX()) + toScreenX(lanePoint[5].getX()))/2,
                toScreenY(lanePoint[0].getY()),
                new int[]{Color.argb(10,0,180,255), Color.argb(180,0,180,255)},
                null,
                Shader.TileMode.CLAMP);
        //填充车道
        Path path = new Path();
        // The shader is set only after every segment is drawn, so the lines keep the solid white
        // color while the quadrilateral lanePoint[0], p1, p2, lanePoint[5] is filled with the
        // gradient. It runs from the midpoint of p1 and p2 at alpha 10 to the midpoint of
        // lanePoint[0] and lanePoint[5] at alpha 180, and CLAMP holds the end colors beyond that
        // span; the style is still FILL, the default that reset() restores.
        paint.setShader(bc);
        // Path takes canvas pixels, so each vertex is converted here by hand, unlike the frame
        // coordinates given to drawSegment.
        path.moveTo(toScreenX(lanePoint[0].getX()),toScreenY(lanePoint[0].getY()));
        path.lineTo(toScreenX(p1.getX()),toScreenY(p1.getY()));
        path.lineTo(toScreenX(p2.getX()),toScreenY(p2.getY()));
        path.lineTo(toScreenX(lanePoint[5].getX()),toScreenY(lanePoint[5].getY()));
        path.close();
        canvas.drawPath(path, paint);
    }


    /**
     * Same geometry, ticks, gradient and fill as drawLaneWhite, with the lines and ticks in green;
     * the two bodies are separate copies, so a change in one does not reach the other.
     */
    private static void drawLaneGreen(Canvas canvas ,Paint paint , AdasPoint  lanePoint[]){
        paint.reset();
        paint.setColor(Color.GREEN);
        paint.setStrokeWidth(1);
        paint.setAntiAlias(true);//反锯齿
        AdasPoint p1 = new AdasPoint(lanePoint[1].getX()+(-lanePoint[1].getX()+lanePoint[2].getX())*3/5.0,
                lanePoint[1].getY()+(-lanePoint[1].getY()+lanePoint[2].getY())*3/5.0);
        AdasPoint p2 = new AdasPoint(lanePoint[4].getX()+(-lanePoint[4].getX()+lanePoint[3].getX())*3/5.0,
                lanePoint[4].getY()+(-lanePoint[4].getY()+lanePoint[3].getY())*3/5.0);
        //左车道线
        drawSegment(canvas,(float)lanePoint[0].getX() , (float)lanePoint[0].getY(),
                (float)p1.getX() , (float)p1.getY(),paint);
        //右车道线
        drawSegment(canvas,(float)p2.getX() , (float)p2.getY(),
                (float)lanePoint[5].getX() , (float)lanePoint[5].getY(),paint);
        //绘制前方矩形
        double v = (-lanePoint[0].convertPoint().x + lanePoint[5].convertPoint().x)/10;
        drawSegment(canvas,(float)lanePoint[0].getX() , (float)lanePoint[0].getY(),
                (float)(lanePoint[0].getX()+v) , (float)lanePoint[0].getY(),paint);
        drawSegment(canvas,(float)(lanePoint[5].getX() - v) , (float)lanePoint[5].getY(),
                (float)(lanePoint[5].getX()) , (float)(lanePoint[5].getY()),paint);

        //渐变色
        LinearGradient bc = new LinearGradient((toScreenX(p1.getX()) + toScreenX(p2.getX()))/2,
                toScreenY(p1.getY()),
                (toScreenX(lanePoint[0].getX()) + toScreenX(lanePoint[5].getX()))/2,
                toScreenY(lanePoint[0].getY()),
                new int[]{Color.argb(10,0,180,255), Color.argb(180,0,180,255)},
                null,
                Shader.TileMode.CLAMP);
        //填充车道
        Path path = new Path();
        // Set last for the same reason as in drawLaneWhite, so the segments above stay solid
        // green.
        paint.setShader(bc);
        path.moveTo(toScreenX(lanePoint[0].getX()),toScreenY(lanePoint[0].getY()));
        path.lineTo(toScreenX(p1.getX()),toScreenY(p1.getY()));
        path.lineTo(toScreenX(p2.getX()),toScreenY(p2.getY()));
        path.lineTo(toScreenX(lanePoint[5].getX()),toScreenY(lanePoint[5].getY()));
        path.close();
        canvas.drawPath(path, paint);
    }


    /**
     * Marks the left side: the left line and the tick at lanePoint[0] are red, while the right
     * line and the tick at lanePoint[5] are green.
     */
    private static void drawLaneWarning(Canvas canvas ,Paint paint ,AdasPoint  lanePoint[]){
        paint.reset();
        paint.setColor(Color.GREEN);
        paint.setStrokeWidth(1);
        paint.setAntiAlias(true);//反锯齿
        AdasPoint p1 = new AdasPoint(lanePoint[1].getX()+(-lanePoint[1].getX()+lanePoint[2].getX())*3/5.0,
                lanePoint[1].getY()+(-lanePoint[1].getY()+lanePoint[2].getY())*3/5.0);
        AdasPoint p2 = new AdasPoint(lanePoint[4].getX()+(-lanePoint[4].getX()+lanePoint[3].getX())*3/5.0,
                lanePoint[4].getY()+(-lanePoint[4].getY()+lanePoint[3].getY())*3/5.0);
        //左车道线
        paint.setColor(Color.RED);
        drawSegment(canvas,(float)lanePoint[0].getX() , (float)lanePoint[0].getY(),
                (float)p1.getX() , (float)p1.getY(),paint);
        //右车道线
        paint.setColor(Color.GREEN);
        drawSegment(canvas,(float)p2.getX() , (float)p2.getY(),
                (float)lanePoint[5].getX() , (float)lanePoint[5].getY(),paint);
        //绘制前方矩形
        double v = (-lanePoint[0].convertPoint().x + lanePoint[5].convertPoint().x)/10;
        // The color is switched before each draw because drawSegment uses whatever color the Paint
        // holds at that moment.
        paint.setColor(Color.RED);
        drawSegment(canvas,(float)lanePoint[0].getX() , (float)lanePoint[0].getY(),
                (float)(lanePoint[0].getX()+v) , (float)lanePoint[0].getY(),paint);
        paint.setColor(Color.GREEN);
        drawSegment(canvas,(float)(lanePoint[5].getX() - v) , (float)lanePoint[5].getY(),
                (float)(lanePoint[5].getX()) , (float)(lanePoint[5].getY()),paint);

        //渐变色
        LinearGradient bc = new LinearGradient(toScreenX(p1.getX()),
                toScreenY(p1.getY()),
                toScreenX(p2.getX()),
                toScreenY(p2.getY()),
                new int[]{Color.argb(180,255,60,0), Color.argb(50,0,180,255)},
                null,
                Shader.TileMode.CLAMP);
        //填充车道
        Path path = new Path();
        // Here the gradient runs across the lane from p1 to p2, from orange-red at alpha 180 on
        // the left-line end to light blue at alpha 50 on the right-line end, instead of along the
        // lane as in drawLaneWhite.
        paint.setShader(bc);
        path.moveTo(toScreenX(lanePoint[0].getX()),toScreenY(lanePoint[0].getY()));
        path.lineTo(toScreenX(p1.getX()),toScreenY(p1.getY()));
        path.lineTo(toScreenX(p2.getX()),toScreenY(p2.getY()));
        path.lineTo(toScreenX(lanePoint[5].getX()),toScreenY(lanePoint[5].getY()));
        path.close();
        canvas.drawPath(path, paint);
    }


    /**
     * Mirror of drawLaneWarning: the right line and the tick at lanePoint[5] are red, the left
     * side is green, and the gradient runs from p2 to p1 so its orange-red end sits at p2.
     */
    private static void drawLaneWarningReversed(Canvas canvas ,Paint paint , AdasPoint  lanePoint[]){
        paint.reset();
        paint.setColor(Color.GREEN);
        paint.setStrokeWidth(1);
        paint.setAntiAlias(true);//反锯齿
        AdasPoint p1 = new AdasPoint(lanePoint[1].getX()+(-lanePoint[1].getX()+lanePoint[2].getX())*3/5.0,
                lanePoint[1].getY()+(-lanePoint[1].getY()+lanePoint[2].getY())*3/5.0);
        AdasPoint p2 = new AdasPoint(lanePoint[4].getX()+(-lanePoint[4].getX()+lanePoint[3].getX())*3/5.0,
                lanePoint[4].getY()+(-lanePoint[4].getY()+lanePoint[3].getY())*3/5.0);
        //左车道线
        drawSegment(canvas,(float)lanePoint[0].getX() , (float)lanePoint[0].getY(),
                (float)p1.getX() , (float)p1.getY(),paint);
        //右车道线
        paint.setColor(Color.RED);
        drawSegment(canvas,(float)p2.getX() , (float)p2.getY(),
                (float)lanePoint[5].getX() , (float)lanePoint[5].getY(),paint);
        //绘制前方矩形
        paint.setColor(Color.GREEN);
        double v = (-lanePoint[0].convertPoint().x + lanePoint[5].convertPoint().x)/10;
        drawSegment(canvas,(float)lanePoint[0].getX() , (float)lanePoint[0].getY(),
                (float)(lanePoint[0].getX()+v) , (float)lanePoint[0].getY(),paint);
        paint.setColor(Color.RED);
        drawSegment(canvas,(float)(lanePoint[5].getX() - v) , (float)lanePoint[5].getY(),
                (float)(lanePoint[5].getX()) , (float)(lanePoint[5].getY()),paint);

        //渐变色
        LinearGradient bc = new LinearGradient(toScreenX(p2.getX()),
                toScreenY(p2.getY()),
                toScreenX(p1.getX()),
                toScreenY(p1.getY()),
                new int[]{Color.argb(180,255,60,0), Color.argb(50,0,180,255)},
                null,
                Shader.TileMode.CLAMP);
        //填充车道
        Path path = new Path();
        paint.setShader(bc);
        path.moveTo(toScreenX(lanePoint[0].getX()),toScreenY(lanePoint[0].getY()));
        path.lineTo(toScreenX(p1.getX()),toScreenY(p1.getY()));
        path.lineTo(toScreenX(p2.getX()),toScreenY(p2.getY()));
        path.lineTo(toScreenX(lanePoint[5].getX()),toScreenY(lanePoint[5].getY()));
        path.close();
        canvas.drawPath(path, paint);
    }


    //前车距离(绘制车距圆形,带数据)
    private static void drawCircleTarget(Canvas canvas ,Paint paint , AdasRect adasRect){
        // The getT1() and getBr() corners are converted to screen pixels first, so the center, the
        // radius and the ring offsets below are all in screen pixels.
        double x1 = toScreenX(adasRect.getT1().getX());
        double y1 = toScreenY(adasRect.getT1().getY());
        double x2 = toScreenX(adasRect.getBr().getX());
        double y2 = toScreenY(adasRect.getBr().getY());
        float centerX = (float) (x1 + x2) / 2;
        float centerY = (float) (y1 + y2) / 2;
        // The radius is the larger half side: a screen box from (10,20) to (70,60) has half width
        // 30 and half height 20, giving radius 30 around center (40,40).
        float radius = ((float) (x2 - x1) / 2 > (y2 - y1) / 2.0) ? (float) (x2 - x1) / 2 : (float) (y2 - y1) / 2;
        paint.reset();
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.FILL);
        // The radial gradient goes from alpha 50 at the center to alpha 100 at the radius; the
        // filled circle ends at that radius, so the REPEAT tiling never shows.
        paint.setShader(new RadialGradient(centerX, centerY, radius, Color.argb(50, 0,223, 252), Color.argb(100, 0,223, 252), Shader.TileMode.REPEAT));
        canvas.drawCircle(centerX, centerY, radius, paint);

        paint.reset();
        paint.setStrokeWidth(1);
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        // Three rings 5, 10 and 15 pixels outside the filled disc; for radius 30 they are drawn at
        // 35, 40 and 45.
        canvas.drawCircle(centerX, centerY, radius + 5, paint);
        canvas.drawCircle(centerX, centerY, radius + 10, paint);
        canvas.drawCircle(centerX, centerY, radius + 15, paint);
        // The distance is truncated to int and 0 hides the label: 12.7 shows 12m, and any value
        // strictly between -1 and 1 shows nothing.
        int afd = (int) adasRect.getAbsDis();
        if (afd != 0) {
            String dis = afd + "m";
            paint.setTextSize(18);
            // The text is drawn with the STROKE paint, so the glyphs come out as green outlines,
            // placed 15 pixels left of and above the getT1() corner.
            canvas.drawText(dis, (float) x1 - 15, (float) y1 - 15, paint);
        }
    }

    //前车距离(绘制车距圆形,带数据) 白色
    private static void drawCircleTargetWhite(Canvas canvas ,Paint paint , AdasRect adasRect){
        // Same as drawCircleTarget, including the cyan fill, with only the rings and the label in
        // white.
        double x1 = toScreenX(adasRect.getT1().getX());
        double y1 = toScreenY(adasRect.getT1().getY());
        double x2 = toScreenX(adasRect.getBr().getX());
        double y2 = toScreenY(adasRect.getBr().getY());
        float centerX = (float) (x1 + x2) / 2;
        float centerY = (float) (y1 + y2) / 2;
        float radius = ((float) (x2 - x1) / 2 > (y2 - y1) / 2.0) ? (float) (x2 - x1) / 2 : (float) (y2 - y1) / 2;
        paint.reset();
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.FILL);
        paint.setShader(new RadialGradient(centerX, centerY, radius, Color.argb(50, 0,223, 252), Color.argb(100, 0,223, 252), Shader.TileMode.REPEAT));
        canvas.drawCircle(centerX, centerY, radius, paint);

        paint.reset();
        paint.setStrokeWidth(1);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        canvas.drawCircle(centerX, centerY, radius + 5, paint);
        canvas.drawCircle(centerX, centerY, radius + 10, paint);
        canvas.drawCircle(centerX, centerY, radius + 15, paint);

        int afd = (int) adasRect.getAbsDis();
        if (afd != 0) {
            String dis = afd + "m";
            paint.setTextSize(18);
            canvas.drawText(dis, (float) x1 - 15, (float) y1 - 15, paint);
        }
    }


    //前车距离(绘制车距圆形带数据)红色
    private static void drawCircleTargetRed(Canvas canvas ,Paint paint,AdasRect adasRect){
        // Same layout as drawCircleTarget, with the fill, rings and label all in red.
        double x1 = toScreenX(adasRect.getT1().getX());
        double y1 = toScreenY(adasRect.getT1().getY());
        double x2 = toScreenX(adasRect.getBr().getX());
        double y2 = toScreenY(adasRect.getBr().getY());
        float centerX = (float) (x1 + x2) / 2;
        float centerY = (float) (y1 + y2) / 2;
        float radius = ((float) (x2 - x1) / 2 > (y2 - y1) / 2.0) ? (float) (x2 - x1) / 2 : (float) (y2 - y1) / 2;
        paint.reset();
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.FILL);
        paint.setShader(new RadialGradient(centerX, centerY, radius, Color.argb(50, 255, 0, 0), Color.argb(100, 255, 0, 0), Shader.TileMode.REPEAT));
        canvas.drawCircle(centerX, centerY, radius, paint);

        paint.reset();
        paint.setStrokeWidth(1);
        paint.setColor(Color.rgb(255, 0, 0));
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        canvas.drawCircle(centerX, centerY, radius + 5, paint);
        canvas.drawCircle(centerX, centerY, radius + 10, paint);
        canvas.drawCircle(centerX, centerY, radius + 15, paint);
        int afd = (int) adasRect.getAbsDis();
        if (afd != 0) {
            String dis = afd + "m";
            paint.setTextSize(18);
            canvas.drawText(dis, (float) x1 - 15, (float) y1 - 15, paint);
        }
    }

    //前车距离(绘制车距圆形,带数据)
    private static void drawCircleTargetYellow(Canvas canvas ,Paint paint,AdasRect adasRect){
        // Same layout as drawCircleTarget, with the fill, rings and label all in yellow.
        double x1 = toScreenX(adasRect.getT1().getX());
        double y1 = toScreenY(adasRect.getT1().getY());
        double x2 = toScreenX(adasRect.getBr().getX());
        double y2 = toScreenY(adasRect.getBr().getY());
        float centerX = (float) (x1 + x2) / 2;
        float centerY = (float) (y1 + y2) / 2;
        float radius = ((float) (x2 - x1) / 2 > (y2 - y1) / 2.0) ? (float) (x2 - x1) / 2 : (float) (y2 - y1) / 2;
        paint.reset();
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.FILL);
        paint.setShader(new RadialGradient(centerX, centerY, radius, Color.argb(50, 255, 255, 0), Color.argb(100, 255, 255, 0), Shader.TileMode.REPEAT));
        canvas.drawCircle(centerX, centerY, radius, paint);

        paint.reset();
        paint.setStrokeWidth(1);
        paint.setColor(Color.rgb(255, 255, 0));
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        canvas.drawCircle(centerX, centerY, radius + 5, paint);
        canvas.drawCircle(centerX, centerY, radius + 10, paint);
        canvas.drawCircle(centerX, centerY, radius + 15, paint);
        int afd = (int) adasRect.getAbsDis();
        if (afd != 0) {
            String dis = afd + "m";
            paint.setTextSize(18);
            canvas.drawText(dis, (float) x1 - 15, (float) y1 - 15, paint);
        }
    }

    //绘制矩形
    private static void drawRectTarget(Canvas canvas ,Paint paint,AdasRect adasRect){
        // Once converted the corners are screen pixels, so the 2- and 5-pixel outline offsets
        // below are screen pixels.
        float x1 = toScreenX(adasRect.getT1().getX());
        float y1 = toScreenY(adasRect.getT1().getY());
        float x2 = toScreenX(adasRect.getBr().getX());
        float y2 = toScreenY(adasRect.getBr().getY());

        paint.reset();
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.FILL);
        // The linear gradient runs diagonally from the getT1() corner at alpha 50 to the getBr()
        // corner at alpha 100.
        paint.setShader(new LinearGradient(x1, y1, x2, y2, Color.argb(50, 0, 223, 252), Color.argb(100, 0, 223, 252), Shader.TileMode.REPEAT));
        canvas.drawRect(x1, y1, x2, y2, paint);
        paint.reset();
        paint.setStrokeWidth(1);
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        canvas.drawRect(x1,y1,x2,y2,paint);
        // Besides the box itself, two outlines grow it by 2 and 5 pixels on every side: box
        // (10,20)-(70,60) also gets (8,18)-(72,62) and (5,15)-(75,65).
        canvas.drawRect(x1-2,y1-2,x2+2,y2+2,paint);
        canvas.drawRect(x1-5,y1-5,x2+5,y2+5,paint);
        // Same label rule as the circle helpers, truncated to int and hidden at 0, here placed at
        // the top-left corner of the outermost outline.
        int afd = (int) adasRect.getAbsDis();
        if(afd != 0){
            String dis = afd + "m";
            paint.setTextSize(18);
            canvas.drawText(dis ,x1-5,y1-5,paint);
        }
    }

    //红色绘制矩形
    private  static void drawRectTargetRed(Canvas canvas ,Paint paint ,AdasRect adasRect){
        // Same as drawRectTarget, with the fill, outlines and label in red.
        float x1 = toScreenX(adasRect.getT1().getX());
        float y1 = toScreenY(adasRect.getT1().getY());
        float x2 = toScreenX(adasRect.getBr().getX());
        float y2 = toScreenY(adasRect.getBr().getY());

        paint.reset();
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.FILL);
        paint.setShader(new LinearGradient(x1, y1, x2, y2, Color.argb(50, 255, 0, 0), Color.argb(100, 255, 0, 0), Shader.TileMode.REPEAT));
        canvas.drawRect(x1, y1, x2, y2, paint);
        paint.reset();
        paint.setStrokeWidth(1);
        paint.setColor(Color.rgb(255, 0, 0));
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        canvas.drawRect(x1,y1,x2,y2,paint);
        canvas.drawRect(x1-2,y1-2,x2+2,y2+2,paint);
        canvas.drawRect(x1-5,y1-5,x2+5,y2+5,paint);
        int afd = (int) adasRect.getAbsDis();
        if(afd != 0){
            String dis = afd + "m";
            paint.setTextSize(18);
            canvas.drawText(dis ,x1-5,y1-5,paint);
        }
    }

    //黄色绘制矩形
    private static void drawRectTargetYellow(Canvas canvas ,Paint paint ,AdasRect adasRect){
        // Same as drawRectTarget, with the fill, outlines and label in yellow.
        float x1 = toScreenX(adasRect.getT1().getX());
        float y1 = toScreenY(adasRect.getT1().getY());
        float x2 = toScreenX(adasRect.getBr().getX());
        float y2 = toScreenY(adasRect.getBr().getY());

        paint.reset();
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.FILL);
        paint.setShader(new LinearGradient(x1, y1, x2, y2, Color.argb(50, 255, 255, 0), Color.argb(100, 255, 255, 0), Shader.TileMode.REPEAT));
        canvas.drawRect(x1, y1, x2, y2, paint);
        paint.reset();
        paint.setStrokeWidth(1);
        paint.setColor(Color.rgb(255, 255, 0));
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        canvas.drawRect(x1,y1,x2,y2,paint);
        canvas.drawRect(x1-2,y1-2,x2+2,y2+2,paint);
        canvas.drawRect(x1-5,y1-5,x2+5,y2+5,paint);
        int afd = (int) adasRect.getAbsDis();
        if(afd != 0){
            String dis = afd + "m";
            paint.setTextSize(18);
            canvas.drawText(dis ,x1-5,y1-5,paint);
        }
    }

    //绘制车辆状态圆形
    private static void drawCircleCarState(Canvas canvas,Paint paint ,AdasRect adasRect){
        // Draws the same cyan disc and green rings as drawCircleTarget, but labels it with
        // getCarState() instead of a distance.
        double x1 = toScreenX(adasRect.getT1().getX());
        double y1 = toScreenY(adasRect.getT1().getY());
        double x2 = toScreenX(adasRect.getBr().getX());
        double y2 = toScreenY(adasRect.getBr().getY());
        float centerX = (float) (x1 + x2) / 2;
        float centerY = (float) (y1 + y2) / 2;
        float radius = ((float) (x2 - x1) / 2 > (y2 - y1) / 2.0) ? (float) (x2 - x1) / 2 : (float) (y2 - y1) / 2;

        paint.reset();
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.FILL);
        paint.setShader(new RadialGradient(centerX, centerY, radius, Color.argb(50, 0,223, 252), Color.argb(100, 0,223, 252), Shader.TileMode.REPEAT));
        canvas.drawCircle(centerX, centerY, radius, paint);

        paint.reset();
        paint.setStrokeWidth(1);
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        canvas.drawCircle(centerX, centerY, radius + 5, paint);
        canvas.drawCircle(centerX, centerY, radius + 10, paint);
        canvas.drawCircle(centerX, centerY, radius + 15, paint);

        // Unlike the distance labels this one has no zero check, so it is always drawn; with the
        // default left alignment the text starts at the center with its baseline on it, so it sits
        // to the right of and above the center.
        String dis = adasRect.getCarState() + "";
        paint.setTextSize(18);
        canvas.drawText(dis, centerX, centerY, paint);
    }
    //画竖线的布线方法
    private static void drawSegment(Canvas c, float x1 , float y1 , float x2 , float y2, Paint p){
        // Takes frame coordinates and scales both ends, so callers pass unconverted values;
        // already-scaled values would be scaled twice.
        c.drawLine(toScreenX(x1), toScreenY(y1), toScreenX(x2), toScreenY(y2),p);
    }


}
