/*
 * A DrawingView that draws touch strokes as chains of green circles. Each move extends the stroke
 * path with a smoothed quadratic segment, then places a dot every 5 units along the new length.
 * The dot radius swings up and down in steps of 0.5. Down, move and up events all redraw every dot
 * straight onto the surface holder's canvas, and dots build up across strokes.
 */
package org.garvovia.fon.canvas;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.view.MotionEvent;

import java.util.LinkedList;

public class SketchView extends DrawingView {

  private Path currentPath = new Path();
  private Path sparePath = new Path();
  LinkedList<Float> widths = new LinkedList<Float>();
  LinkedList<Path> paths = new LinkedList<Path>();
  LinkedList<Dot> dots = new LinkedList<Dot>();
  float downX, downY;
  /**
   * The radius of the next dot. It is reset to 4 on each touch down.
   */
  float strokeWidth = 3.0f;
  private float lastX;
  private float lastY;
  private final RectF bounds = new RectF();
  /**
   * The length of the current path that already has dots.
   */
  float measuredLength = 0.0f;
  boolean growing = true;

  public boolean dirty = false;

  public SketchView(Context context) {
    super(context);
  }

  /**
   * From 4 the radius grows by 0.5 per dot up to 23. There 23 % 20 == 3 switches it to shrinking,
   * and at 3 it switches back, so radii stay between 3 and 23. growing is not reset on touch down,
   * so a new stroke may start out shrinking.
   */
  private void addDot(float x, float y) {

    if (strokeWidth % 20 == 3.0f) {
      growing = !growing;
    }
    if (growing) {
      strokeWidth = (float) (strokeWidth + 0.5);
    } else {
      strokeWidth = (float) (strokeWidth - 0.5);
    }
    dots.add(new Dot(x, y, strokeWidth));
  }

  /**
   * Adds a curve that uses the last point as its control point and ends at the midpoint between
   * the last point and the new one.
   */
  private void smoothTo(Path path, float x, float y) {
    float dx = Math.abs(x - lastX);
    float dy = Math.abs(y - lastY);
    if (dx >= 0 || dy >= 0) {
      path.quadTo(lastX, lastY, (lastX + x) / 2, (lastY + y) / 2);
      lastX = x;
      lastY = y;
    }
  }

  @Override
  protected boolean isRemote() {
    return false;
  }

  @Override
  protected void onDraw(Canvas canvas) {

    Paint penPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    penPaint.setColor(Color.GREEN);
    penPaint.setStrokeCap(Paint.Cap.ROUND);

    for (Dot dot : dots) {
      canvas.drawCircle(dot.centerX, dot.centerY, dot.radius, penPaint);
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {

    float eventX = event.getX();
    float eventY = event.getY();

    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        lastX = eventX;
        downX = eventX;
        lastY = eventY;
        downY = eventY;
        currentPath = new Path();
        currentPath.moveTo(eventX, eventY);
        measuredLength = 0.0f;
        strokeWidth = 4.0f;
        return true;
      case MotionEvent.ACTION_MOVE:
        smoothTo(currentPath, eventX, eventY);
        PathMeasure pm = new PathMeasure(currentPath, false);
        float pathLength = pm.getLength();
        // Dots start at the length already covered, and any remainder under 5 is dropped. For a
        // path of 12, dots land at 0, 5 and 10; if it then grows to 20, new dots land at 12 and
        // 17.
        for (float len = measuredLength; len < pathLength; len += 5) {
          float[] pos = {0.0f, 0.0f};
          pm.getPosTan(len, pos, null);
          addDot(pos[0], pos[1]);
        }
        measuredLength = pathLength;
        lastX = eventX;
        lastY = eventY;
        // falls through to redraw
      case MotionEvent.ACTION_UP:
        Canvas canvas = getHolder().lockCanvas();
        onDraw(canvas);
        getHolder().unlockCanvasAndPost(canvas);
        lastX = eventX;
        lastY = eventY;
        return true;
    }
    return false;
  }

  private class Dot {

    float centerX, centerY;
    float radius;

    Dot(float centerX, float centerY, float radius) {
      this.centerX = centerX;
      this.centerY = centerY;
      this.radius = radius;
    }
  }

}
