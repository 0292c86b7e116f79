/*
 * Base of every brush: it turns touch events into shapes kept on a shape stack and a redo stack,
 * and draws the shape stack from bottom to top. touchDown and touchDownStyled give the stroke a
 * copy of the Paint and restyle it. handleTouchDown then creates and pushes the shape, calls
 * beginStroke and records the start point. onTouchDrag hands each point to continueStroke before
 * lastX and lastY move on, so subclasses read the previous point from them. onTouchMove calls
 * updatePoint instead and may apply a gradient. undo and redo move the top shape between the
 * stacks, and copy passes both stacks and the paint to a new tool.
 */
package org.garvovia.fon.brush;

import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;

import java.util.Stack;

import org.garvovia.fon.draw.pen.shape.BaseShape;

public abstract class Tool
{
    /**
     * The field initialisers read BrushSettings first; the default constructor then overwrites
     * these values through setDefaults.
     */
    protected int strokeWidth = BrushSettings.getSize();
    protected int color = BrushSettings.getColor();
    protected Integer gradientColor = null;
    /**
     * One rectangle is reused for every move, and getDirtyRect returns this same object.
     */
    private final RectF dirtyRect = new RectF();
    protected Stack<BaseShape> shapes = new Stack<>();
    protected Stack<BaseShape> redoShapes = new Stack<>();
    protected Paint paint;

    protected BaseShape currentShape;
    protected float lastX, lastY;

    private float startX;
    private float startY;


    public Tool()
    {
        this.setDefaults();
    }

    /*
     * Moves the shapes of another tool into this one and copies its paint.
     */
    protected Tool( Stack<BaseShape> shapes, Stack<BaseShape> redoShapes, Paint paint )
    {
        synchronized ( shapes )
        {
            while ( !shapes.empty() )
            {
                // remove(0) takes the bottom element and push appends it, so the stacks keep their
                // order and the source stacks end up empty.
                this.shapes.push( shapes.remove( 0 ) );
            }
        }

        while ( !redoShapes.empty() )
        {
            this.redoShapes.push( redoShapes.remove( 0 ) );
        }

        // Later style changes on this tool go to the new Paint object, not to the one passed in.
        this.paint = new Paint( paint );
    }

    public abstract Tool copy();

    protected abstract void beginStroke( float x, float y, MotionEvent touchEvent );

    protected void initStyle( int strokeWidth, int startColor, int gradientColor )
    {
        // A fresh Paint, unlike resetStyle, which clears and reuses the current one.
        this.paint = new Paint( Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG );

        this.setStyle( strokeWidth, startColor, gradientColor );
    }

    public void applyShader( BitmapShader bitmapShader )
    {
        this.paint.setColor( Color.WHITE );
        this.paint.setShader( bitmapShader );
        this.paint.setStyle( Paint.Style.FILL );
    }

    public final void draw( Canvas canvas )
    {
        for ( BaseShape shape : this.shapes )
        {
            shape.draw( canvas );
        }
    }

    public final void clearStack( Stack<BaseShape> shapes )
    {
        // Locks on the stack being emptied, as addShape and the copy constructor lock on theirs.
        synchronized ( shapes )
        {
            while ( !shapes.empty() )
            {
                shapes.pop().recycle();
            }
        }
    }

    protected final void addShape( BaseShape shape )
    {
        this.currentShape = shape;
        synchronized ( this.shapes )
        {
            this.shapes.push( this.currentShape );
        }
    }

    public boolean touchDown( MotionEvent touchEvent )
    {
        // Each stroke gets a Paint of its own; the earlier strokes keep theirs.
        this.paint = new Paint( this.paint );
        this.applyDefaults();

        return this.handleTouchDown( touchEvent );
    }

    /**
     * Works like touchDown, but the style comes from the caller instead of BrushSettings.
     */
    public boolean touchDownStyled( MotionEvent touchEvent, int strokeWidth, int startColor, int gradientColor )
    {
        this.paint = new Paint( this.paint );
        this.resetStyle( strokeWidth, startColor, gradientColor );

        return this.handleTouchDown( touchEvent );
    }

    public final int getId()
    {
        // Only classes listed in BrushType have an id; for any other subclass, idOf throws.
        return BrushType.idOf( this.getClass() );
    }

    protected abstract BaseShape createShape( float x, float y, MotionEvent touchEvent );

    public abstract void updatePoint( float x, float y );

