/*
 * Draws a driver-assistance overlay on an Android Canvas: lane areas between two borders, circle
 * and box markers for detected objects with a distance or state label, a crosshair and a
 * car-shaped outline. Callers pass coordinates in the analysed frame's pixel space, and the static
 * scaleX/scaleY pair set by setScale turns them into view pixels. setScale must therefore run with
 * the current view size before any drawing. Every draw method other than drawScaledLine resets the
 * Paint it is handed before configuring it, so one Paint can be passed from call to call without
 * styles carrying over.
 */
package com.cybenor.adas;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import com.cybenor.adas.apiserver.AdasConf;
import com.cybenor.adas.apiserver.model.AdasPoint;
import com.cybenor.adas.apiserver.model.AdasRect;


import org.opencv.core.Point;

/**
 * Holds no instance state; because the only state is the two static scale factors, one scale
 * applies to every caller in the process at a time.
 */
public final class AdasOverlayRenderer {
    // Ratio between the view size and the analysed frame size.
    private static float scaleX;
    /**
     * As static floats both start at 0, so until setScale runs every scaled coordinate is 0 and
     * shapes collapse toward the view origin.
     */
    private static float scaleY;

    /**
     * Computes each axis on its own, so a view whose aspect ratio differs from the frame's
     * stretches shapes rather than letterboxing them. The float cast keeps the division
     * fractional: for a frame width of 640, a 1000-wide view gives 1.5625 rather than 1.
     */
    private static void setScale(int width, int height) {
        scaleX = (float) width / AdasConf.IN_FRAME_WIDTH;
        scaleY = (float) height / AdasConf.IN_FRAME_HEIGHT;
    }

    /**
     * Maps a frame x coordinate to view pixels, narrowing the double product to the float that
     * Canvas calls take.
     */
    private static float toScreenX(double x) {
        return (float) (x * scaleX);
    }

    private static float toScreenY(double y) {
        return (float) (y * scaleY);
    }

    /**
     * Takes the center in frame coordinates but adds its arm lengths after scaling, so the mark is
     * 160 pixels wide and 12 tall on screen at any view size. A frame point (320, 240) at scale 2
     * gives center (640, 480), a bar from x 560 to 720 and a tick from y 474 to 486.
     */
    private static void drawCrosshair(Canvas canvas, Paint paint, double x, double y) {
        paint.reset();
        double cx = toScreenX(x);
        double cy = toScreenY(y);
        paint.setStrokeWidth(2.0f);
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawLine((float) (cx - 80.0d), (float) cy, (float) (80.0d + cx), (float) cy, paint);
        canvas.drawLine((float) cx, (float) (cy - 6.0d), (float) cx, (float) (6.0d + cy), paint);
    }

    /**
     * Draws a closed, left-right symmetric stroked outline whose offsets are frame units scaled
     * along with the anchor, unlike the crosshair's. Relative to (x, y) the vertices run (x-30,
     * y-70), (x-30, y+30), diagonally through (x-120, y+120) to (x-210, y+210), down to (x-210,
     * y+330), across to (x+210, y+330), then mirrored back up to (x+30, y-70). close() adds the
     * top edge.
     */
    private static void drawCarOutline(Canvas canvas, Paint paint, double x, double y) {
        paint.reset();
        paint.setStrokeWidth(2.0f);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        // Wraps the inputs in an OpenCV Point only to read them back as point.x and point.y; no
        // conversion happens.
        Point point = new Point(x, y);
        Path path = new Path();
        // (point.y + 30) - 100 reduces to y - 70, so the outline's top sits 70 frame units above
        // the anchor and its bottom 330 below it.
        path.moveTo((float) ((point.x - 30.0d) * scaleX), (float) (((point.y + 30.0d) - 100.0d) * scaleY));
        path.lineTo((float) ((point.x - 30.0d) * scaleX), (float) ((point.y + 30.0d) * scaleY));
        path.lineTo((float) (((point.x - 30.0d) - 90.0d) * scaleX), (float) (((point.y + 30.0d) + 90.0d) * scaleY));
        path.lineTo((float) (((point.x - 30.0d) - 180.0d) * scaleX), (float) (((point.y + 30.0d) + 180.0d) * scaleY));
        path.lineTo((float) (((point.x - 30.0d) - 180.0d) * scaleX), (float) (((point.y + 30.0d) + 180.0d + 120.0d) * scaleY));
        path.lineTo((float) (((point.x + 30.0d) + 180.0d) * scaleX), (float) (((point.y + 30.0d) + 180.0d + 120.0d) * scaleY));
        path.lineTo((float) (((point.x + 30.0d) + 180.0d) * scaleX), (float) (((point.y + 30.0d) + 180.0d) * scaleY));
        path.lineTo((float) (((point.x + 30.0d) + 90.0d) * scaleX), (float) (((point.y + 30.0d) + 90.0d) * scaleY));
        path.lineTo((float) ((point.x + 30.0d) * scaleX), (float) ((point.y + 30.0d) * scaleY));
        path.lineTo((float) ((point.x + 30.0d) * scaleX), (float) (((point.y + 30.0d) - 100.0d) * scaleY));
        path.close();
        canvas.drawPath(path, paint);
    }

