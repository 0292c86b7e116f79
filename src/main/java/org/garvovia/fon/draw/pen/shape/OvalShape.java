/*
 * drawSelf draws a flat oval centered on the point, as wide as the brush size plus 10 on each side
 * and fixed at 12 high. A size of 20 gives 10 per half, so a 40-by-12 oval.
 */
package org.garvovia.fon.draw.pen.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import org.garvovia.fon.brush.BrushSettings;

public class OvalShape extends ShapeGroup {

	private RectF bounds;
	
	public OvalShape(float centerX, float centerY, float radius, Paint paint) {
		super(centerX, centerY, radius, paint);
		float brushSize = BrushSettings.getSize() / 2;
		float left = centerX - brushSize - 10;
		float right = centerX + brushSize + 10;
		float top = centerY - 6;
		float bottom = centerY + 6;
		bounds = new RectF(left, top, right, bottom);
	}

	@Override
	public void drawSelf(Canvas canvas) {
		canvas.drawOval(bounds, paint);
	}
	
}
