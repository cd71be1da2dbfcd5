/*
 * Draws blind-spot detection results over a camera view and drives a detector from incoming camera
 * frames. The static draw helpers take points in the fixed AdasConf frame space and multiply them
 * by the shared scaleX and scaleY factors, which setFrameSize derives from the view size, so
 * setFrameSize has to run before anything is drawn. The lane helpers take a six-point array and
 * draw edges plus a gradient-filled quadrilateral. The target helpers take an AdasRect and draw a
 * ring or box marker with an optional label. On the controller side, onFrame posts each camera
 * frame to the FrameHandler, the listener installed on the worker runs the detector, and its
 * result is split between the lane and car managers until stop() releases the detector and ends
 * the worker thread.
 */
package com.cybenor.bsd.detect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.os.Message;

import com.cybenor.adas.CameraBridgeViewBase;
import com.cybenor.adas.apiserver.AdasConf;
import com.cybenor.adas.apiserver.model.AdasPoint;
import com.cybenor.adas.apiserver.model.AdasRect;
import com.cybenor.adas.apiserver.out.CvCameraViewFrame;
import com.cybenor.adas.dao.DetectDataInfo;
import com.cybenor.adas.util.FrameDispatcher.FrameListener;
import com.cybenor.bsd.bridge.AdasBsdBridge;
import com.cybenor.bsd.util.FrameHandler;


import org.opencv.core.Point;

/**
 * Every draw helper is private and static, so all instances share one pair of scale factors, while
 * the detector, worker and managers are per instance.
 */
public final class BsdOverlay {
  // ------------------------------------------------------------------------
  // Frame-scaling state.
  // Internal detection coordinates are based on a fixed AdasConf frame size.
  // Rendering scales those coordinates to the actual view size.
  // ------------------------------------------------------------------------
  public BsdOverlay() {}

  /**
   * Ratio of view width to AdasConf.IN_FRAME_WIDTH, multiplied into every x coordinate before
   * drawing. Being static it is shared by all instances, and it stays 0 until setFrameSize runs,
   * which would collapse every drawn x to 0.
   */
  private static float scaleX;
  /**
   * Vertical counterpart of scaleX, built from AdasConf.IN_FRAME_HEIGHT, with the same sharing and
   * the same zero default.
   */
  private static float scaleY;

  /** Updates render scale from current view size. */
  private static void setFrameSize(int width, int height) {
    // The cast makes this float division. For example, if IN_FRAME_WIDTH were 640, a
    // 1280-pixel-wide view gives scaleX 2.0, so internal x 100 is drawn at 200; integer division
    // would have truncated a 1000-pixel view to a factor of 1.
    scaleX = (float) width / AdasConf.IN_FRAME_WIDTH;
    scaleY = (float) height / AdasConf.IN_FRAME_HEIGHT;
  }

  /**
   * Converts an internal x to a view x by the current factor; the method and the field share the
   * name scaleX, and inside the body the name refers to the float field.
   */
  private static float scaleX(double x) {
    return (float) (x * scaleX);
  }

  private static float scaleY(double y) {
    return (float) (y * scaleY);
  }

  // ------------------------------------------------------------------------
  // Overlay rendering primitives.
  // drawLine() centralizes coordinate scaling.
  // The draw* methods below compose these primitives into overlay elements.
  // ------------------------------------------------------------------------
  /** Draws a green crosshair centered at the given point. */
  private static void drawCrosshair(Canvas canvas, Paint paint, double dstX, double dstY) {
    // Reset first, because the same Paint is passed to every helper and may still carry a shader,
    // colour or text size from the previous element.
    paint.reset();
    // The centre is scaled here, but the arm lengths below are not. The horizontal bar is always
    // 160 view pixels wide and the vertical tick 12 pixels tall. For example, point (100, 50) at
    // scale 2 becomes (200, 100), with the bar running from x 120 to 280.
    dstX = (float) (dstX * scaleX);
    dstY = (float) (dstY * scaleY);
    paint.setStrokeWidth(2.0f);
    paint.setColor(Color.GREEN);
    paint.setStyle(Style.STROKE);
    canvas.drawLine((float) (dstX - 80), (float) dstY, (float) (dstX + 80), (float) dstY, paint);
    canvas.drawLine((float) dstX, (float) (dstY - 6), (float) dstX, (float) (dstY + 6), paint);
  }

  /** Draws a white outline around the given point, using internal detection coordinates. */
  private static void drawCarShape(Canvas canvas, Paint paint, double dstX, double dstY) {
    // Unlike drawCrosshair, every vertex offset below is in internal units and is scaled along
    // with the point, so the whole outline grows and shrinks with the view.
    paint.reset();
    paint.setStrokeWidth(2.0f);
    paint.setColor(Color.WHITE);
    paint.setStyle(Style.STROKE);
    // The point is wrapped only to read x and y back; all offsets below are relative to it.
    Point destPoint = new Point(dstX, dstY);

    Path path = new Path();
    // Starts at the top of the left upright, 70 units above the point (30 - 100), then runs down
    // to 30 below it. For point (320, 100) the first vertex is (290, 30) in internal units.
    path.moveTo((float) ((destPoint.x - 30) * scaleX), (float) ((destPoint.y + 30 - 100) * scaleY));
    path.lineTo((float) ((destPoint.x - 30) * scaleX), (float) ((destPoint.y + 30) * scaleY));
    // Two collinear segments step out diagonally, by 90 and then by 180 units, so in internal
    // units the outline widens at 45 degrees until it reaches x - 210, y + 210.
    path.lineTo(
        (float) ((destPoint.x - 30 - 90) * scaleX), (float) ((destPoint.y + 30 + 90) * scaleY));
    path.lineTo(
        (float) ((destPoint.x - 30 - 180) * scaleX),
        (float) ((destPoint.y + 30 + 180) * scaleY));
    // Drops 120 units to the bottom edge at y + 330. That edge spans from x - 210 to x + 210, a
    // total width of 420 internal units.
    path.lineTo(
        (float) ((destPoint.x - 30 - 180) * scaleX),
        (float) ((destPoint.y + 30 + 180 + 120) * scaleY));
    path.lineTo(
        (float) ((destPoint.x + 30 + 180) * scaleX),
        (float) ((destPoint.y + 30 + 180 + 120) * scaleY));
    // The right side mirrors the left: up to y + 210, diagonally back in to x + 30, y + 30, then
    // up the right upright.
    path.lineTo(
        (float) ((destPoint.x + 30 + 180) * scaleX),
        (float) ((destPoint.y + 30 + 180) * scaleY));
    path.lineTo(
        (float) ((destPoint.x + 30 + 90) * scaleX), (float) ((destPoint.y + 30 + 90) * scaleY));
    path.lineTo((float) ((destPoint.x + 30) * scaleX), (float) ((destPoint.y + 30) * scaleY));
    path.lineTo((float) ((destPoint.x + 30) * scaleX), (float) ((destPoint.y + 30 - 100) * scaleY));
    // close() joins the top of the right upright back to the starting vertex, which caps the open
    // top with a 60-unit bar.
    path.close();
    canvas.drawPath(path, paint);
  }