    /**
     * Expects at least six points. Points 0 and 5 anchor the two borders, 1 toward 2 and 4 toward
     * 3 give their directions. It draws both borders and short inward stubs in solid white. It
     * then fills the quadrilateral 0, extended 2, extended 5, 5 with a blue gradient.
     */
    private static void drawWhiteLaneArea(Canvas canvas, Paint paint, AdasPoint[] points) {
        paint.reset();
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(1.0f);
        paint.setAntiAlias(true);
        // Places the border's end three fifths of the way from point 1 toward point 2. With point
        // 1 at (100, 400) and point 2 at (200, 200) it lands at (160, 280).
        AdasPoint extendedPoint2 = new AdasPoint(
                points[1].getX() + ((-points[1].getX() + points[2].getX()) * 3.0d) / 5.0d,
                points[1].getY() + ((-points[1].getY() + points[2].getY()) * 3.0d) / 5.0d);
        // The same three-fifths interpolation on the other side, from point 4 toward point 3.
        AdasPoint extendedPoint5 = new AdasPoint(
                points[4].getX() + ((-points[4].getX() + points[3].getX()) * 3.0d) / 5.0d,
                points[4].getY() + ((-points[4].getY() + points[3].getY()) * 3.0d) / 5.0d);
        // The border starts at point 0, not point 1, so point 1 only affects where the
        // interpolated end falls.
        drawScaledLine(canvas,
                (float) points[0].getX(), (float) points[0].getY(),
                (float) extendedPoint2.getX(), (float) extendedPoint2.getY(), paint);
        drawScaledLine(canvas,
                (float) extendedPoint5.getX(), (float) extendedPoint5.getY(),
                (float) points[5].getX(), (float) points[5].getY(), paint);
        // One tenth of the horizontal span between points 0 and 5, read through convertPoint().
        // With x values 100 and 600 it is 50, so the stubs run 100 to 150 and 550 to 600. They
        // point inward only while point 5 lies right of point 0; otherwise the offset is negative
        // and they point outward.
        double offsetX = (-points[0].convertPoint().x + points[5].convertPoint().x) / 10.0d;
        drawScaledLine(canvas,
                (float) points[0].getX(), (float) points[0].getY(),
                (float) (points[0].getX() + offsetX), (float) points[0].getY(), paint);
        drawScaledLine(canvas,
                (float) (points[5].getX() - offsetX), (float) points[5].getY(),
                (float) points[5].getX(), (float) points[5].getY(), paint);
        // Runs from the midpoint of the interpolated edge to the midpoint of the 0–5 edge, with
        // alpha rising from 10 to 180. The fill is nearly clear near the interpolated corners and
        // strongest along the 0–5 edge, and CLAMP holds the end colors past either end. Each end's
        // y comes from one corner only (extended 2, point 0), so it is the true midpoint only when
        // that edge is level.
        LinearGradient gradient = new LinearGradient(
                ((float) (extendedPoint2.getX() * scaleX) + (float) (extendedPoint5.getX() * scaleX)) / 2.0f,
                (float) (extendedPoint2.getY() * scaleY),
                ((float) (points[0].getX() * scaleX) + (float) (points[5].getX() * scaleX)) / 2.0f,
                (float) (points[0].getY() * scaleY),
                new int[]{Color.argb(10, 0, 180, 255), Color.argb(180, 0, 180, 255)},
                null, Shader.TileMode.CLAMP);
        Path path = new Path();
        // Set only after the lines are drawn so they stay solid; set earlier, the shader would
        // paint the border lines too. reset() left the style at FILL, so the path is filled, not
        // stroked.
        paint.setShader(gradient);
        path.moveTo((float) (points[0].getX() * scaleX), (float) (points[0].getY() * scaleY));
        path.lineTo((float) (extendedPoint2.getX() * scaleX), (float) (extendedPoint2.getY() * scaleY));
        path.lineTo((float) (extendedPoint5.getX() * scaleX), (float) (extendedPoint5.getY() * scaleY));
        path.lineTo((float) (points[5].getX() * scaleX), (float) (points[5].getY() * scaleY));
        path.close();
        canvas.drawPath(path, paint);
    }

