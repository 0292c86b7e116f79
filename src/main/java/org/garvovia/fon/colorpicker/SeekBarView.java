/*
 * A custom slider that sets the brush size as a green circle is dragged along a grey wedge-shaped
 * track drawn in a fixed 600 by 60 pixel box. Thumb x and brush size are converted through
 * unitSize, one fifteenth of the screen width, so x 600 maps to a size of unitSize. Each
 * horizontal drag stores the new size in BrushSettings and then reports it to the listener.
 */
package org.garvovia.fon.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import org.garvovia.fon.brush.BrushSettings;
import org.garvovia.fon.util.LayoutUtils;

public class SeekBarView extends View {

	/**
	 * With unitSize 72, widthScale is about 8.33 and pixelsToBase 0.12: a stored size of 9 puts
	 * the thumb at x 75, and dragging to x 300 gives size (int)(0.12 * 300) = 36.
	 */
	private static final double unitSize = LayoutUtils.getScreenWidth() / 15;
	private static final double widthScale = 600. / unitSize;
	private static final double pixelsToBase = unitSize / 600.;
	
	private Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private Path trackPath = new Path();
	private Path guidePath = new Path();
	private SeekBar.OnSeekBarChangeListener changeListener;
	/**
	 * thumbY stays at 30, the vertical middle of the view; the constructor replaces thumbX.
	 */
	private double thumbX = 30, thumbY = 30;

	public SeekBarView(Context context, SeekBar.OnSeekBarChangeListener listener) {
		super(context);
		
		// Initialize and cache paints and colors
		thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		thumbPaint.setColor(Color.GREEN);
		thumbPaint.setStyle(Style.FILL);
		strokePaint.setColor(Color.BLUE);
		strokePaint.setStyle(Style.STROKE);
		strokePaint.setStrokeCap(Cap.ROUND);
		strokePaint.setStrokeWidth(2);
		trackPaint.setColor(Color.GRAY);
		trackPaint.setStyle(Style.FILL);
		trackPaint.setStrokeCap(Cap.ROUND);
		trackPaint.setStrokeWidth(1);
		
		// Pre-create guide and track paths since they're fixed
		guidePath.moveTo(0, 0);
		guidePath.lineTo(600, 0);
		guidePath.lineTo(0, 0);
		// The track is a point at (0, 30) and full height at x 600, widening as the size grows.
		trackPath.moveTo(0, 30);
		trackPath.lineTo(600, 0);
		trackPath.lineTo(600, 60);
		trackPath.lineTo(0, 30);
		thumbX = widthScale * BrushSettings.getSize();
		changeListener = listener;
	}

	private int getBrushSize() {
		// The cast truncates toward zero, so sizes are rounded down.
		return (int)(pixelsToBase * thumbX);
	}

	// --------------------------------------------------------------------------
	// Displaying the view
	// --------------------------------------------------------------------------
	
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(trackPath, trackPaint);
        canvas.drawCircle((float) thumbX, (float) thumbY, (float)30, thumbPaint);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	// Ignores the parent's specs; the track and the touch limits assume these exact pixels.
    	setMeasuredDimension(600, 60);
    }
    
    // --------------------------------------------------------------------------

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        // Touches within 30 pixels of either end are consumed but ignored, keeping the 30-radius
        // thumb inside the width; y is not checked.
        if (x > 570. || x < 30.) {
            return true;
        }

        switch(MotionEventCompat.getActionMasked(event)) {
            // Only moves change the size, so a tap without dragging leaves it as it was. The
            // listener gets a null SeekBar and fromUser false.
            case MotionEvent.ACTION_MOVE:
                thumbX = (int) x;
                int size = getBrushSize();
                BrushSettings.setSize(size);
                changeListener.onProgressChanged(null, size, false);
                postInvalidate();
                break;
            default:
            	break;
        }

        return true;
    }
}
