/*
 * A RibbonBrush variant that places filled OvalShapes along the path every spacing pixels, with no
 * colour swapping. The ovals start tiny and widen by 0.07 each until they reach strokeWidth.
 * beginStroke switches the paint to FILL, and each oval creation sets the paint's stroke width to
 * 2.
 */
package org.garvovia.fon.brush;

import android.graphics.Paint;
import android.view.MotionEvent;

import java.util.Stack;

import org.garvovia.fon.draw.pen.shape.BaseShape;
import org.garvovia.fon.draw.pen.shape.OvalShape;
import org.garvovia.fon.draw.pen.shape.ShapeGroup;

public class SlickBrush extends RibbonBrush
{
    protected int segmentCount = 2;

    float growth = 0f;

    public SlickBrush()
    {

    }

    protected SlickBrush( Stack<BaseShape> shapes, Stack<BaseShape> redoShapes, Paint paint )
    {
        super( shapes, redoShapes, paint );
    }

    @Override
    public Tool copy()
    {
        return new SlickBrush( this.shapes, this.redoShapes, this.paint );
    }

    @Override
    protected void beginStroke( float x, float y, MotionEvent touchEvent )
    {
        super.beginStroke( x, y, touchEvent );
        this.size = (float) 1.0;
        // applyDefaults in touchDown has just set STROKE, and this line overrides it for the rest
        // of the stroke.
        this.paint.setStyle( Paint.Style.FILL );
    }

    @Override
    protected boolean extendStroke( float x, float y )
    {
        updateBounds( x, y );
        this.path.quadTo( this.lastX, this.lastY, (this.lastX + x) / 2, (this.lastY + y) / 2 );
        return true;
    }

    /*
     * NOOP
     */
    @Override
    public void updatePoint( float x, float y )
    {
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
        // Starting from 1.0 with strokeWidth 10, it takes about 129 ovals (9 / 0.07) to stop
        // growing, roughly 640 px of path at 5 px spacing.
        if ( this.size < this.strokeWidth )
        {
            this.size += 0.07;
        }
        this.paint.setStrokeWidth( 2 );
        return new OvalShape( x, y, this.size, this.paint );
    }
}