    /**
     * Same geometry and gradient fill as drawWhiteLaneArea; only the border and stub color
     * differs, green instead of white.
     */
    private static void drawGreenLaneArea(Canvas canvas, Paint paint, AdasPoint[] points) {
        paint.reset();
        paint.setColor(Color.GREEN);
        paint.setStrokeWidth(1.0f);
        paint.setAntiAlias(true);
        AdasPoint extendedPoint2 = new AdasPoint(
                points[1].getX() + ((-points[1].getX() + points[2].getX()) * 3.0d) / 5.0d,
                points[1].getY() + ((-points[1].getY() + points[2].getY()) * 3.0d) / 5.0d);
        AdasPoint extendedPoint5 = new AdasPoint(
                points[4].getX() + ((-points[4].getX() + points[3].getX()) * 3.0d) / 5.0d,
                points[4].getY() + ((-points[4].getY() + points[3].getY()) * 3.0d) / 5.0d);
        drawScaledLine(canvas,
                (float) points[0].getX(), (float) points[0].getY(),
                (float) extendedPoint2.getX(), (float) extendedPoint2.getY(), paint);
        drawScaledLine(canvas,
                (float) extendedPoint5.getX(), (float) extendedPoint5.getY(),
                (float) points[5].getX(), (float) points[5].getY(), paint);
        double offsetX = (-points[0].convertPoint().x + points[5].convertPoint().x) / 10.0d;
        drawScaledLine(canvas,
                (float) points[0].getX(), (float) points[0].getY(),
                (float) (points[0].getX() + offsetX), (float) points[0].getY(), paint);
        drawScaledLine(canvas,
                (float) (points[5].getX() - offsetX), (float) points[5].getY(),
                (float) points[5].getX(), (float) points[5].getY(), paint);
        LinearGradient gradient = new LinearGradient(
                ((float) (extendedPoint2.getX() * scaleX) + (float) (extendedPoint5.getX() * scaleX)) / 2.0f,
                (float) (extendedPoint2.getY() * scaleY),
                ((float) (points[0].getX() * scaleX) + (float) (points[5].getX() * scaleX)) / 2.0f,
                (float) (points[0].getY() * scaleY),
                new int[]{Color.argb(10, 0, 180, 255), Color.argb(180, 0, 180, 255)},
                null, Shader.TileMode.CLAMP);
        Path path = new Path();
        paint.setShader(gradient);
        path.moveTo((float) (points[0].getX() * scaleX), (float) (points[0].getY() * scaleY));
        path.lineTo((float) (extendedPoint2.getX() * scaleX), (float) (extendedPoint2.getY() * scaleY));
        path.lineTo((float) (extendedPoint5.getX() * scaleX), (float) (extendedPoint5.getY() * scaleY));
        path.lineTo((float) (points[5].getX() * scaleX), (float) (points[5].getY() * scaleY));
        path.close();
        canvas.drawPath(path, paint);
    }

