package org.garvovia.fon.brush;

import android.graphics.Paint;
import android.view.MotionEvent;

import java.util.Stack;

import org.garvovia.fon.draw.pen.shape.BaseShape;
import org.garvovia.fon.draw.pen.shape.CircleShape;
import org.garvovia.fon.draw.pen.shape.ShapeGroup;
import org.garvovia.fon.util.GeometryUtils;

public class FreehandPen extends RibbonBrush {

	protected int strokeMode = 2;

	private float previousRadius;

	private float radius = 0;

	public FreehandPen() {
		super();
	}

	protected FreehandPen(Stack<BaseShape> shapes,
			Stack<BaseShape> redoShapes, Paint paint) {
		super(shapes, redoShapes, paint);
	}

	@Override
	public Tool copy() {
		return new FreehandPen(shapes, redoShapes, paint);
	}

	@Override
	protected boolean extendStroke(float x, float y) {
		// The radius for the next circle is smoothed against the previous step's value, so the
		// size changes gradually. nextSegment reads radius.
		radius = GeometryUtils.smoothedDistance(lastX, lastY, x, y, previousRadius);
		previousRadius = radius;
		updateBounds(x, y);
		// Curve through the midpoint to smooth the stroke
		path.quadTo(lastX, lastY, (lastX + x) / 2, (lastY + y) / 2);
		return true;
	}

	@Override
	protected BaseShape createShape(float x, float y, MotionEvent event) {
		return nextSegment(x, y, event);
	}

	@Override
	public Object clone() {
		return copy();
	}

	@Override
	protected ShapeGroup nextSegment(float x, float y,
			MotionEvent event) {
		ShapeGroup shape;
		paint.setStrokeWidth(5);
		// The radius comes from the last extendStroke call and is 0 before the first one. The
		// stroke width is set to 5 on the pen's own paint, which the circle keeps.
		shape = new CircleShape(x, y, radius, paint);
		return shape;
	}
	
}
