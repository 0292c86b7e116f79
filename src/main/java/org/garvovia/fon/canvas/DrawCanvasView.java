/*
 * Local drawing surface that turns single-finger touches into brush strokes. Every applied event
 * is recorded, with the brush settings in force at that moment, on an undo stack that getEventList
 * exposes directly. onTouchEvent is a small state machine over the last action. A DOWN is held
 * back until the first MOVE the brush accepts as far enough; then both are recorded and applied,
 * and an UP is applied only after a MOVE. Multi-pointer events go to DrawingView instead and block
 * drawing until the next accepted DOWN. undo and redo move records between the two stacks in step
 * with the superclass.
 */
package org.garvovia.fon.canvas;

import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;

import java.util.Stack;
import java.util.Vector;

import org.garvovia.fon.activity.ChatDrawActivity;
import org.garvovia.fon.brush.BrushSettings;
import org.garvovia.fon.touch.TouchRecord;

public class DrawCanvasView extends DrawingView
{
    /**
     * Copy of the last accepted DOWN, kept because the system may reuse the original event after
     * dispatch. It is recorded and applied on the first far-enough MOVE.
     */
    private MotionEvent downEvent;

    // last scaled x and y position of the touch
    private float touchX;
    private float touchY;

    private boolean blocked = false;
    private boolean drawing = false;
    private boolean multiTouch;

    /**
     * Last action handled; it starts as UP, so the first DOWN is accepted.
     */
    private int state = MotionEvent.ACTION_UP;

    /**
     * Sequence number given to each record; clear and release leave it unchanged.
     */
    private int eventCount = 0;

    // recorded touch events for undo and redo
    private Stack<TouchRecord> undoStack;
    private Stack<TouchRecord> redoStack;
    private ChatDrawActivity activity;

//----------------------------------------------------------//

    public DrawCanvasView(final ChatDrawActivity activity)
    {
        super(activity);
        this.activity = activity;
        this.undoStack = new Stack<>();
        this.redoStack = new Stack<>();
    }

//----------------------------------------------------------//

    private void recordEvent(final MotionEvent event)
    {
        // obtain copies the event, and the brush values are read now, so each record replays with
        // the settings that were active when it was drawn.
        TouchRecord touchRecord = new TouchRecord(MotionEvent.obtain(event),
                                                  BrushSettings.getSize(),
                                                  BrushSettings.getColor(),
                                                  BrushSettings.getSecondaryColor(),
                                                  BrushSettings.getBackgroundColor(),
                                                  BrushSettings.getType(),
                                                  eventCount++);
        undoStack.add(touchRecord);
    }

//----------------------------------------------------------//

    public void release()
    {
        // clear must run before the stacks are nulled, because this class's override clears both
        // stacks.
        clear();
        this.undoStack = null;
        this.redoStack = null;
        oldbrushes.clear();
        brushManager.getCurrent().reset();
        postInvalidate();
        downEvent = null;
    }

//----------------------------------------------------------//

    @Override
    public void clear()
    {
        super.clear();
        this.undoStack.clear();
        this.redoStack.clear();
    }

//----------------------------------------------------------//

    public Vector<TouchRecord> getEventList()
    {
        // Returns the undo stack itself (a Stack is a Vector), so later recording, undo and redo
        // show through to the caller.
        return undoStack;
    }

    @Override
    protected boolean isRemote()
    {
        return false;
    }

//----------------------------------------------------------//

    @Override
    public boolean onTouchEvent(final MotionEvent theEvent)
    {
        boolean ret = true;
        // Get the type of touch event
        final int action = MotionEventCompat.getActionMasked(theEvent);

        // A second finger makes this branch hand the event to DrawingView. If that accepts it,
        // multiTouch stays true and the MOVE and UP branches reject single-finger events until a
        // new DOWN.
        if (theEvent.getPointerCount() > 1)
        {
            state = action;
            ret = super.onTouchEvent(theEvent);
            if (ret)
            {
                multiTouch  = true;
            }
            else
            {
                state = MotionEvent.ACTION_UP;
                multiTouch = false;
            }
        }
        else
        {
            touchX = getScaledCoordX(theEvent.getX());
            touchY = getScaledCoordY(theEvent.getY());
            // The event is rewritten in scaled coordinates, so the brush and the recorded copies
            // see the same positions.
            theEvent.setLocation(touchX, touchY);
            switch (action)
            {
                case MotionEvent.ACTION_DOWN:
                    // A gesture the system cancelled has ended as well as one lifted.
                    if (state != MotionEvent.ACTION_UP && state != MotionEvent.ACTION_CANCEL)
                    {
                        // A DOWN that arrives while a gesture is still open is refused, and the
                        // state becomes DOWN.
                        state = action;
                        return false;
                    }
                    multiTouch = false;
                    activity.beginActiveDraw();
                    downEvent = MotionEvent.obtain(theEvent);
                    drawing  = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (multiTouch || !drawing || (state != MotionEvent.ACTION_DOWN && state != MotionEvent.ACTION_MOVE))
                    {
                        // A rejected move sets the state to UP, so later moves of this gesture are
                        // refused too.
                        state = MotionEvent.ACTION_UP;
                        return false;
                    }
                    if (brushManager.getCurrent().isFarEnough(touchX, touchY))
                    {
                        // On the first accepted move, the held DOWN is recorded and applied before
                        // the move. A trace of DOWN, near MOVE, far MOVE, UP records DOWN, MOVE,
                        // UP; the near move is dropped.
                        if (state == MotionEvent.ACTION_DOWN)
                        {
                            recordEvent(downEvent);
                            brushManager.getCurrent().touchDown(downEvent);
                        }
                        recordEvent(theEvent);
                        brushManager.getCurrent().onTouchDrag(theEvent);
                    }
                    else
                    {
                        // state is kept, so a DOWN still held back is applied on the next move
                        return false;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (multiTouch || blocked || state != MotionEvent.ACTION_MOVE)
                    {
                        // An UP after no accepted move, such as a tap, draws and records nothing
                        // but still ends active drawing.
                        activity.stopActiveDraw();
                        state = action;
                        return false;
                    }
                    recordEvent(theEvent);
                    drawing = false;
                    brushManager.getCurrent().onTouchMove(theEvent);
                    state = action;
                    activity.stopActiveDraw();
                    return ret;
                case MotionEvent.ACTION_CANCEL:
                    // Cancel releases the brush without recording anything.
                    brushManager.getCurrent().onRelease();
                    activity.stopActiveDraw();
                    state = action;
                    return ret;
                default:
                    state = action;
                    return false;
            }
            // Only accepted DOWN and MOVE events reach here; the state is updated and a redraw is
            // posted.
            state = action;
            postInvalidate();
        }
        return ret;
    }

//----------------------------------------------------------//

    @Override
    public void redo()
    {
        // super.redo always runs; a record moves back only when the redo stack is non-empty.
        super.redo();
        if (! redoStack.empty())
        {
            undoStack.push(redoStack.pop());
        }
    }

//----------------------------------------------------------//

    @Override
    public void undo()
    {
        super.undo();
        if (! undoStack.empty())
        {
            redoStack.push(undoStack.pop());
        }
    }

}