    /**
     * Same geometry as the other lane areas, but the border from point 0 and its stub are red
     * while the border ending at point 5 and its stub are green. The fill gradient runs across the
     * lane, not along it.
     */
    private static void drawLaneDepartureWarning(Canvas canvas, Paint paint, AdasPoint[] points) {
        paint.reset();
        paint.setColor(Color.GREEN);
        paint.setStrokeWidth(1.0f);
        paint.setAntiAlias(true);
        AdasPoint extendedPoint2 = new AdasPoint(
                points[1].getX() + ((-points[1].getX() + points[2].getX()) * 3.0d) / 5.0d,
                points[1].getY() + ((-points[1].getY() + points[2].getY()) * 3.0d) / 5.0d);
        AdasPoint extendedPoint5 = new AdasPoint(
                points[4].getX() + ((-points[4].getX() + points[3].getX()) * 3.0d) / 5.0d,
                points[4].getY() + ((-points[4].getY() + points[3].getY()) * 3.0d) / 5.0d);
        // Colors are switched right before each line because drawScaledLine draws with the paint
        // exactly as it stands.
        paint.setColor(Color.RED);
        drawScaledLine(canvas,
                (float) points[0].getX(), (float) points[0].getY(),
                (float) extendedPoint2.getX(), (float) extendedPoint2.getY(), paint);
        paint.setColor(Color.GREEN);
        drawScaledLine(canvas,
                (float) extendedPoint5.getX(), (float) extendedPoint5.getY(),
                (float) points[5].getX(), (float) points[5].getY(), paint);
        double offsetX = (-points[0].convertPoint().x + points[5].convertPoint().x) / 10.0d;
        paint.setColor(Color.RED);
        drawScaledLine(canvas,
                (float) points[0].getX(), (float) points[0].getY(),
                (float) (points[0].getX() + offsetX), (float) points[0].getY(), paint);
        paint.setColor(Color.GREEN);
        drawScaledLine(canvas,
                (float) (points[5].getX() - offsetX), (float) points[5].getY(),
                (float) points[5].getX(), (float) points[5].getY(), paint);
        // Both gradient ends are the interpolated corners, so the color changes sideways. It
        // starts red-orange at alpha 180 at the extended-2 corner and fades to blue at alpha 50 at
        // the extended-5 corner, clamped beyond them.
        LinearGradient gradient = new LinearGradient(
                (float) (extendedPoint2.getX() * scaleX), (float) (extendedPoint2.getY() * scaleY),
                (float) (extendedPoint5.getX() * scaleX), (float) (extendedPoint5.getY() * scaleY),
                new int[]{Color.argb(180, 255, 60, 0), Color.argb(50, 0, 180, 255)},
                null, Shader.TileMode.CLAMP);
        Path path = new Path();
        paint.setShader(gradient);
        path.moveTo((float) (points[0].getX() * scaleX), (float) (points[0].getY() * scaleY));
        path.lineTo((float) (extendedPoint2.getX() * scaleX), (float) (extendedPoint2.getY() * scaleY));
        path.lineTo((float) (extendedPoint5.getX() * scaleX), (float) (extendedPoint5.getY() * scaleY));
        path.lineTo((float) (points[5].getX() * scaleX), (float) (points[5].getY() * scaleY));
        path.close();
        canvas.drawPath(path, paint);
    }