  /** Draws a lane area with white edges and a blue gradient fill. */
  private static void drawBlueLaneArea(Canvas canvas, Paint paint, AdasPoint[] temp_laneinfo) {
    // Indexes 0 to 5 of temp_laneinfo are read, so the array needs at least six points; a shorter
    // one throws ArrayIndexOutOfBoundsException. Points stay in internal coordinates, and drawLine
    // and the path code apply the scale.
    paint.reset();
    paint.setColor(Color.WHITE);
    paint.setStrokeWidth(1);
    paint.setAntiAlias(true);
    // Moves three fifths of the way from point 1 toward point 2. For example, point 1 (100, 200)
    // and point 2 (200, 100) give (160, 140). This shortened point, not point 2 itself, bounds the
    // drawn area.
    AdasPoint convertPoint1 =
        new AdasPoint(
            (-temp_laneinfo[1].getX() + temp_laneinfo[2].getX()) * 3.0 / 5.0
                + temp_laneinfo[1].getX(),
            (-temp_laneinfo[1].getY() + temp_laneinfo[2].getY()) * 3.0 / 5.0
                + temp_laneinfo[1].getY());
    // Uses the same three-fifths interpolation, from point 4 toward point 3, to give the far end
    // of the right edge.
    AdasPoint convertPoint4 =
        new AdasPoint(
            (-temp_laneinfo[4].getX() + temp_laneinfo[3].getX()) * 3.0 / 5.0
                + temp_laneinfo[4].getX(),
            (-temp_laneinfo[4].getY() + temp_laneinfo[3].getY()) * 3.0 / 5.0
                + temp_laneinfo[4].getY());

    // Left edge, from point 0 to the shortened point. It is drawn in white because no shader has
    // been set on the paint yet.
    drawLine(
        canvas,
        (float) temp_laneinfo[0].getX(),
        (float) temp_laneinfo[0].getY(),
        (float) convertPoint1.getX(),
        (float) convertPoint1.getY(),
        paint);

    // Right edge, from the shortened point to point 5.
    drawLine(
        canvas,
        (float) convertPoint4.getX(),
        (float) convertPoint4.getY(),
        (float) temp_laneinfo[5].getX(),
        (float) temp_laneinfo[5].getY(),
        paint);
    // Tick length is a tenth of the horizontal distance between points 0 and 5, read through
    // convertPoint(). With x values 100 and 600 it is 50, so each tick is 50 internal units long.
    // If point 5 lies left of point 0, the value is negative and the ticks point outward.
    double temp = (-temp_laneinfo[0].convertPoint().x + temp_laneinfo[5].convertPoint().x) / 10.0;
    // Horizontal tick starting at point 0, pointing toward point 5, at point 0's height.
    drawLine(
        canvas,
        (float) temp_laneinfo[0].getX(),
        (float) temp_laneinfo[0].getY(),
        (float) (temp_laneinfo[0].getX() + temp),
        (float) (temp_laneinfo[0].getY()),
        paint);
    // Matching tick that ends at point 5 and reaches back toward point 0.
    drawLine(
        canvas,
        (float) (temp_laneinfo[5].getX() - temp),
        (float) (temp_laneinfo[5].getY()),
        (float) (temp_laneinfo[5].getX()),
        (float) (temp_laneinfo[5].getY()),
        paint);
    // Two-stop gradient in one blue: alpha 10 at the first end and 0xB4 at the second.
    int colors[] = new int[2];
    colors[0] = Color.argb(10, 0, 180, 255);
    colors[1] = Color.argb(0xB4, 0, 0xB4, 0xFF);

    // The gradient runs from the midpoint of the two shortened points to the midpoint of points 0
    // and 5, so the fill is faint at the shortened end and more opaque at the base. These
    // coordinates are scaled by hand because LinearGradient works in view pixels. CLAMP holds the
    // end colours beyond either end.
    Shader mShader =
        new LinearGradient(
            ((float) (convertPoint1.getX() * scaleX) + (float) (convertPoint4.getX() * scaleX))
                / 2,
            (float) (convertPoint1.getY() * scaleY),
            ((float) (temp_laneinfo[0].getX() * scaleX)
                    + (float) (temp_laneinfo[5].getX() * scaleX))
                / 2,
            (float) (temp_laneinfo[0].getY() * scaleY),
            colors,
            null,
            Shader.TileMode.CLAMP);

    // The fill is the quadrilateral point 0, shortened 1, shortened 4, point 5. The shader now
    // supplies the colour, and reset() left the style at FILL.
    Path path = new Path();
    paint.setShader(mShader);
    path.moveTo(
        (float) (temp_laneinfo[0].getX() * scaleX), (float) (temp_laneinfo[0].getY() * scaleY));
    path.lineTo(
        (float) (convertPoint1.getX() * scaleX), (float) (convertPoint1.getY() * scaleY));
    path.lineTo(
        (float) (convertPoint4.getX() * scaleX), (float) (convertPoint4.getY() * scaleY));
    path.lineTo(
        (float) (temp_laneinfo[5].getX() * scaleX),
        (float) (temp_laneinfo[5].getY() * scaleY));
    path.close();
    canvas.drawPath(path, paint);
  }

