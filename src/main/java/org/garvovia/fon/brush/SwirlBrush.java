/*
 * Draws two curves per drag point into a PathShape: the stroke path and the shape's line path.
 * Both end at the midpoint between samples, but their control points sit 10 px right and 10 px
 * left of the previous point. The curves therefore bow to opposite sides and meet at each
 * midpoint. The shape's width grows by 0.5 per createShape call up to strokeWidth.
 */
package org.garvovia.fon.brush;

import android.graphics.Paint;
import android.view.MotionEvent;

import java.util.Stack;

import org.garvovia.fon.draw.pen.shape.BaseShape;
import org.garvovia.fon.draw.pen.shape.PathShape;

public class SwirlBrush extends BasicBrush
{
    protected int baseWidth = 2;
    protected float width;

    public SwirlBrush()
    {

    }

    protected SwirlBrush( Stack<BaseShape> shapes, Stack<BaseShape> redoShapes, Paint paint )
    {
        super( shapes, redoShapes, paint );
    }

    @Override
    public Tool copy()
    {
        return new SwirlBrush( this.shapes, this.redoShapes, this.paint );
    }

    @Override
    protected void beginStroke( float x, float y, MotionEvent touchEvent )
    {
        super.beginStroke( x, y, touchEvent );
        this.width = 0.5f;
    }

    @Override
    protected boolean extendStroke( float x, float y )
    {
        // Example with last (100,100) and new (120,120): the controls are (110,100) and (90,100),
        // and both curves end at (110,110).
        updateBounds( x, y );

        ((PathShape) this.currentShape).getLinePath().quadTo( this.lastX + 10, this.lastY,
                                                              (this.lastX + x) / 2, (this.lastY + y) / 2);
        this.path.quadTo( this.lastX - 10, this.lastY, (this.lastX + x) / 2, (this.lastY + y) / 2 );
        return true;
    }

    @Override
    protected BaseShape createShape( float x, float y, MotionEvent touchEvent )
    {
        if ( this.width < this.strokeWidth )
        {
            this.width += 0.5;
        }

        return new PathShape( x, y, this.width, this.paint );
    }

    @Override
    public Object clone()
    {
        return copy();
    }
}
