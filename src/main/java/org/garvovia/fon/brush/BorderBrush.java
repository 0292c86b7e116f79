/*
 * Extends the stroke the way BasicBrush does, smoothing each drag point into the stroke's path.
 * Only the shape differs: a HighlightShape built with width 0 and this tool's paint. copy hands
 * both shape stacks and the paint to a fresh instance.
 */
package org.garvovia.fon.brush;

import android.graphics.Paint;
import android.view.MotionEvent;

import java.util.Stack;

import org.garvovia.fon.draw.pen.shape.BaseShape;
import org.garvovia.fon.draw.pen.shape.HighlightShape;

public class BorderBrush extends BasicBrush
{
    public BorderBrush()
    {

    }

    protected BorderBrush( Stack<BaseShape> shapes, Stack<BaseShape> redoShapes, Paint paint )
    {
        super( shapes, redoShapes, paint );
    }

    @Override
    public Tool copy()
    {
        return new BorderBrush( this.shapes, this.redoShapes, this.paint );
    }

    @Override
    protected BaseShape createShape( float x, float y, MotionEvent touchEvent )
    {
        return new HighlightShape( x, y, 0, this.paint );
    }

    @Override
    public Object clone()
    {
        return copy();
    }
}
