/*
 * A brush whose stroke is a PathShape carrying two curves. One is the shared path, smoothed
 * through the midpoints between samples. The other is the shape's line path, whose control point
 * sits 50 px right of the previous point. The shape's width grows by 0.5 at each createShape call
 * until it reaches strokeWidth.
 */
package org.garvovia.fon.brush;

import android.graphics.Paint;
import android.view.MotionEvent;

import java.util.Stack;

import org.garvovia.fon.draw.pen.shape.BaseShape;
import org.garvovia.fon.draw.pen.shape.PathShape;

public class ArcBrush extends BasicBrush
{
    protected int baseWidth = 2;
    protected float width;

    public ArcBrush()
    {

    }

    protected ArcBrush( Stack<BaseShape> shapes, Stack<BaseShape> redoShapes, Paint paint )
    {
        super( shapes, redoShapes, paint );
    }

    @Override
    public Tool copy()
    {
        return new ArcBrush( this.shapes, this.redoShapes, this.paint );
    }

    @Override
    protected void beginStroke( float x, float y, MotionEvent touchEvent )
    {
        super.beginStroke( x, y, touchEvent );
        // handleTouchDown calls createShape before beginStroke, so this reset only sets the width
        // that the next stroke's shape starts from.
        this.width = 0.5f;
    }

    @Override
    protected boolean extendStroke( float x, float y )
    {
        // Example with width 1, last (100,100) and new (120,110): the line path gets control
        // (150,100) and ends at (110.5,105), while the stroke path gets control (100,100) and ends
        // at (110,105).
        updateBounds( x, y );

        ((PathShape) this.currentShape).getLinePath().quadTo( this.lastX + 50, this.lastY, (this.width + x + this.lastX) /2, (this.lastY + y) /2 );
        this.path.quadTo( this.lastX, this.lastY, (this.lastX + x) / 2, (this.lastY + y) / 2 );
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
