/*
 * Extends the stroke the way BasicBrush does, through midpoint-smoothed quadratic segments, but
 * records it in a GlowShape created with width 0 and the tool's paint. copy passes both shape
 * stacks and the paint on to a new GlowBrush.
 */
package org.garvovia.fon.brush;

import android.graphics.Paint;
import android.view.MotionEvent;

import java.util.Stack;

import org.garvovia.fon.draw.pen.shape.BaseShape;
import org.garvovia.fon.draw.pen.shape.GlowShape;

public class GlowBrush extends BasicBrush
{
    public GlowBrush()
    {

    }

    protected GlowBrush( Stack<BaseShape> shapes, Stack<BaseShape> redoShapes, Paint paint )
    {
        super( shapes, redoShapes, paint );
    }

    public Tool copy()
    {
        return new GlowBrush( this.shapes, this.redoShapes, this.paint );
    }

    @Override
    protected BaseShape createShape( float x, float y, MotionEvent touchEvent )
    {
        return new GlowShape( x, y, 0, this.paint );
    }

    @Override
    public Object clone()
    {
        return copy();
    }
}