    /**
     * Mirror of drawLaneDepartureWarning: the point 5 border and stub are red, the point 0 side
     * green, and the gradient starts red-orange at the extended-5 corner and fades to blue at the
     * extended-2 corner.
     */
    private static void drawLaneDepartureReversed(Canvas canvas, Paint paint, AdasPoint[] points) {
        paint.reset();
        paint.setColor(Color.GREEN);
        paint.setStrokeWidth(1.0f);
        paint.setAntiAlias(true);
        AdasPoint extendedPoint2 = new AdasPoint(
                points[1].getX() + ((-points[1].getX() + points[2].getX()) * 3.0d) / 5.0d,
                points[1].getY() + ((-points[1].getY() + points[2].getY()) * 3.0d) / 5.0d);
        AdasPoint extendedPoint5 = new AdasPoint(
                points[4].getX() + ((-points[4].getX() + points[3].getX()) * 3.0d) / 5.0d,
                points[4].getY() + ((-points[4].getY() + points[3].getY()) * 3.0d) / 5.0d);
        drawScaledLine(canvas,
                (float) points[0].getX(), (float) points[0].getY(),
                (float) extendedPoint2.getX(), (float) extendedPoint2.getY(), paint);
        paint.setColor(Color.RED);
        drawScaledLine(canvas,
                (float) extendedPoint5.getX(), (float) extendedPoint5.getY(),
                (float) points[5].getX(), (float) points[5].getY(), paint);
        paint.setColor(Color.GREEN);
        double offsetX = (-points[0].convertPoint().x + points[5].convertPoint().x) / 10.0d;
        drawScaledLine(canvas,
                (float) points[0].getX(), (float) points[0].getY(),
                (float) (points[0].getX() + offsetX), (float) points[0].getY(), paint);
        paint.setColor(Color.RED);
        drawScaledLine(canvas,
                (float) (points[5].getX() - offsetX), (float) points[5].getY(),
                (float) points[5].getX(), (float) points[5].getY(), paint);
        LinearGradient gradient = new LinearGradient(
                (float) (extendedPoint5.getX() * scaleX), (float) (extendedPoint5.getY() * scaleY),
                (float) (extendedPoint2.getX() * scaleX), (float) (extendedPoint2.getY() * scaleY),
                new int[]{Color.argb(180, 255, 60, 0), Color.argb(50, 0, 180, 255)},
                null, Shader.TileMode.CLAMP);
        Path path = new Path();
        paint.setShader(gradient);
        path.moveTo((float) (points[0].getX() * scaleX), (float) (points[0].getY() * scaleY));
        path.lineTo((float) (extendedPoint2.getX() * scaleX), (float) (extendedPoint2.getY() * scaleY));
        path.lineTo((float) (extendedPoint5.getX() * scaleX), (float) (extendedPoint5.getY() * scaleY));
        path.lineTo((float) (points[5].getX() * scaleX), (float) (points[5].getY() * scaleY));
        path.close();
        canvas.drawPath(path, paint);
    }

    /**
     * Scales the box given by getT1() and getBr(), then draws a filled circle at its center with a
     * radius equal to the larger half-side. Three green rings follow 5, 10 and 15 pixels outside
     * it, then an optional distance label. For a view box from (100, 50) to (180, 90) the center
     * is (140, 70), the half-sides are 40 and 20 and the radius is 40. The circle spills past the
     * shorter sides.
     */
    private static void drawCyanObjectCircle(Canvas canvas, Paint paint, AdasRect r) {
        // Each corner is narrowed to float, then held as double; the later casts back to float
        // keep the arithmetic at float precision.
        double left = (float) (r.getT1().getX() * scaleX);
        double top = (float) (r.getT1().getY() * scaleY);
        double right = (float) (r.getBr().getX() * scaleX);
        double bottom = (float) (r.getBr().getY() * scaleY);
        float cx = (float) (left + right) / 2.0f;
        float cy = (float) (top + bottom) / 2.0f;
        // The larger half-side wins, so the circle spans the box's longer side. RadialGradient
        // requires a positive radius, so a box with no positive extent on screen, or a zero scale,
        // makes its constructor throw.
        float radius = ((float) (right - left) / 2.0f) > ((bottom - top) / 2.0d) ?
                (float) (right - left) / 2.0f : (float) (bottom - top) / 2.0f;
        paint.reset();
        paint.setStrokeWidth(1.0f);
        paint.setStyle(Paint.Style.FILL);
        // Alpha rises from 50 at the center to 100 at the rim. REPEAT would restart the ramp past
        // the radius, but the fill stops there, so one ramp shows.
        paint.setShader(new RadialGradient(cx, cy, radius,
                Color.argb(50, 0, 223, 252), Color.argb(100, 0, 223, 252), Shader.TileMode.REPEAT));
        canvas.drawCircle(cx, cy, radius, paint);

        paint.reset();
        paint.setStrokeWidth(1.0f);
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        // Ring offsets are screen pixels added after scaling, so ring spacing stays the same at
        // any view size.
        canvas.drawCircle(cx, cy, radius + 5.0f, paint);
        canvas.drawCircle(cx, cy, radius + 10.0f, paint);
        canvas.drawCircle(cx, cy, radius + 15.0f, paint);
        // The distance is truncated toward zero before the test, so any magnitude below 1, such as
        // 0.7, draws no label; 12.9 shows as "12m".
        if ((int) r.getAbsDis() != 0) {
            String distText = (int) r.getAbsDis() + "m";
            paint.setTextSize(18.0f);
            // The text reuses the ring paint, whose STROKE style draws it outlined. Its baseline
            // starts 15 pixels left of and above the box's top-left corner, not the circle's.
            canvas.drawText(distText, ((float) left) - 15.0f, ((float) top) - 15.0f, paint);
        }
    }