  /** Draws a lane area with green edges and a blue gradient fill. */
  private static void drawGreenLaneArea(Canvas canvas, Paint paint, AdasPoint[] temp_laneinfo) {
    // Same geometry and gradient as drawBlueLaneArea; only the colour of the edges and ticks
    // differs.
    paint.reset();
    paint.setColor(Color.GREEN);
    paint.setStrokeWidth(1);
    paint.setAntiAlias(true);
    AdasPoint convertpoint1 =
        new AdasPoint(
            (-temp_laneinfo[1].getX() + temp_laneinfo[2].getX()) * 3.0 / 5.0
                + temp_laneinfo[1].getX(),
            (-temp_laneinfo[1].getY() + temp_laneinfo[2].getY()) * 3.0 / 5.0
                + temp_laneinfo[1].getY());
    AdasPoint converpoint4 =
        new AdasPoint(
            (-temp_laneinfo[4].getX() + temp_laneinfo[3].getX()) * 3.0 / 5.0
                + temp_laneinfo[4].getX(),
            (-temp_laneinfo[4].getY() + temp_laneinfo[3].getY()) * 3.0 / 5.0
                + temp_laneinfo[4].getY());

    drawLine(
        canvas,
        (float) temp_laneinfo[0].getX(),
        (float) temp_laneinfo[0].getY(),
        (float) convertpoint1.getX(),
        (float) convertpoint1.getY(),
        paint);

    drawLine(
        canvas,
        (float) converpoint4.getX(),
        (float) converpoint4.getY(),
        (float) temp_laneinfo[5].getX(),
        (float) temp_laneinfo[5].getY(),
        paint);
    double temp = (-temp_laneinfo[0].convertPoint().x + temp_laneinfo[5].convertPoint().x) / 10.0;

    drawLine(
        canvas,
        (float) temp_laneinfo[0].getX(),
        (float) temp_laneinfo[0].getY(),
        (float) (temp_laneinfo[0].getX() + temp),
        (float) (temp_laneinfo[0].getY()),
        paint);
    drawLine(
        canvas,
        (float) (temp_laneinfo[5].getX() - temp),
        (float) (temp_laneinfo[5].getY()),
        (float) (temp_laneinfo[5].getX()),
        (float) (temp_laneinfo[5].getY()),
        paint);
    int colors[] = new int[2];
    colors[0] = Color.argb(10, 0, 180, 255);
    colors[1] = Color.argb(0xB4, 0, 0xB4, 0xFF);

    // As in the blue variant, the fill is faint toward the shortened points and denser toward
    // points 0 and 5.
    Shader mShader =
        new LinearGradient(
            ((float) (convertpoint1.getX() * scaleX) + (float) (converpoint4.getX() * scaleX))
                / 2,
            (float) (convertpoint1.getY() * scaleY),
            ((float) (temp_laneinfo[0].getX() * scaleX)
                    + (float) (temp_laneinfo[5].getX() * scaleX))
                / 2,
            (float) (temp_laneinfo[0].getY() * scaleY),
            colors,
            null,
            Shader.TileMode.CLAMP);

    Path path = new Path();
    paint.setShader(mShader);
    path.moveTo(
        (float) (temp_laneinfo[0].getX() * scaleX), (float) (temp_laneinfo[0].getY() * scaleY));
    path.lineTo(
        (float) (convertpoint1.getX() * scaleX), (float) (convertpoint1.getY() * scaleY));
    path.lineTo(
        (float) (converpoint4.getX() * scaleX), (float) (converpoint4.getY() * scaleY));
    path.lineTo(
        (float) (temp_laneinfo[5].getX() * scaleX),
        (float) (temp_laneinfo[5].getY() * scaleY));
    path.close();
    canvas.drawPath(path, paint);
  }

