/*
 * Draws a stroke in two layers: the inherited path with a faint, slightly blurred gradient 20
 * wide, then a separate shadowPath drawn solid 10 wide on top. shadowPath comes from the pool,
 * starts at the center, is filled by callers through getShadowPath and is returned in recycle.
 */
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
		// Both paints are built anew on every draw call and do not use the shape's own paint;
		// alpha 50 of 255 keeps this layer at about a fifth of full opacity.
		Paint pathPaint = new Paint();
		pathPaint.setColor(0xff000000);
		pathPaint.setStyle(Paint.Style.STROKE);
		pathPaint.setAlpha(50);
		pathPaint.setStrokeWidth(20);
		int green = 0xff00ff00;
		int black = 0xff000000;
		// The gradient spans a 40-pixel diagonal from the canvas origin and mirrors beyond it, so
		// its colors repeat wherever the stroke lies.
		LinearGradient gradient = new LinearGradient(
				0,
				0,
				40,
				40,
				green,
				black,
				Shader.TileMode.MIRROR);
		pathPaint.setShader(gradient);
		pathPaint.setMaskFilter(new BlurMaskFilter(2, BlurMaskFilter.Blur.NORMAL));
		canvas.drawPath(getPath(), pathPaint);
		Paint shadowPathPaint = new Paint();
		shadowPathPaint.setStyle(Paint.Style.STROKE);
		shadowPathPaint.setColor(0xff000000);
		shadowPathPaint.setStrokeWidth(10);
		canvas.drawPath(shadowPath, shadowPathPaint);
	}
}