    protected void resetStyle( int strokeWidth, int startColor, int gradientColor )
    {
        this.paint.reset();

        this.setStyle( strokeWidth, startColor, gradientColor );
    }

    protected boolean handleTouchDown( MotionEvent touchEvent )
    {
        float touchX = touchEvent.getX();
        float touchY = touchEvent.getY();

        // createShape must come first, because beginStroke implementations read currentShape,
        // which addShape sets.
        this.addShape( this.createShape( touchX, touchY, touchEvent ) );

        this.beginStroke( touchX, touchY, touchEvent );

        // lastX and lastY are set only after createShape and beginStroke, so those calls still see
        // the previous stroke's last point.
        this.lastX = touchX;
        this.lastY = touchY;
        this.startX = touchX;
        this.startY = touchY;
        return true;
    }

    public void setStyle( int strokeWidth, int startColor, int gradientColor )
    {
        this.color = startColor;
        this.gradientColor = gradientColor;
        this.strokeWidth = strokeWidth;
        this.paint.setAntiAlias( true );
        this.paint.setColor( startColor );
        this.paint.setStrokeWidth( strokeWidth );
        this.paint.setStyle( Paint.Style.STROKE );
        this.paint.setStrokeJoin( Paint.Join.ROUND );
        this.paint.setStrokeCap( Paint.Cap.ROUND );
    }

    public final boolean isEmpty()
    {
        return this.shapes.empty();
    }

    public final boolean isFarEnough( float touchX, float touchY )
    {
        float dx = Math.abs( touchX - this.lastX );
        float dy = Math.abs( touchY - this.lastY );

        // A move of 5 px or more on either axis counts: (3,4) is too near, while (5,0) is far
        // enough.
        return dx >= 5.0f || dy >= 5.0f;
    }

    protected abstract boolean continueStroke( float x, float y, MotionEvent e );

    public boolean onTouchMove( MotionEvent e )
    {
        float x = e.getX();
        float y = e.getY();

        // The gradient runs from the stroke's start to the current point and is mirrored beyond
        // it; a gradientColor of 0 leaves the paint's shader unchanged.
        if ( this.gradientColor != 0 )
        {
            this.paint.setShader( new LinearGradient( this.startX, this.startY, x, y, this.color, this.gradientColor,
                    Shader.TileMode.MIRROR ));
        }

        this.updatePoint( x, y );

        this.lastX = x;
        this.lastY = y;
        return true;
    }

    @Override
    public Object clone()
    {
        return this.copy();
    }

    public final void undo()
    {
        if ( !this.shapes.empty() )
        {
            // The undone shape stays on the redo stack until redo or clearRedo; it is not recycled
            // here.
            this.redoShapes.push( this.shapes.pop() );
        }
    }

    protected final void updateBounds( float x, float y )
    {
        // Covers only the last segment: last (10,40) and new (30,20) give left 10, right 30, top
        // 20 and bottom 40.
        this.dirtyRect.left = Math.min( this.lastX, x );
        this.dirtyRect.right = Math.max( this.lastX, x );
        this.dirtyRect.top = Math.min( this.lastY, y );
        this.dirtyRect.bottom = Math.max( this.lastY, y );
    }

    public boolean onTouchDrag( MotionEvent e )
    {
        float x = e.getX();
        float y = e.getY();

        // continueStroke runs before lastX and lastY advance, so it sees the previous point in
        // those fields.
        boolean result = this.continueStroke( x, y, e );

        this.lastX = x;
        this.lastY = y;

        return result;
    }

    public final void finish()
    {
        clearStack( this.shapes );
        clearRedo();
    }

    public void clearRedo()
    {
        clearStack( this.redoShapes );
    }

    public final void reset()
    {
        // Both stacks are emptied; currentShape is always on one of them.
        finish();
        this.paint.reset();
        this.currentShape = null;
    }

    public final void redo()
    {
        if ( !this.redoShapes.empty() )
        {
            this.shapes.push( this.redoShapes.pop() );
        }
    }

    public void onRelease()
    {
    }

    protected void setDefaults()
    {
        this.initStyle( BrushSettings.getSize(), BrushSettings.getColor(), BrushSettings.getSecondaryColor() );
    }

    protected void applyDefaults()
    {
        this.resetStyle( BrushSettings.getSize(), BrushSettings.getColor(), BrushSettings.getSecondaryColor() );
    }

    public RectF getDirtyRect()
    {
        return this.dirtyRect;
    }
}