  /** Draws a two-tone lane area: red edges from point 0, green edges from point 5. */
  private static void drawMixedLaneArea(Canvas canvas, Paint paint, AdasPoint[] temp_laneinfo) {
    // Same geometry as drawBlueLaneArea, but the edge and tick on the point-0 side are red, those
    // on the point-5 side are green, and the gradient runs sideways instead of toward the base.
    paint.reset();
    paint.setColor(Color.GREEN);
    paint.setStrokeWidth(1);
    paint.setAntiAlias(true);
    AdasPoint convertPoint1 =
        new AdasPoint(
            (-temp_laneinfo[1].getX() + temp_laneinfo[2].getX()) * 3.0 / 5.0
                + temp_laneinfo[1].getX(),
            (-temp_laneinfo[1].getY() + temp_laneinfo[2].getY()) * 3.0 / 5.0
                + temp_laneinfo[1].getY());
    AdasPoint convertPoint4 =
        new AdasPoint(
            (-temp_laneinfo[4].getX() + temp_laneinfo[3].getX()) * 3.0 / 5.0
                + temp_laneinfo[4].getX(),
            (-temp_laneinfo[4].getY() + temp_laneinfo[3].getY()) * 3.0 / 5.0
                + temp_laneinfo[4].getY());
    paint.setColor(Color.RED);
    drawLine(
        canvas,
        (float) temp_laneinfo[0].getX(),
        (float) temp_laneinfo[0].getY(),
        (float) convertPoint1.getX(),
        (float) convertPoint1.getY(),
        paint);
    paint.setColor(Color.GREEN); // Mixed-color drawing uses explicit RED/GREEN switching.
    drawLine(
        canvas,
        (float) convertPoint4.getX(),
        (float) convertPoint4.getY(),
        (float) temp_laneinfo[5].getX(),
        (float) temp_laneinfo[5].getY(),
        paint);
    // Tick length is computed as in drawBlueLaneArea.
    double temp = (-temp_laneinfo[0].convertPoint().x + temp_laneinfo[5].convertPoint().x) / 10.0;
    paint.setColor(Color.RED);
    drawLine(
        canvas,
        (float) (temp_laneinfo[0].getX()),
        (float) (temp_laneinfo[0].getY()),
        (float) (temp_laneinfo[0].getX() + temp),
        (float) (temp_laneinfo[0].getY()),
        paint);
    paint.setColor(Color.GREEN);
    drawLine(
        canvas,
        (float) (temp_laneinfo[5].getX() - temp),
        (float) (temp_laneinfo[5].getY()),
        (float) (temp_laneinfo[5].getX()),
        (float) (temp_laneinfo[5].getY()),
        paint);

    // Orange-red at alpha 0xB4 blending into blue at alpha 0x32.
    int colors[] = new int[2];
    colors[0] = Color.argb(0xB4, 0xFF, 0x3C, 0x00);
    colors[1] = Color.argb(0x32, 0, 0xB4, 0xFF);

    // This gradient runs between the two shortened points rather than toward the base. The fill
    // therefore shades from orange-red near shortened point 1 to blue near shortened point 4, and
    // CLAMP extends each colour past its end.
    Shader mShader =
        new LinearGradient(
            (float) (convertPoint1.getX() * scaleX),
            (float) (convertPoint1.getY() * scaleY),
            (float) (convertPoint4.getX() * scaleX),
            (float) (convertPoint4.getY() * scaleY),
            colors,
            null,
            Shader.TileMode.CLAMP);

    Path path = new Path();
    paint.setShader(mShader);
    path.moveTo(
        (float) (temp_laneinfo[0].getX() * scaleX), (float) (temp_laneinfo[0].getY() * scaleY));
    path.lineTo(
        (float) (convertPoint1.getX() * scaleX), (float) (convertPoint1.getY() * scaleY));
    path.lineTo(
        (float) (convertPoint4.getX() * scaleX), (float) (convertPoint4.getY() * scaleY));
    path.lineTo(
        (float) (temp_laneinfo[5].getX() * scaleX),
        (float) (temp_laneinfo[5].getY() * scaleY));
    path.close();
    canvas.drawPath(path, paint);
  }

  /** Draws a two-tone lane area with the red side and the gradient direction reversed. */
  private static void drawMixedLaneAreaReversed(
      Canvas canvas, Paint paint, AdasPoint[] temp_laneinfo) {
    // Mirror of drawMixedLaneArea. The edge and tick on the point-0 side are green, those on the
    // point-5 side are red, and the gradient starts at shortened point 4, so the orange-red sits
    // on that side.
    paint.reset();
    paint.setColor(Color.GREEN);
    paint.setStrokeWidth(1);
    paint.setAntiAlias(true);
    AdasPoint convertPoint1 =
        new AdasPoint(
            (-temp_laneinfo[1].getX() + temp_laneinfo[2].getX()) * 3.0 / 5.0
                + temp_laneinfo[1].getX(),
            (-temp_laneinfo[1].getY() + temp_laneinfo[2].getY()) * 3.0 / 5.0
                + temp_laneinfo[1].getY());
    AdasPoint convertPoint4 =
        new AdasPoint(
            (-temp_laneinfo[4].getX() + temp_laneinfo[3].getX()) * 3.0 / 5.0
                + temp_laneinfo[4].getX(),
            (-temp_laneinfo[4].getY() + temp_laneinfo[3].getY()) * 3.0 / 5.0
                + temp_laneinfo[4].getY());

    // The left edge uses the green set in the reset block above.
    drawLine(
        canvas,
        (float) temp_laneinfo[0].getX(), 
        (float) temp_laneinfo[0].getY(),
        (float) convertPoint1.getX(),
        (float) convertPoint1.getY(),
        paint);
    paint.setColor(Color.RED); // Mixed-color drawing uses explicit RED/GREEN switching.
    drawLine(
        canvas,
        (float) convertPoint4.getX(),
        (float) convertPoint4.getY(),
        (float) temp_laneinfo[5].getX(), 
        (float) temp_laneinfo[5].getY(),
        paint);

    // Switches back to green for the point-0 tick; otherwise the red used for the right edge would
    // carry over.
    paint.setColor(Color.GREEN);
    double temp = (-temp_laneinfo[0].convertPoint().x + temp_laneinfo[5].convertPoint().x) / 10.0;
    drawLine(
        canvas,
        (float) temp_laneinfo[0].getX(),
        (float) temp_laneinfo[0].getY(),
        (float) (temp_laneinfo[0].getX() + temp),
        (float) (temp_laneinfo[0].getY()),
        paint);
    paint.setColor(Color.RED);
    drawLine(
        canvas,
        (float) (temp_laneinfo[5].getX() - temp),
        (float) (temp_laneinfo[5].getY()),
        (float) (temp_laneinfo[5].getX()),
        (float) (temp_laneinfo[5].getY()),
        paint);

    int colors[] = new int[2];
    colors[0] = Color.argb(0xB4, 0xFF, 0x3C, 0x00);
    colors[1] = Color.argb(0x32, 0, 0xB4, 0xFF);

    // Start and end are swapped relative to drawMixedLaneArea.
    Shader mShader =
        new LinearGradient(
            (float) (convertPoint4.getX() * scaleX),
            (float) (convertPoint4.getY() * scaleY),
            (float) (convertPoint1.getX() * scaleX),
            (float) (convertPoint1.getY() * scaleY),
            colors,
            null,
            Shader.TileMode.CLAMP);

    Path path = new Path();
    paint.setShader(mShader);
    path.moveTo(
        (float) (temp_laneinfo[0].getX() * scaleX), (float) (temp_laneinfo[0].getY() * scaleY));
    path.lineTo(
        (float) (convertPoint1.getX() * scaleX), (float) (convertPoint1.getY() * scaleY));
    path.lineTo(
        (float) (convertPoint4.getX() * scaleX), (float) (convertPoint4.getY() * scaleY));
    path.lineTo(
        (float) (temp_laneinfo[5].getX() * scaleX),
        (float) (temp_laneinfo[5].getY() * scaleY));
    path.close();
    canvas.drawPath(path, paint);
  }

