/*
 * Round colour sample: a square view whose side is one tenth of the screen height, drawn as a
 * filled circle with a 2 px black outline. The colour can be changed at any time through setColor.
 * The listener is held for subclasses to forward picked colours to.
 */
package org.garvovia.fon.s.widget.color;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.garvovia.fon.s.widget.SizedView;
import org.garvovia.fon.util.LayoutUtils;

public abstract class AbstractColorSwatch extends SizedView {
    /**
     * FILTER_BITMAP_FLAG has no effect on circles drawn with a solid colour.
     */
    private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Paint strokePaint;

    protected int color;
    protected final ColorUpdateListener updateListener;

    public AbstractColorSwatch(Context context, int color, ColorUpdateListener updateListener) {
        super(context, LayoutUtils.heightPercent(.1), LayoutUtils.heightPercent(.1));
        this.color = color;
        fillPaint.setColor(this.color);
        fillPaint.setStyle(Paint.Style.FILL);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        strokePaint.setColor(Color.BLACK);
        strokePaint.setStrokeWidth(2f);
        strokePaint.setStyle(Paint.Style.STROKE);

        this.updateListener = updateListener;
    }

    /**
     * Final so subclasses cannot skip the repaint. postInvalidate allows calls from off the UI
     * thread.
     */
    public final void setColor(int color) {
        this.color = color;
        fillPaint.setColor(this.color);
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Width equals height by construction, so both centre coordinates use half the width. For
        // width 100, the fill radius is 47. The outline circle has radius 48 and stroke width 2,
        // so it covers 47 to 49 and stays within the 50 px half-width.
        int half = width / 2;
        canvas.drawCircle(half, half, half - 3, fillPaint);
        canvas.drawCircle(half, half, half - 2, strokePaint);
    }
}
