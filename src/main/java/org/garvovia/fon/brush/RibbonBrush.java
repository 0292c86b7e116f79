/*
 * Lays round dots along the smoothed stroke path. Each drag extends the path, then places dots
 * every spacing pixels over the length added since the last move and attaches them to the stroke's
 * ShapeGroup. Dot size steps by 0.5 and reverses direction at set points, swapping the brush
 * colour with black at each turn.
 */
package org.garvovia.fon.brush;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PathMeasure;
import android.view.MotionEvent;

import java.util.Stack;

import org.garvovia.fon.draw.pen.shape.BaseShape;
import org.garvovia.fon.draw.pen.shape.CircleShape;
import org.garvovia.fon.draw.pen.shape.ShapeGroup;

public class RibbonBrush extends BasicBrush
{
    protected float size = 4;
    protected float traveled = 0;
    protected int spacing = 5;
    private boolean alternate = true;

    public RibbonBrush()
    {

    }

    protected RibbonBrush( Stack<BaseShape> shapes, Stack<BaseShape> redoShapes, Paint paint )
    {
        super( shapes, redoShapes, paint );
    }

    @Override
    public Tool copy()
    {
        return new RibbonBrush( this.shapes, this.redoShapes, this.paint );
    }

    @Override
    protected void beginStroke( float x, float y, MotionEvent touchEvent )
    {
        super.beginStroke( x, y, touchEvent );
        // createShape has already run in handleTouchDown, so this starting size first applies to
        // the dots added while dragging.
        this.size = 3.5f;
        // A new path is dotted from its start.
        this.traveled = 0;
    }

    @Override
    protected BaseShape createShape( float x, float y, MotionEvent touchEvent )
    {
        return nextSegment( x, y, touchEvent );
    }

    @Override
    protected boolean continueStroke( float x, float y, MotionEvent e )
    {
        this.extendStroke( x, y );

        // The whole path is measured again on each move; only the stretch from traveled to the new
        // length gets dots.
        PathMeasure measure = new PathMeasure( this.path, false );
        float len = measure.getLength();
        for ( float i = this.traveled; i < len; i += this.spacing )
        {
            float[] pos = { 0, 0 };
            measure.getPosTan( i, pos, null );
            this.addDot( pos[0], pos[1] );
        }

        // The next move starts from this length, not from the last dot, so gaps can shrink across
        // moves: a length of 12 gives dots at 0, 5 and 10, then a length of 20 gives dots at 12
        // and 17.
        this.traveled = len;
        return true;
    }

    @Override
    public Object clone()
    {
        return copy();
    }

    protected ShapeGroup nextSegment( float x, float y, MotionEvent touchEvent )
    {
        // This is a float remainder. With strokeWidth 10 the size climbs to 13 and falls to 3
        // before each turn. initStyle builds a new Paint, so the following dots use it.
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