  /** Draws a neutral target marker. */
  private static void drawBlueTarget(Canvas canvas, Paint paint, AdasRect vehicleRect) {
    // Corners are scaled to view pixels first. The radius below comes out positive only when br
    // lies to the right of or below t1.
    double t1X = (float) (vehicleRect.getT1().getX() * scaleX);
    double t1Y = (float) (vehicleRect.getT1().getY() * scaleY);
    double brX = (float) (vehicleRect.getBr().getX() * scaleX);
    double brY = (float) (vehicleRect.getBr().getY() * scaleY);

    // The centre is the midpoint of the rect, and the radius is the larger of half-width and
    // half-height, so the circle spans the rect's longer side. For t1 (100, 50) and br (180, 90)
    // at scale 1, the centre is (140, 70) and the radius is max(40, 20) = 40.
    float cirX = ((float) (t1X + brX) / 2.0f);
    float cirY = ((float) (t1Y + brY) / 2.0f);
    float radisX = ((float) (brX - t1X) / 2.0f) > ((brY - t1Y) / 2.0f) ? ((float) (brX - t1X) / 2) : ((float) (brY - t1Y) / 2);
    paint.reset();
    paint.setStrokeWidth(1.0f);
    paint.setStyle(Style.FILL);
    // The radial fill goes from alpha 0x32 at the centre to 0x64 at the radius. The filled circle
    // has exactly that radius, so REPEAT tiling never shows.
    Shader mShader =
        new RadialGradient(
            cirX,
            cirY,
            radisX,
            Color.argb(0x32, 0, 0xDF, 0xFC),
            Color.argb(0x64, 0, 0xDF, 0xFC),
            Shader.TileMode.REPEAT);
    paint.setShader(mShader);

    canvas.drawCircle(cirX, cirY, radisX, paint);
    // Resetting drops the shader, so the rings are drawn in a flat colour.
    paint.reset();
    paint.setStrokeWidth(1.0f);
    paint.setColor(Color.GREEN);
    paint.setStyle(Style.STROKE);
    paint.setAntiAlias(true);

    // Three outline rings sit 5, 10 and 15 pixels beyond the fill; with radius 40 they fall at 45,
    // 50 and 55. These offsets are in view pixels and are not scaled.
    canvas.drawCircle(cirX, cirY, radisX + 5, paint);
    canvas.drawCircle(cirX, cirY, radisX + 10, paint);
    canvas.drawCircle(cirX, cirY, radisX + 15, paint);

    // Distance is truncated toward zero before both the check and the label, so 0.7 shows nothing,
    // 12.9 shows 12m and -3.4 shows -3m. The label sits 15 pixels left of and above the scaled
    // top-left corner and uses the stroke paint, so the text is outlined in green.
    if (((int) vehicleRect.getAbsDis()) != 0) {
      String strLen = ((int) vehicleRect.getAbsDis()) + "m";
      paint.setTextSize(18);
      canvas.drawText(strLen, (float) t1X - 15, (float) t1Y - 15, paint);
    }
  }

  /** Draws a safe target marker. */
  private static void drawWhiteTarget(Canvas canvas, Paint paint, AdasRect vehicleRect) {
    // Same construction as drawBlueTarget: white rings and label over the same blue-tinted radial
    // fill.
    double t1X = (float) (vehicleRect.getT1().getX() * scaleX);
    double t1Y = (float) (vehicleRect.getT1().getY() * scaleY);
    double brX = (float) (vehicleRect.getBr().getX() * scaleX);
    double brY = (float) (vehicleRect.getBr().getY() * scaleY);

    float cirX = ((float) (t1X + brX) / 2.0f);
    float cirY = ((float) (t1Y + brY) / 2.0f);
    float radisX = ((float) (brX - t1X) / 2.0f) > ((brY - t1Y) / 2.0f) ? ((float) (brX - t1X) / 2) : ((float) (brY - t1Y) / 2);
    paint.reset();
    paint.setStrokeWidth(1.0f);
    paint.setStyle(Style.FILL);
    Shader mShader =
        new RadialGradient(
            cirX,
            cirY,
            radisX,
            Color.argb(0x32, 0, 0xDF, 0xFC),
            Color.argb(0x64, 0, 0xDF, 0xFC),
            Shader.TileMode.REPEAT);
    paint.setShader(mShader);

    canvas.drawCircle(cirX, cirY, radisX, paint);
    paint.reset();
    paint.setStrokeWidth(1.0f);
    paint.setColor(Color.WHITE);
    paint.setStyle(Style.STROKE);
    paint.setAntiAlias(true);

    canvas.drawCircle(cirX, cirY, radisX + 5, paint);
    canvas.drawCircle(cirX, cirY, radisX + 10, paint);
    canvas.drawCircle(cirX, cirY, radisX + 15, paint);

    if (((int) vehicleRect.getAbsDis()) != 0) {
      String strLen = ((int) vehicleRect.getAbsDis()) + "m";
      paint.setTextSize(18);
      canvas.drawText(strLen, (float) t1X - 15, (float) t1Y - 15, paint);
    }
  }

