package org.garvovia.fon.draw.pen.shape;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;

import org.garvovia.fon.util.PaintPathPool;

public class ShadowStroke extends StrokeShape {

	protected Path shadowPath;
	
	public ShadowStroke(float centerX, float centerY, float radius, Paint paint) {
		super(centerX, centerY, radius, paint);
		shadowPath = PaintPathPool.obtainPath();
		shadowPath.moveTo(centerX, centerY);
	}
	
	@Override
	public void recycle() {
		super.recycle();
		PaintPathPool.recyclePath(shadowPath);
	}
	
	public Path getShadowPath() {
		return shadowPath;
	}

	@Override
	public void draw(Canvas canvas) {
		// Both paints are built anew on every draw. The shape's own paint is not used.
		Paint p = new Paint();
		p.setColor(0xff000000);
		p.setStyle(Paint.Style.STROKE);
		// setAlpha comes after setColor, so the shadow is drawn at 50 of 255.
		p.setAlpha(50);
		p.setStrokeWidth(20);
		int green = 0xff00ff00;
		int black = 0xff000000;
		// The gradient runs green to black along the diagonal in canvas coordinates and mirrors
		// every 40px. It does not follow the stroke.
		LinearGradient grad = new LinearGradient(
				0,
				0,
				40,
				40,
				green,
				black,
				Shader.TileMode.MIRROR);
		p.setShader(grad);
		p.setMaskFilter(new BlurMaskFilter(2, BlurMaskFilter.Blur.NORMAL));
		canvas.drawPath(getPath(), p);
		Paint p2 = new Paint();
		p2.setStyle(Paint.Style.STROKE);
		p2.setColor(0xff000000);
		p2.setStrokeWidth(10);
		// shadowPath is drawn last, 10px wide and opaque black.
		canvas.drawPath(shadowPath, p2);
	}
}
