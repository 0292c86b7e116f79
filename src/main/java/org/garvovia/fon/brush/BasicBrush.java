/*
 * The plain brush, and the base that RibbonBrush, FlowBrush and several other brushes extend. Each
 * drag point extends one Path taken from a StrokeShape, smoothed through the midpoints between
 * samples. beginStroke must run after the shape exists, because it reads the path from
 * currentShape.
 */
package org.garvovia.fon.brush;

import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;

import java.util.Stack;

import org.garvovia.fon.draw.pen.shape.BaseShape;
import org.garvovia.fon.draw.pen.shape.StrokeShape;

public class BasicBrush extends Tool
{
    protected Path path;

    public BasicBrush()
    {

    }

    protected BasicBrush( Stack<BaseShape> shapes, Stack<BaseShape> redoShapes, Paint paint )
    {
        super( shapes, redoShapes, paint );
    }

    public Tool copy()
    {
        return new BasicBrush( this.shapes, this.redoShapes, this.paint );
    }

    @Override
    protected void beginStroke( float x, float y, MotionEvent touchEvent )
    {
        // The cast needs createShape to have returned a StrokeShape, and any subclass that calls
        // this method inherits that need.
        this.path = ((StrokeShape) this.currentShape).getPath();
    }

    protected boolean extendStroke( float x, float y )
    {
        updateBounds( x, y );

        // The previous sample becomes the control point and the curve ends halfway to the new
        // point: last (0,0) and new (10,20) give quadTo(0,0,5,10).
        this.path.quadTo( this.lastX, this.lastY, (this.lastX + x) / 2, (this.lastY + y) / 2 );
        return true;
    }

    @Override
    protected BaseShape createShape( float x, float y, MotionEvent touchEvent )
    {
        return new StrokeShape( x, y, 0, this.paint );
    }

    @Override
    public void updatePoint( float x, float y )
    {
    }

    @Override
    protected boolean continueStroke( float x, float y, MotionEvent e )
    {
        return extendStroke( x, y );
    }

    @Override
    public Object clone()
    {
        return copy();
    }
}
