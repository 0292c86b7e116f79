/*
 * Replays drawing events received from the other side. drawEvent takes a batch of TouchRecords,
 * and for each one sets the background on a DOWN, passes the record to the touch controller and
 * posts a redraw of the changed area. The controller comes from getBrushManagerHelper, which must
 * have run before any event is processed.
 */
package org.garvovia.fon.canvas;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;

import java.util.Vector;

import org.garvovia.fon.entry.ViewController;
import org.garvovia.fon.touch.TouchRecord;

public class RemoteDrawCanvasView  extends DrawingView
{
    /**
     * This class's own controller field, filled by getBrushManagerHelper and null until then.
     */
    protected ViewController.TouchController brushManager;
    private int remoteY;
    protected boolean isRemote = true;
    boolean exit = false;
    private int remoteX = 0;

    public RemoteDrawCanvasView(final Context context)
    {
        super(context);
    }

    /**
     * Synchronized, so two batches can't interleave their records.
     */
    public synchronized void drawEvent(final Vector<TouchRecord> touches)
    {
        for (final TouchRecord touch : touches)
        {
            processEvent(touch);
            // redraw the area changed by the event
            postDirtyRectangle();
        }
    }

    @Override
    public ViewController.ControllerBase getBrushManagerHelper(final ViewController viewManager)
    {
        this.brushManager = viewManager.getTouch();
        return brushManager;
    }

    @Override
    protected boolean isRemote()
    {
        return true;
    }

    public void processEvent(final TouchRecord touchRecord)
    {
        // Get the type of touch event
        final int action       = MotionEventCompat.getActionMasked(touchRecord.getEvent());
        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
                // A DOWN record carries the sender's background color, which is applied before the
                // brush handles the record.
                setBackgroundColor(touchRecord.getBackgroundColor());
                break;
            default:
                break;
        }
        brushManager.onTouch(touchRecord);
    }

    public void setRemoteScreen(final int remoteX, final int remoteY)
    {
        this.remoteX = remoteX;
        this.remoteY = remoteY;
    }
}
