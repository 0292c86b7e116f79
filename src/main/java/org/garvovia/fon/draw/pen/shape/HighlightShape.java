/*
 * Draws the stroke over a wider copy of itself in a fixed color, so a border shows around it: the
 * copy is 5 wider in total, about 2.5 on each side. The copy's paint comes from PaintPathPool and
 * goes back to it in recycle.
 */
package org.garvovia.fon.draw.pen.shape;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.garvovia.fon.util.PaintPathPool;

public class HighlightShape extends StrokeShape {

	private Paint highlightPaint;
	
	public HighlightShape(float centerX, float centerY, float radius,
			Paint paint) {
		super(centerX, centerY, radius, paint);
		highlightPaint = PaintPathPool.obtainPaint();
		highlightPaint.set(paint);
		highlightPaint.setColor(0xff0000ff);
		highlightPaint.setStrokeWidth(paint.getStrokeWidth() + 5);
	}

	@Override
	public void recycle() {
		super.recycle();
		PaintPathPool.recyclePaint(highlightPaint);
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawPath(path, highlightPaint);
		canvas.drawPath(path, paint);
	}
	
}
