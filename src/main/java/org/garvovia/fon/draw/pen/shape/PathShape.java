/*
 * Extends StrokeShape with a second pooled path, linePath, that starts at the center and is filled
 * by callers through getLinePath. draw paints the inherited path and then linePath with the same
 * paint, and recycle returns both to the pool.
 */
package org.garvovia.fon.draw.pen.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import org.garvovia.fon.util.PaintPathPool;

public class PathShape extends StrokeShape {

	protected Path linePath;
	
	public PathShape(float centerX, float centerY, float radius, Paint paint) {
		super(centerX, centerY, radius, paint);
		linePath = PaintPathPool.obtainPath();
		linePath.moveTo(centerX, centerY);
	}
	
	@Override
	public void recycle() {
		super.recycle();
		PaintPathPool.recyclePath(linePath);
	}
	
	public Path getLinePath() {
		return linePath;
	}
	
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		canvas.drawPath(linePath, paint);
	}
	
}
