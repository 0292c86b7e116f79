/*
 * Paints the stroke's path three times from the bottom up: a wider, solid-blurred glow in a fixed
 * color, then the stroke with the caller's paint, then a thin, softly blurred core in a second
 * fixed color. Dither is set on the passed paint before the two copies are made, so all three
 * layers inherit it; the copies are built once per shape.
 */
package org.garvovia.fon.draw.pen.shape;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class GlowShape extends StrokeShape {

	private Paint glowPaint;
	private Paint innerPaint;
	
	public GlowShape(float centerX, float centerY, float radius, Paint paint) {
		super(centerX, centerY, radius, paint);
		paint.setDither(true);
		glowPaint = new Paint(paint);
		glowPaint.setColor(Color.rgb(74, 255, 149));
		glowPaint.setStrokeWidth(paint.getStrokeWidth() + 2);
		glowPaint.setMaskFilter(new BlurMaskFilter(20,  BlurMaskFilter.Blur.SOLID));
		innerPaint = new Paint(paint);
		innerPaint.setColor(0xffffff00);
		innerPaint.setStrokeWidth(2);
		innerPaint.setMaskFilter(new BlurMaskFilter(paint.getStrokeWidth() + 10,  BlurMaskFilter.Blur.NORMAL));
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawPath(path, glowPaint);
		canvas.drawPath(path, paint);
		canvas.drawPath(path, innerPaint);
	}
	
}