    /**
     * Same as drawCyanObjectCircle except the rings and label are white; the fill keeps the cyan
     * gradient.
     */
    private static void drawWhiteObjectCircle(Canvas canvas, Paint paint, AdasRect r) {
        double left = (float) (r.getT1().getX() * scaleX);
        double top = (float) (r.getT1().getY() * scaleY);
        double right = (float) (r.getBr().getX() * scaleX);
        double bottom = (float) (r.getBr().getY() * scaleY);
        float cx = (float) (left + right) / 2.0f;
        float cy = (float) (top + bottom) / 2.0f;
        float radius = ((float) (right - left) / 2.0f) > ((bottom - top) / 2.0d) ?
                (float) (right - left) / 2.0f : (float) (bottom - top) / 2.0f;
        paint.reset();
        paint.setStrokeWidth(1.0f);
        paint.setStyle(Paint.Style.FILL);
        paint.setShader(new RadialGradient(cx, cy, radius,
                Color.argb(50, 0, 223, 252), Color.argb(100, 0, 223, 252), Shader.TileMode.REPEAT));
        canvas.drawCircle(cx, cy, radius, paint);

        paint.reset();
        paint.setStrokeWidth(1.0f);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        canvas.drawCircle(cx, cy, radius + 5.0f, paint);
        canvas.drawCircle(cx, cy, radius + 10.0f, paint);
        canvas.drawCircle(cx, cy, radius + 15.0f, paint);
        if ((int) r.getAbsDis() != 0) {
            String distText = (int) r.getAbsDis() + "m";
            paint.setTextSize(18.0f);
            canvas.drawText(distText, ((float) left) - 15.0f, ((float) top) - 15.0f, paint);
        }
    }

    /**
     * Same circle layout and radius precondition as the cyan version, with a red fill gradient
     * from alpha 50 to 100 and red rings and label.
     */
    private static void drawRedDangerCircle(Canvas canvas, Paint paint, AdasRect r) {
        double left = (float) (r.getT1().getX() * scaleX);
        double top = (float) (r.getT1().getY() * scaleY);
        double right = (float) (r.getBr().getX() * scaleX);
        double bottom = (float) (r.getBr().getY() * scaleY);
        float cx = (float) (left + right) / 2.0f;
        float cy = (float) (top + bottom) / 2.0f;
        float radius = ((float) (right - left) / 2.0f) > ((bottom - top) / 2.0d) ?
                (float) (right - left) / 2.0f : (float) (bottom - top) / 2.0f;
        paint.reset();
        paint.setStrokeWidth(1.0f);
        paint.setStyle(Paint.Style.FILL);
        paint.setShader(new RadialGradient(cx, cy, radius,
                Color.argb(50, 255, 0, 0), Color.argb(100, 255, 0, 0), Shader.TileMode.REPEAT));
        canvas.drawCircle(cx, cy, radius, paint);

        paint.reset();
        paint.setStrokeWidth(1.0f);
        paint.setColor(Color.rgb(255, 0, 0));
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        canvas.drawCircle(cx, cy, radius + 5.0f, paint);
        canvas.drawCircle(cx, cy, radius + 10.0f, paint);
        canvas.drawCircle(cx, cy, radius + 15.0f, paint);
        if ((int) r.getAbsDis() != 0) {
            String distText = (int) r.getAbsDis() + "m";
            paint.setTextSize(18.0f);
            canvas.drawText(distText, ((float) left) - 15.0f, ((float) top) - 15.0f, paint);
        }
    }