  /** Draws a danger target marker. */
  private static void drawRedTarget(Canvas canvas, Paint paint, AdasRect vehicleRect) {
    // Same construction as drawBlueTarget, but the fill gradient, rings and label are pure red.
    double t1X = (float) (vehicleRect.getT1().getX() * scaleX);
    double t1Y = (float) (vehicleRect.getT1().getY() * scaleY);
    double brX = (float) (vehicleRect.getBr().getX() * scaleX);
    double brY = (float) (vehicleRect.getBr().getY() * scaleY);

    float cirX = ((float) (t1X + brX) / 2.0f);
    float cirY = ((float) (t1Y + brY) / 2.0f);
    float radisX = ((float) (brX - t1X) / 2.0f) > ((brY - t1Y) / 2.0f) ? ((float) (brX - t1X) / 2) : ((float) (brY - t1Y) / 2);
    paint.reset();
    paint.setStrokeWidth(1.0f);
    paint.setStyle(Style.FILL);
    Shader mShader =
        new RadialGradient(
            cirX,
            cirY,
            radisX,
            Color.argb(0x32, 0xFF, 0x00, 0x00),
            Color.argb(0x64, 0xFF, 0x00, 0x00),
            Shader.TileMode.REPEAT);
    paint.setShader(mShader);

    canvas.drawCircle(cirX, cirY, radisX, paint);
    paint.reset();
    paint.setStrokeWidth(1.0f);
    paint.setColor(Color.rgb(0xFF, 0, 0));
    paint.setStyle(Style.STROKE);
    paint.setAntiAlias(true);

    canvas.drawCircle(cirX, cirY, radisX + 5, paint);
    canvas.drawCircle(cirX, cirY, radisX + 10, paint);
    canvas.drawCircle(cirX, cirY, radisX + 15, paint);

    if (((int) vehicleRect.getAbsDis()) != 0) {
      String strLen = ((int) vehicleRect.getAbsDis()) + "m";
      paint.setTextSize(18);
      canvas.drawText(strLen, (float) t1X - 15, (float) t1Y - 15, paint);
    }
  }

  /** Draws a warning target marker. */
  private static void drawYellowTarget(Canvas canvas, Paint paint, AdasRect vehicleRect) {
    // Same construction as drawBlueTarget, with yellow fill, rings and label.
    double t1X = (float) (vehicleRect.getT1().getX() * scaleX);
    double t1Y = (float) (vehicleRect.getT1().getY() * scaleY);
    double brX = (float) (vehicleRect.getBr().getX() * scaleX);
    double brY = (float) (vehicleRect.getBr().getY() * scaleY);

    float cirX = ((float) (t1X + brX) / 2.0f);
    float cirY = ((float) (t1Y + brY) / 2.0f);
    float radisX = ((float) (brX - t1X) / 2.0f) > ((brY - t1Y) / 2.0f) ? ((float) (brX - t1X) / 2) : ((float) (brY - t1Y) / 2);
    paint.reset();
    paint.setStrokeWidth(1.0f);
    paint.setStyle(Style.FILL);
    Shader mShader =
        new RadialGradient(
            cirX,
            cirY,
            radisX,
            Color.argb(0x32, 0xFF, 0xFF, 0x00),
            Color.argb(0x64, 0xFF, 0xFF, 0x00),
            Shader.TileMode.REPEAT);
    paint.setShader(mShader);

    canvas.drawCircle(cirX, cirY, radisX, paint);
    paint.reset();
    paint.setStrokeWidth(1.0f);
    paint.setColor(Color.rgb(0xFF, 0xFF, 0));
    paint.setStyle(Style.STROKE);
    paint.setAntiAlias(true);

    canvas.drawCircle(cirX, cirY, radisX + 5, paint);
    canvas.drawCircle(cirX, cirY, radisX + 10, paint);
    canvas.drawCircle(cirX, cirY, radisX + 15, paint);

    if (((int) vehicleRect.getAbsDis()) != 0) {
      String strLen = ((int) vehicleRect.getAbsDis()) + "m";
      paint.setTextSize(18);
      canvas.drawText(strLen, (float) t1X - 15, (float) t1Y - 15, paint);
    }
  }

  /** Draws a neutral target box. */
  private static void drawBlueBox(Canvas canvas, Paint paint, AdasRect vehicleRect) {
    // Box variant that draws the rect itself instead of a circle. The corners are floats here, so
    // drawRect takes them directly.
    float t1X = (float) (vehicleRect.getT1().getX() * scaleX);
    float t1Y = (float) (vehicleRect.getT1().getY() * scaleY);
    float brX = (float) (vehicleRect.getBr().getX() * scaleX);
    float brY = (float) (vehicleRect.getBr().getY() * scaleY);
    paint.reset();
    paint.setStrokeWidth(1.0f);
    paint.setStyle(Style.FILL);
    // Diagonal gradient from the top-left corner at alpha 0x32 to the bottom-right corner at 0x64.
    // Every point of the rect projects onto that diagonal, so REPEAT has no visible effect.
    Shader mShader =
        new LinearGradient(
            t1X,
            t1Y,
            brX,
            brY,
            Color.argb(0x32, 0, 0xDF, 0xFC),
            Color.argb(0x64, 0, 0xDF, 0xFC),
            Shader.TileMode.REPEAT);
    paint.setShader(mShader);

    canvas.drawRect(t1X, t1Y, brX, brY, paint);
    paint.reset();
    paint.setStrokeWidth(1.0f);
    paint.setColor(Color.GREEN);
    paint.setStyle(Style.STROKE);
    paint.setAntiAlias(true);

    // Three outlines: one on the edge, one 2 pixels out and one 5 pixels out, all in view pixels.
    // For a box from (100, 50) to (180, 90), the outermost runs from (95, 45) to (185, 95).
    canvas.drawRect(t1X, t1Y, brX, brY, paint);
    canvas.drawRect(t1X - 2, t1Y - 2, brX + 2, brY + 2, paint);
    canvas.drawRect(t1X - 5, t1Y - 5, brX + 5, brY + 5, paint);
    // Same truncation rule as the ring markers, but the label sits only 5 pixels up and left of
    // the corner, on the outermost outline.
    if (((int) vehicleRect.getAbsDis()) != 0) {
      String strLen = ((int) vehicleRect.getAbsDis()) + "m";
      paint.setTextSize(18);
      canvas.drawText(strLen, t1X - 5, t1Y - 5, paint);
    }
  }

