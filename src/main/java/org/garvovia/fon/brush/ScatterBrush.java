/*
 * Scatters dots along each straight segment between the previous and the new touch point, every 3
 * px, without extending the stroke path. Each dot is a CircleShape added to the stroke's
 * ShapeGroup. Dots follow the same grow-and-shrink size rule as RibbonBrush, with the colour
 * swapped with black at each turn.
 */
package org.garvovia.fon.brush;

import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import java.util.Stack;

import org.garvovia.fon.draw.pen.shape.BaseShape;
import org.garvovia.fon.draw.pen.shape.CircleShape;
import org.garvovia.fon.draw.pen.shape.ShapeGroup;
import org.garvovia.fon.util.GeometryUtils;

public class ScatterBrush extends BasicBrush
{
    protected float size = 4;
    protected int spacing = 5;
    private boolean alternate = true;

    public ScatterBrush()
    {

    }

    protected ScatterBrush( Stack<BaseShape> shapes, Stack<BaseShape> redoShapes, Paint paint )
    {
        super( shapes, redoShapes, paint );
    }

    @Override
    public Tool copy()
    {
        return new ScatterBrush( this.shapes, this.redoShapes, this.paint );
    }

    @Override
    protected void beginStroke( float x, float y, MotionEvent touchEvent )
    {
        super.beginStroke( x, y, touchEvent );
        this.size = 3.5f;
    }

    @Override
    protected BaseShape createShape( float x, float y, MotionEvent touchEvent )
    {
        return nextSegment( x, y, touchEvent );
    }

    @Override
    protected boolean continueStroke( float x, float y, MotionEvent e )
    {
        updateBounds( x, y );

        // Dot positions come from GeometryUtils.sinOffset and cosOffset, applied to the previous
        // point, this angle and i.
        float segmentLen = GeometryUtils.distance( this.lastX, this.lastY, x, y );
        float angle = GeometryUtils.angleBetween( this.lastX, this.lastY, x, y );
        // Dots go at 0, 3, 6 and so on while below the length: a 7 px segment gives three dots and
        // a zero-length one gives none. The new point itself is where the next move's i = 0 dot
        // lands.
        for ( int i = 0; i < segmentLen; i +=3 )
        {
            this.addDot( GeometryUtils.sinOffset( this.lastX, angle, i ), GeometryUtils.cosOffset( this.lastY, angle, i ) );
        }

        return true;
    }

    @Override
    public Object clone()
    {
        return copy();
    }

    protected ShapeGroup nextSegment( float x, float y, MotionEvent touchEvent )
    {
        // With strokeWidth 10 the size peaks at 13 and bottoms at 3, since 13 % 10 and 3 % 10 both
        // give 3.
        if ( this.size % this.strokeWidth == 3 )
        {
            alternate = !alternate;
            int color = BrushSettings.getColor();
            if ( alternate )
            {
                initStyle( BrushSettings.getSize(), color, Color.BLACK );
            }
            else
            {
                initStyle( BrushSettings.getSize(), Color.BLACK, color );
            }
        }

        if ( alternate )
        {
            this.size += 0.5;
        }
        else
        {
            this.size -= 0.5;
        }

        return new CircleShape( x, y, this.size, this.paint );
    }

    public void addDot( float x, float y )
    {
        ( (ShapeGroup) currentShape ).addChild( nextSegment( x, y, null ) );
    }
}
