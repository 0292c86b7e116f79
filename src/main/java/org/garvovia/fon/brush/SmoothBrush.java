/*
 * A RibbonBrush that tapers its stroke in. Circles are laid every spacing pixels along the
 * smoothed path and grow by 0.5 from size 1 until they reach strokeWidth, then keep that size.
 * RibbonBrush's colour-swapping turns are not used.
 */
package org.garvovia.fon.brush;

import android.graphics.Paint;
import android.view.MotionEvent;

import java.util.Stack;

import org.garvovia.fon.draw.pen.shape.BaseShape;
import org.garvovia.fon.draw.pen.shape.CircleShape;
import org.garvovia.fon.draw.pen.shape.ShapeGroup;

public class SmoothBrush extends RibbonBrush
{

    protected int segmentCount = 2;

    public SmoothBrush()
    {

    }

    protected SmoothBrush( Stack<BaseShape> shapes, Stack<BaseShape> redoShapes, Paint paint )
    {
        super( shapes, redoShapes, paint );
    }

    public Tool copy()
    {
        return new SmoothBrush( this.shapes, this.redoShapes, this.paint );
    }

    @Override
    protected void beginStroke( float x, float y, MotionEvent touchEvent )
    {
        super.beginStroke( x, y, touchEvent );
        this.size = (float) 1.0;
    }

    @Override
    protected boolean extendStroke( float x, float y )
    {
        updateBounds( x, y );
        this.path.quadTo( this.lastX, this.lastY, (this.lastX + x) / 2, (this.lastY + y) / 2 );

        return true;
    }

    @Override
    protected BaseShape createShape( float x, float y, MotionEvent touchEvent )
    {
        return nextSegment( x, y, touchEvent );
    }

    @Override
    public Object clone()
    {
        return copy();
    }

    @Override
    protected ShapeGroup nextSegment( float x, float y, MotionEvent touchEvent )
    {
        // With strokeWidth 10 the radius goes 1.5, 2 and so on, reaching 10 after 18 dots, about
        // 85 px of path. An odd strokeWidth such as 7 is also reached exactly, since 1 + 12 × 0.5
        // = 7.
        if ( this.size < this.strokeWidth )
        {
            this.size += 0.5;
        }

        return new CircleShape( x, y, this.size, this.paint );
    }
}