  /** Draws a danger target box. */
  private static void drawRedBox(Canvas canvas, Paint paint, AdasRect vehicleRect) {

    // Same layout as drawBlueBox, with red fill and outlines.
    float t1X = (float) (vehicleRect.getT1().getX() * scaleX);
    float t1Y = (float) (vehicleRect.getT1().getY() * scaleY);
    float brX = (float) (vehicleRect.getBr().getX() * scaleX);
    float brY = (float) (vehicleRect.getBr().getY() * scaleY);
    paint.reset();
    paint.setStrokeWidth(1.0f);
    paint.setStyle(Style.FILL);
    Shader mShader =
        new LinearGradient(
            t1X,
            t1Y,
            brX,
            brY,
            Color.argb(0x32, 0xFF, 0x00, 0x00),
            Color.argb(0x64, 0xFF, 0x00, 0x00),
            Shader.TileMode.REPEAT);
    paint.setShader(mShader);

    canvas.drawRect(t1X, t1Y, brX, brY, paint);
    paint.reset();
    paint.setStrokeWidth(1.0f);
    paint.setColor(Color.rgb(0xFF, 0, 0));
    paint.setStyle(Style.STROKE);
    paint.setAntiAlias(true);

    canvas.drawRect(t1X, t1Y, brX, brY, paint);
    canvas.drawRect(t1X - 2, t1Y - 2, brX + 2, brY + 2, paint);
    canvas.drawRect(t1X - 5, t1Y - 5, brX + 5, brY + 5, paint);
    if (((int) vehicleRect.getAbsDis()) != 0) {
      String strLen = ((int) vehicleRect.getAbsDis()) + "m";
      paint.setTextSize(18);
      canvas.drawText(strLen, t1X - 5, t1Y - 5, paint);
    }
  }

  /** Draws a warning target box. */
  private static void drawYellowBox(Canvas canvas, Paint paint, AdasRect vehicleRect) {
    // Same layout as drawBlueBox, with yellow fill and outlines.
    float t1X = (float) (vehicleRect.getT1().getX() * scaleX);
    float t1Y = (float) (vehicleRect.getT1().getY() * scaleY);
    float brX = (float) (vehicleRect.getBr().getX() * scaleX);
    float brY = (float) (vehicleRect.getBr().getY() * scaleY);
    paint.reset();
    paint.setStrokeWidth(1.0f);
    paint.setStyle(Style.FILL);
    Shader mShader =
        new LinearGradient(
            t1X,
            t1Y,
            brX,
            brY,
            Color.argb(0x32, 0xFF, 0xFF, 0x00),
            Color.argb(0x64, 0xFF, 0xFF, 0x00),
            Shader.TileMode.REPEAT);
    paint.setShader(mShader);

    canvas.drawRect(t1X, t1Y, brX, brY, paint);
    paint.reset();
    paint.setStrokeWidth(1.0f);
    paint.setColor(Color.rgb(0xFF, 0xFF, 0));
    paint.setStyle(Style.STROKE);
    paint.setAntiAlias(true);

    canvas.drawRect(t1X, t1Y, brX, brY, paint);
    canvas.drawRect(t1X - 2, t1Y - 2, brX + 2, brY + 2, paint);
    canvas.drawRect(t1X - 5, t1Y - 5, brX + 5, brY + 5, paint);
    if (((int) vehicleRect.getAbsDis()) != 0) {
      String strLen = ((int) vehicleRect.getAbsDis()) + "m";
      paint.setTextSize(18);
      canvas.drawText(strLen, t1X - 5, t1Y - 5, paint);
    }
  }

  /** Draws a target marker labelled with the rect's car state. */
  private static void drawCarState(Canvas canvas, Paint paint, AdasRect vehicleRect) {

    // Same ring marker as drawBlueTarget; only the label differs.
    double t1X = (float) (vehicleRect.getT1().getX() * scaleX);
    double t1Y = (float) (vehicleRect.getT1().getY() * scaleY);
    double brX = (float) (vehicleRect.getBr().getX() * scaleX);
    double brY = (float) (vehicleRect.getBr().getY() * scaleY);

    float cirX = ((float) (t1X + brX) / 2.0f);
    float cirY = ((float) (t1Y + brY) / 2.0f);
    float radisX = ((float) (brX - t1X) / 2.0f) > ((brY - t1Y) / 2.0f) ? ((float) (brX - t1X) / 2) : ((float) (brY - t1Y) / 2);
    paint.reset();
    paint.setStrokeWidth(1.0f);
    paint.setStyle(Style.FILL);
    Shader mShader =
        new RadialGradient(
            cirX,
            cirY,
            radisX,
            Color.argb(0x32, 0, 0xDF, 0xFC),
            Color.argb(0x64, 0, 0xDF, 0xFC),
            Shader.TileMode.REPEAT);
    paint.setShader(mShader);

    canvas.drawCircle(cirX, cirY, radisX, paint);
    paint.reset();
    paint.setStrokeWidth(1.0f);
    paint.setColor(Color.GREEN);
    paint.setStyle(Style.STROKE);
    paint.setAntiAlias(true);

    canvas.drawCircle(cirX, cirY, radisX + 5, paint);
    canvas.drawCircle(cirX, cirY, radisX + 10, paint);
    canvas.drawCircle(cirX, cirY, radisX + 15, paint);

    {
      // Unlike the other markers, this label is always drawn, even for state 0. It starts at the
      // circle centre rather than beside the rect. The empty-string concatenation turns whatever
      // getCarState() returns into text.
      String strLen = "" + vehicleRect.getCarState();
      paint.setTextSize(18);
      canvas.drawText(strLen, cirX, cirY, paint);
    }
  }