    /**
     * Same circle layout and radius precondition, with a yellow fill gradient and yellow rings and
     * label.
     */
    private static void drawYellowWarningCircle(Canvas canvas, Paint paint, AdasRect r) {
        double left = (float) (r.getT1().getX() * scaleX);
        double top = (float) (r.getT1().getY() * scaleY);
        double right = (float) (r.getBr().getX() * scaleX);
        double bottom = (float) (r.getBr().getY() * scaleY);
        float cx = (float) (left + right) / 2.0f;
        float cy = (float) (top + bottom) / 2.0f;
        float radius = ((float) (right - left) / 2.0f) > ((bottom - top) / 2.0d) ?
                (float) (right - left) / 2.0f : (float) (bottom - top) / 2.0f;
        paint.reset();
        paint.setStrokeWidth(1.0f);
        paint.setStyle(Paint.Style.FILL);
        paint.setShader(new RadialGradient(cx, cy, radius,
                Color.argb(50, 255, 255, 0), Color.argb(100, 255, 255, 0), Shader.TileMode.REPEAT));
        canvas.drawCircle(cx, cy, radius, paint);

        paint.reset();
        paint.setStrokeWidth(1.0f);
        paint.setColor(Color.rgb(255, 255, 0));
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        canvas.drawCircle(cx, cy, radius + 5.0f, paint);
        canvas.drawCircle(cx, cy, radius + 10.0f, paint);
        canvas.drawCircle(cx, cy, radius + 15.0f, paint);
        if ((int) r.getAbsDis() != 0) {
            String distText = (int) r.getAbsDis() + "m";
            paint.setTextSize(18.0f);
            canvas.drawText(distText, ((float) left) - 15.0f, ((float) top) - 15.0f, paint);
        }
    }

    /**
     * Fills the scaled box itself with a cyan gradient along its top-left to bottom-right
     * diagonal. It then outlines it in green at the box edge and 2 and 5 pixels outside. For a
     * view box from (100, 50) to (180, 90) the outer outlines are (98, 48)–(182, 92) and (95,
     * 45)–(185, 95).
     */
    private static void drawCyanObjectRect(Canvas canvas, Paint paint, AdasRect r) {
        float left = (float) (r.getT1().getX() * scaleX);
        float top = (float) (r.getT1().getY() * scaleY);
        float right = (float) (r.getBr().getX() * scaleX);
        float bottom = (float) (r.getBr().getY() * scaleY);
        paint.reset();
        paint.setStrokeWidth(1.0f);
        paint.setStyle(Paint.Style.FILL);
        // REPEAT would restart the alpha ramp past the bottom-right corner, but the filled rect
        // ends there, so one ramp shows.
        paint.setShader(new LinearGradient(left, top, right, bottom,
                Color.argb(50, 0, 223, 252), Color.argb(100, 0, 223, 252), Shader.TileMode.REPEAT));
        canvas.drawRect(left, top, right, bottom, paint);

        paint.reset();
        paint.setStrokeWidth(1.0f);
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        canvas.drawRect(left, top, right, bottom, paint);
        canvas.drawRect(left - 2.0f, top - 2.0f, right + 2.0f, bottom + 2.0f, paint);
        canvas.drawRect(left - 5.0f, top - 5.0f, right + 5.0f, bottom + 5.0f, paint);
        // Same truncation rule as the circle labels; here the baseline starts at the outermost
        // outline's corner, 5 pixels left of and above the box.
        if ((int) r.getAbsDis() != 0) {
            String distText = (int) r.getAbsDis() + "m";
            paint.setTextSize(18.0f);
            canvas.drawText(distText, left - 5.0f, top - 5.0f, paint);
        }
    }

    /**
     * Same rectangle layout as drawCyanObjectRect, with red fill and red outlines and label.
     */
    private static void drawRedDangerRect(Canvas canvas, Paint paint, AdasRect r) {
        float left = (float) (r.getT1().getX() * scaleX);
        float top = (float) (r.getT1().getY() * scaleY);
        float right = (float) (r.getBr().getX() * scaleX);
        float bottom = (float) (r.getBr().getY() * scaleY);
        paint.reset();
        paint.setStrokeWidth(1.0f);
        paint.setStyle(Paint.Style.FILL);
        paint.setShader(new LinearGradient(left, top, right, bottom,
                Color.argb(50, 255, 0, 0), Color.argb(100, 255, 0, 0), Shader.TileMode.REPEAT));
        canvas.drawRect(left, top, right, bottom, paint);

        paint.reset();
        paint.setStrokeWidth(1.0f);
        paint.setColor(Color.rgb(255, 0, 0));
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        canvas.drawRect(left, top, right, bottom, paint);
        canvas.drawRect(left - 2.0f, top - 2.0f, right + 2.0f, bottom + 2.0f, paint);
        canvas.drawRect(left - 5.0f, top - 5.0f, right + 5.0f, bottom + 5.0f, paint);
        if ((int) r.getAbsDis() != 0) {
            String distText = (int) r.getAbsDis() + "m";
            paint.setTextSize(18.0f);
            canvas.drawText(distText, left - 5.0f, top - 5.0f, paint);
        }
    }

