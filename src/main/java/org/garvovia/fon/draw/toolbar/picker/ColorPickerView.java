/*
 * Shows a palette image loaded from the app's assets and reports the color under each touch to a
 * listener. onTouchEvent reads the pixel at the touch point, rebuilds it as an opaque RGB value so
 * any alpha is dropped, and passes it to the listener given through setColorUpdator. That listener
 * must be set before the first touch inside the palette.
 */
package org.garvovia.fon.draw.toolbar.picker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import org.garvovia.fon.s.widget.color.ColorUpdateListener;
import org.garvovia.fon.util.BitmapUtils;

public class ColorPickerView extends View {

	private Paint paint;
	
	private Rect bounds;
	
	private Bitmap palette;
	
	private float lastTouch = -1;

	private ColorUpdateListener colorUpdator;
	
	public ColorPickerView(Context context) {
		super(context);
		paint = new Paint();
		bounds = new Rect(0,0, 512, 512);
		setOverScrollMode(OVER_SCROLL_NEVER);
		setVerticalScrollBarEnabled(false);
		setScrollContainer(false);
		palette = BitmapUtils.loadBitmapFromAssets(context, "colorpick.png");
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(palette, 0, 0, paint);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The view is always 520 by 520, whatever the parent's measure specs allow.
		setMeasuredDimension(520, 520);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Ignore touches outside the palette bitmap
		if (event.getX() < 1 || event.getY() < 1 ||
				event.getX() >= palette.getWidth() || event.getY() >= palette.getHeight()) {
			// Returning true even here consumes the touch, so the view keeps receiving the rest of
			// the gesture.
			return true;
		} else {
			int color = palette.getPixel((int) event.getX(), (int) event.getY());
			int red = Color.red(color);
			int blue = Color.blue(color);
			int green = Color.green(color);
			int fullColor = Color.rgb(red, green, blue);
			colorUpdator.updateColor(fullColor);
		}
		return true;
	}

	public void setColorUpdator(ColorUpdateListener colorUpdator) {
		this.colorUpdator = colorUpdator;
	}
	
	
}
