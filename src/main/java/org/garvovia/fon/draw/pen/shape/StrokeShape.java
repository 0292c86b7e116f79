/*
 * Base for path-based shapes: the constructor takes a path from PaintPathPool and starts it at the
 * center, callers extend it through getPath or moveTo, and draw renders it with the shape's paint.
 * getPath is final, so every subclass exposes this same path.
 */
package org.garvovia.fon.draw.pen.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import org.garvovia.fon.util.PaintPathPool;

public class StrokeShape extends BaseShape {

	protected Path path;

	public StrokeShape(float centerX, float centerY, float radius,
			Paint paint) {
		super(centerX, centerY, radius, paint);
		path = PaintPathPool.obtainPath();
		moveTo(centerX, centerY);
	}

	// Returns the path to the shared pool
	@Override
	public void recycle() {
		PaintPathPool.recyclePath(path);
	}

	public void moveTo(float centerX, float centerY) {
		path.moveTo(centerX, centerY);
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawPath(path, paint);
	}

	public final Path getPath() {
		return path;
	}
	
}