    /**
     * Same rectangle layout as drawCyanObjectRect, with yellow fill and yellow outlines and label.
     */
    private static void drawYellowWarningRect(Canvas canvas, Paint paint, AdasRect r) {
        float left = (float) (r.getT1().getX() * scaleX);
        float top = (float) (r.getT1().getY() * scaleY);
        float right = (float) (r.getBr().getX() * scaleX);
        float bottom = (float) (r.getBr().getY() * scaleY);
        paint.reset();
        paint.setStrokeWidth(1.0f);
        paint.setStyle(Paint.Style.FILL);
        paint.setShader(new LinearGradient(left, top, right, bottom,
                Color.argb(50, 255, 255, 0), Color.argb(100, 255, 255, 0), Shader.TileMode.REPEAT));
        canvas.drawRect(left, top, right, bottom, paint);

        paint.reset();
        paint.setStrokeWidth(1.0f);
        paint.setColor(Color.rgb(255, 255, 0));
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        canvas.drawRect(left, top, right, bottom, paint);
        canvas.drawRect(left - 2.0f, top - 2.0f, right + 2.0f, bottom + 2.0f, paint);
        canvas.drawRect(left - 5.0f, top - 5.0f, right + 5.0f, bottom + 5.0f, paint);
        if ((int) r.getAbsDis() != 0) {
            String distText = (int) r.getAbsDis() + "m";
            paint.setTextSize(18.0f);
            canvas.drawText(distText, left - 5.0f, top - 5.0f, paint);
        }
    }

    /**
     * Draws the cyan circle and green rings as drawCyanObjectCircle does, with the same radius
     * precondition. It labels them with getCarState() rather than a distance, and always draws the
     * label.
     */
    private static void drawCarStateCircle(Canvas canvas, Paint paint, AdasRect r) {
        double left = (float) (r.getT1().getX() * scaleX);
        double top = (float) (r.getT1().getY() * scaleY);
        double right = (float) (r.getBr().getX() * scaleX);
        double bottom = (float) (r.getBr().getY() * scaleY);
        float cx = (float) (left + right) / 2.0f;
        float cy = (float) (top + bottom) / 2.0f;
        float radius = ((float) (right - left) / 2.0f) > ((bottom - top) / 2.0d) ?
                (float) (right - left) / 2.0f : (float) (bottom - top) / 2.0f;
        paint.reset();
        paint.setStrokeWidth(1.0f);
        paint.setStyle(Paint.Style.FILL);
        paint.setShader(new RadialGradient(cx, cy, radius,
                Color.argb(50, 0, 223, 252), Color.argb(100, 0, 223, 252), Shader.TileMode.REPEAT));
        canvas.drawCircle(cx, cy, radius, paint);

        paint.reset();
        paint.setStrokeWidth(1.0f);
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        canvas.drawCircle(cx, cy, radius + 5.0f, paint);
        canvas.drawCircle(cx, cy, radius + 10.0f, paint);
        canvas.drawCircle(cx, cy, radius + 15.0f, paint);
        // Concatenation with an empty string turns the state into its text form whatever its type.
        String stateText = "" + r.getCarState();
        paint.setTextSize(18.0f);
        // The baseline starts at the circle's center, so the label extends right of and above the
        // center rather than being centered on it.
        canvas.drawText(stateText, cx, cy, paint);
    }

    /**
     * Takes both endpoints in frame coordinates and scales them, leaving the paint untouched, so
     * callers set color and width first. The float arguments are widened to double only for the
     * multiplication.
     */
    private static void drawScaledLine(Canvas canvas, float x1, float y1, float x2, float y2, Paint paint) {
        canvas.drawLine((float) ((double) x1 * scaleX), (float) ((double) y1 * scaleY),
                (float) ((double) x2 * scaleX), (float) ((double) y2 * scaleY), paint);
    }
}
