/*
 * Draws three parallel curves per drag point: the stroke path, the shape's line path and its
 * outline, all held by a DoublePathShape. The two outer curves are shifted by half of a radius
 * taken from GeometryUtils.toleranceFor, which is recomputed on every move. The shift applies on
 * both axes at once, so the outer curves sit diagonally on either side of the centre curve.
 */
package org.garvovia.fon.brush;

import android.graphics.Paint;
import android.view.MotionEvent;

import java.util.Stack;

import org.garvovia.fon.draw.pen.shape.BaseShape;
import org.garvovia.fon.draw.pen.shape.DoublePathShape;
import org.garvovia.fon.util.GeometryUtils;

public class FlowBrush extends BasicBrush
{
    private float radius;

    public FlowBrush()
    {

    }

    protected FlowBrush( Stack<BaseShape> shapes, Stack<BaseShape> redoShapes, Paint paint )
    {
        super( shapes, redoShapes, paint );
    }

    @Override
    public Tool copy()
    {
        return new FlowBrush( this.shapes, this.redoShapes, this.paint );
    }

    @Override
    protected boolean extendStroke( float x, float y )
    {
        radius = ( GeometryUtils.toleranceFor( this.lastX, this.lastY, x, y ) );
        updateBounds( x, y );

        float half = radius /2;
        float leftX = this.lastX + half;
        float leftY = this.lastY + half;
        float rightX = this.lastX - half;
        float rightY = this.lastY - half;

        // Example with radius 4, last (100,100) and new (110,120): this curve ends at (103,108),
        // the line path at (107,112) and the outline at (105,110).
        this.path.quadTo( rightX, rightY, (x - half + rightX) / 2, (y - half + rightY) / 2);
        ((DoublePathShape) this.currentShape).getLinePath().quadTo( leftX, leftY, (x + half + leftX) / 2, (y + half + leftY) / 2 );
        ((DoublePathShape) this.currentShape).getOutline().quadTo( this.lastX, this.lastY,
                                                                  (this.lastX + x) / 2, (this.lastY + y) / 2 );
        return true;
    }

    @Override
    protected BaseShape createShape( float x, float y, MotionEvent touchEvent )
    {
        return new DoublePathShape( x, y, 0, this.paint );
    }

    @Override
    public Object clone()
    {
        return copy();
    }
}
