/*
 * Holds the center, radius and paint shared by the shapes below; subclasses implement draw to
 * paint themselves and recycle to release what they hold.
 */
package org.garvovia.fon.draw.pen.shape;

import android.graphics.Canvas;
import android.graphics.Paint;

public abstract class BaseShape {

	protected Paint paint;
	
	protected float centerX;
	protected float centerY;
	
	protected float radius;

	protected BaseShape(float centerX, float centerY, float radius,
			Paint paint) {
		super();
		this.paint = paint;
		this.centerX = centerX;
		this.centerY = centerY;
		this.radius = radius;
	}

	public abstract void recycle();

	public abstract void draw(Canvas canvas);
}
