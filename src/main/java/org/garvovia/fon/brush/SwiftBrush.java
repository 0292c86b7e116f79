/*
 * Draws a stroke plus a shadow path, both held by a ShadowStroke. The shadow uses BasicBrush's
 * midpoint smoothing, while the main path ends on each touch point itself, so the shadow trails
 * half a segment behind. The shape's width grows by 0.5 per createShape call up to strokeWidth.
 */
package org.garvovia.fon.brush;

import android.graphics.Paint;
import android.view.MotionEvent;

import java.util.Stack;

import org.garvovia.fon.draw.pen.shape.BaseShape;
import org.garvovia.fon.draw.pen.shape.ShadowStroke;

public class SwiftBrush extends BasicBrush
{
    protected int baseWidth = 2;
    protected float width;

    public SwiftBrush()
    {

    }

    protected SwiftBrush( Stack<BaseShape> shapes, Stack<BaseShape> redoShapes, Paint paint )
    {
        super( shapes, redoShapes, paint );
    }

    @Override
    public Tool copy()
    {
        return new SwiftBrush( this.shapes, this.redoShapes, this.paint );
    }

    @Override
    protected void beginStroke( float x, float y, MotionEvent touchEvent )
    {
        super.beginStroke( x, y, touchEvent );
        // This runs after createShape in handleTouchDown, so the reset sets where the next
        // stroke's width starts.
        this.width = 0.5f;
    }

    @Override
    protected boolean extendStroke( float x, float y )
    {
        // After the dirty rectangle is updated, the shadow curve ends at the midpoint, (110,100)
        // in the example below, while the main path reaches (120,100).
        updateBounds( x, y );

        ((ShadowStroke) this.currentShape).getShadowPath().quadTo( this.lastX, this.lastY, (this.lastX + x) / 2, (this.lastY + y) / 2 );
        // The control point is the midpoint of the points. Example: last (100,100) and new
        // (120,100) give a control of (110,100).
        this.path.quadTo( (this.lastX + x) / 2, (this.lastY + y) /2, x, y );
        return true;
    }

    @Override
    protected BaseShape createShape( float x, float y, MotionEvent touchEvent )
    {
        if ( this.width < this.strokeWidth )
        {
            this.width += 0.5;
        }

        return new ShadowStroke( x, y, this.width, this.paint );
    }

    @Override
    public Object clone()
    {
        return copy();
    }
}
