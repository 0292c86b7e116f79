/*
 * Fixed-size transparent view whose drawing is left to subclasses through drawContent. It shares
 * one anti-aliased, fake-bold Paint, coloured from getColor().
 */
package org.garvovia.fon.s.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public abstract class AbstractPaintView extends BlankView {
    protected Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AbstractPaintView(Context context, int width, int height) {
        super(context, width, height);
        // getColor() is called from this constructor, before any subclass constructor body runs,
        // so an override must not read subclass fields.
        paint.setColor(getColor());
        paint.setFakeBoldText(true);
    }

    protected abstract void drawContent(Canvas canvas);

    protected int getColor() {
        return Color.RED;
    }

    public Paint getPaint() {
        return paint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawContent(canvas);
    }
}
