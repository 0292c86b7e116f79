/*
 * A RibbonBrush whose dots swell and shrink, swapping the brush colour and black each time the
 * size turns. It keeps its own alternate flag. It restyles with resetStyle, which changes the
 * current Paint in place, whereas RibbonBrush's initStyle replaces it with a new Paint.
 */
package org.garvovia.fon.brush;

import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import java.util.Stack;

import org.garvovia.fon.draw.pen.shape.BaseShape;
import org.garvovia.fon.draw.pen.shape.CircleShape;
import org.garvovia.fon.draw.pen.shape.ShapeGroup;

public class FlickBrush extends RibbonBrush
{
    private boolean alternate = true;

    public FlickBrush()
    {
    }

    protected FlickBrush( Stack<BaseShape> shapes, Stack<BaseShape> redoShapes, Paint paint )
    {
        super( shapes, redoShapes, paint );
    }

    @Override
    public Tool copy()
    {
        return new FlickBrush( this.shapes, this.redoShapes, this.paint );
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
        // This is a float remainder. With strokeWidth 10 the size climbs to 13 (13 % 10 = 3),
        // turns, falls to 3 and turns again, so radii stay between 3 and 13. With a strokeWidth of
        // 3 or less the remainder can never equal 3.
        if ( this.size % this.strokeWidth == 3 )
        {
            alternate = !alternate;
            int color = BrushSettings.getColor();
            if ( alternate )
            {
                resetStyle( BrushSettings.getSize(), color, Color.BLACK );
            }
            else
            {
                resetStyle( BrushSettings.getSize(), Color.BLACK, color );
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
}
