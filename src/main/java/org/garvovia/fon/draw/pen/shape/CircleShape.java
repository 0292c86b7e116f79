/*
 * drawSelf paints a circle at the stored center and radius with the shape's paint; a parent
 * ShapeGroup calls it when drawing its children.
 */
package org.garvovia.fon.draw.pen.shape;

import android.graphics.Canvas;
import android.graphics.Paint;

public class CircleShape extends ShapeGroup {

	public CircleShape(float centerX, float centerY, float radius, Paint paint) {
		super(centerX, centerY, radius, paint);
	}

	@Override
	public void drawSelf(Canvas canvas) {
		canvas.drawCircle(centerX, centerY, radius, paint);
	}
	
}
