/*
 * Extends PathShape with a third pooled path, outline, that starts at the center and is filled by
 * callers through getOutline. draw paints the inherited paths first and then the outline with the
 * same paint, and recycle returns all of them.
 */
package org.garvovia.fon.draw.pen.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import org.garvovia.fon.util.PaintPathPool;

public class DoublePathShape extends PathShape {

	protected Path outline;
	
	public DoublePathShape(float centerX, float centerY, float radius,
			Paint paint) {
		super(centerX, centerY, radius, paint);
		outline = PaintPathPool.obtainPath();
		outline.moveTo(centerX, centerY);
	}

	@Override
	public void recycle() {
		super.recycle();
		PaintPathPool.recyclePath(outline);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		canvas.drawPath(outline, paint);
	}

	public Path getOutline() {
		return outline;
	}

}