  /**
   * Scales both endpoints from internal to view coordinates and draws with the caller's paint as
   * it is. Callers set colour and width beforehand, and this method never resets them.
   */
  private static void drawLine(
      Canvas canvas, float x1, float y1, float x2, float y2, Paint paint) {
    x1 = (float) (x1 * scaleX);
    y1 = (float) (y1 * scaleY);
    x2 = (float) (x2 * scaleX);
    y2 = (float) (y2 * scaleY);
    canvas.drawLine(x1, y1, x2, y2, paint);
  }
  // ------------------------------------------------------------------------
  // App-facing controller fields and lifecycle methods.
  // Camera frames are passed to FrameHandler; results update the lane and car managers.
  // ------------------------------------------------------------------------
  AdasBsdBridge detector;
  /**
   * Latest detector result. It is overwritten on every frame the listener processes, including
   * with null when the detector returns nothing.
   */
  DetectDataInfo detectData;
  private Context context;
  /**
   * Holds the worker thread, its handler and the processor listener. onFrame posts to the handler,
   * stop() quits the thread, and the methods below install the listener.
   */
  private FrameHandler worker;
  /**
   * Receives lane data, or null, for each processed frame.
   */
  LdwServerManager laneManager;
  /**
   * Receives car data and car type for each processed frame.
   */
  CdwServerManager carManager;
  private CameraBridgeViewBase.CvCameraViewListener frameListener;

  private LdwServerManager getLaneManager() {
    return laneManager;
  }

  private void setLaneManager(LdwServerManager laneManager) {
    this.laneManager = laneManager;
  }

  /**
   * Lets callers read car results; the lane manager's getter is private.
   */
  public final CdwServerManager getCarManager() {
    return carManager;
  }

  private void setCarManager(CdwServerManager carManager) {
    this.carManager = carManager;
  }

  /** Creates the detector bridge and the lane and car managers. */
  public BsdOverlay(Context context, FrameHandler worker) {
    // The no-argument constructor skips all of this and leaves detector, worker and both managers
    // null, so the lifecycle methods require this constructor.
    detector = new AdasBsdBridge(context);
    this.worker = worker;
    laneManager = new LdwServerManager();
    carManager = new CdwServerManager();
  }

  /** Starts the detector. */
  public final void start() {
    // saveKimiString is called on the bridge before lane detection is started; both calls go to
    // the detector created in the constructor.
    detector.saveKimiString();
    detector.startLaneDetection();
  }

  /** Releases the detector and shuts down the frame worker thread. */
  public final void stop() {
    // thread is null after this. A second stop() without the worker being started again
    // fails at quit(), and onFrame stops queueing once it sees null.
    detector.releaseLane();
    // Drop any queued frame (message 2) before stopping the thread.
    worker.handler.removeMessages(2);
    worker.thread.quit();
    worker.thread = null;
  }

  public final void resumeWorker() {
    // Installs a fresh listener on each call, then starts the worker. The listener is assigned
    // first, so it is already in place when start() runs.
    worker.processor =
        new FrameListener() {
          @Override
          public final void onFrame(CvCameraViewFrame inputFrame) {
            // The detector runs inside the listener, and its result is stored in the shared
            // detectData field before being split between the managers.
            detectData = detector.detect(inputFrame);
            if (detectData == null) {
              // A null result still reaches both managers, as null data and car type 0, so they
              // are called for every frame, not only for successful ones.
              carManager.onCarData(null, 0);
              laneManager.onLdwData(null);

              return;
            }

            // On every frame, car data is handed over before lane data.
            carManager.onCarData(detectData.getCarData(), detectData.getCarType());
            laneManager.onLdwData(detectData.getLaneData());
          }
        };
    worker.start();
  }

  private void startWorker() {
    // Same listener as resumeWorker, followed by the same call to worker.start().
    worker.processor =
        new FrameListener() {
          @Override
          public final void onFrame(CvCameraViewFrame inputFrame) {
            detectData = detector.detect(inputFrame);
            if (detectData == null) {
              carManager.onCarData(null, 0);
              laneManager.onLdwData(null);

              return;
            }

            carManager.onCarData(detectData.getCarData(), detectData.getCarType());
            laneManager.onLdwData(detectData.getLaneData());
          }
        };
    worker.start();
  }

  private void attachListener() {

    // Installs the same listener but does not call worker.start().
    worker.processor =
        new FrameListener() {
          @Override
          public final void onFrame(CvCameraViewFrame inputFrame) {
            detectData = detector.detect(inputFrame);
            if (detectData == null) {
              carManager.onCarData(null, 0);
              laneManager.onLdwData(null);

              return;
            }

            carManager.onCarData(detectData.getCarData(), detectData.getCarType());
            laneManager.onLdwData(detectData.getLaneData());
          }
        };
  }

  private CameraBridgeViewBase.CvCameraViewListener getFrameListener() {
    return frameListener;
  }

  private void setFrameListener(CameraBridgeViewBase.CvCameraViewListener listener) {
    frameListener = listener;
  }

  /** Queues a frame for the worker thread, replacing any frame still waiting. */
  public final void onFrame(CvCameraViewFrame frame) {
    // Frames are ignored once stop() has cleared thread, and null frames are ignored too.
    if (worker.thread != null && frame != null) {
      // Removing pending frames first keeps at most one frame queued, so the detector always picks
      // up the newest one. If three frames arrive while one is being processed, only the third is
      // waiting when processing finishes.
      worker.handler.removeMessages(2);
      // Message.obtain takes a pooled message whose what code matches the one removed above and
      // whose obj is the frame.
      worker.handler.sendMessage(Message.obtain(worker.handler, 2, frame));
    }
  }

  /** Passes the three strings to the detector and returns its result. */
  public final int configureDetector(String kimiTh, String odomX, String odomKimi) {
    // The int from verifyPass is returned unchanged; nothing here interprets it.
    return detector.verifyPass(kimiTh, odomX, odomKimi);
  }

  public final void setVanishPoint(int x, int y, int width, int height) {
    // Forwards the four values unchanged to the detector's setVpParams.
    detector.setVpParams(x, y, width, height);
  }

  private void setDetectState(int state, int path, int ldwLeft) {
    // Pass-through to the detector, keeping the same argument order.
    detector.setDetectState(state, path, ldwLeft);
  }

  private void applyConfig(int type, int preSpeed, int senVal, int freqVal, int preTime) {
    // Pass-through that sends all five values to the detector in the same order.
    detector.applyConfig(type, preSpeed, senVal, freqVal, preTime);
  }

  private void setSensitivity(float value) {
    // Forwards the float unchanged to setLdwParameter.
    detector.setLdwParameter(value);
  }
}
