/*
 * Turns single-finger touches into strokes on the current brush and records each applied event,
 * with the brush settings of that moment, for CanvasChatActivity to pass on as remote events.
 * Events with more than one pointer go to the base class pinch zoom; once that zoom takes one,
 * moves and lifts are ignored until the next DOWN. A DOWN is held back and applied only with the
 * first MOVE far enough from the last point, so a tap, or a touch whose moves are all too close,
 * draws and sends nothing. Records are sent in batches: when more than three are pending, and on
 * the UP that ends a stroke.
 */
package org.garvovia.fon.canvas;

import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;

import java.util.Vector;

import org.garvovia.fon.activity.CanvasChatActivity;
import org.garvovia.fon.brush.BrushSettings;
import org.garvovia.fon.touch.TouchRecord;

/**
 * Implements multitouch enabled draw view control.
 */
public class LocalDrawView extends DrawingView {

    /**
     * Set when the base scale detector takes a multi-pointer event; while set, single-pointer MOVE
     * and UP are ignored, and only an accepted DOWN clears it.
     */
    private boolean multiTouch;

    /**
     * Last action seen, but for a move dropped as too close. It starts at UP so that the first DOWN
     * can begin a stroke.
     */
    private int state = MotionEvent.ACTION_UP;

    /**
     * drawing is set by an accepted DOWN and cleared by the UP that completes a stroke; a MOVE is
     * ignored while it is false.
     */
    private boolean sentTouch = false, drawing = false;

    /**
     * Sequence number of each TouchRecord; it only ever increases, so numbers keep rising across
     * strokes.
     */
    private int eventCount = 0;

    /**
     * Records not yet handed to the activity; emptied by each accepted DOWN and after each send.
     */
    private Vector<TouchRecord> pendingEvents = new Vector<TouchRecord>();

    /**
     * Kept as a copy so the DOWN can still be recorded and applied at the first accepted move,
     * after the system has finished with the original event.
     */
    private MotionEvent downEvent;

    /**
     * Touch position in canvas coordinates, not screen pixels.
     */
    private float lastX, lastY;

    private CanvasChatActivity activity;

    public LocalDrawView(CanvasChatActivity context) {
        super(context);
        this.activity = context;
    }

    /**
     * A copy of the batch is handed over, so clearing the list afterwards does not empty what the
     * activity received.
     */
    private void sendPendingEvents() {
        // trigger current events
        activity.produceRemoteEvent(new Vector<TouchRecord>(pendingEvents));
        pendingEvents.clear();
    }

    private void recordEvent(MotionEvent event) {
        // The event is copied and the brush settings are read now, so later setting changes do not
        // alter records already queued.
        TouchRecord tr = new TouchRecord(
                MotionEvent.obtain(event),
                BrushSettings.getSize(),
                BrushSettings.getColor(),
                BrushSettings.getSecondaryColor(),
                BrushSettings.getBackgroundColor(),
                BrushSettings.getType(),
                eventCount++
        );
        pendingEvents.add(tr);
    }

    @Override
    protected boolean isRemote() {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = MotionEventCompat.getActionMasked(event);
        // Two or more fingers mean zoom, never drawing.
        if (event.getPointerCount() > 1) {
            state = action;
            if (super.onTouchEvent(event)) {
                multiTouch = true;
                return true;
            } else {
                // Resetting to UP lets the next DOWN start a fresh stroke.
                state = MotionEvent.ACTION_UP;
                multiTouch = false;
                return false;
            }
        } else {
            // For example, with scaleFactor 2 and a clip left edge of 100, a screen x of 40
            // becomes 40 / 2 + 100 = 120.
            lastX = getScaledCoordX(event.getX());
            lastY = getScaledCoordY(event.getY());
            // The event itself is rewritten, so the brush and the recorded copies both see canvas
            // coordinates.
            event.setLocation(lastX, lastY);
            switch (action) {
                case MotionEvent.ACTION_UP: {
                    // An UP that does not follow an accepted MOVE ends the active-draw marker but
                    // neither draws nor sends anything.
                    if (multiTouch || sentTouch || state != MotionEvent.ACTION_MOVE) {
                        activity.stopActiveDraw();
                        state = action;
                        return false;
                    }
                    // record event
                    recordEvent(event);
                    drawing = false;
                    // stop active draw event marker
                    activity.stopActiveDraw();
                    // The lift point is applied as a last move and then sent with the rest of the
                    // batch, UP record included.
                    brushManager.getCurrent().onTouchMove(event);
                    sendPendingEvents();
                    state = action;
                    return true;
                }
                case MotionEvent.ACTION_CANCEL: {
                    // Pending records are not sent here; the next DOWN discards them.
                    brushManager.getCurrent().onRelease();
                    activity.stopActiveDraw();
                    state = action;
                    return true;
                }
                case MotionEvent.ACTION_MOVE: {
                    // not yet begun draw?
                    if (multiTouch || !drawing || (state != MotionEvent.ACTION_DOWN && state != MotionEvent.ACTION_MOVE)) {
                        // Resetting to UP leaves the view ready for a new DOWN after a stray move.
                        state = MotionEvent.ACTION_UP;
                        return false;
                    }
                    // Points too close to the last accepted one are dropped, but the stroke stays
                    // open. state is kept, so a DOWN still held back is applied on the next move.
                    if (!brushManager.getCurrent().isFarEnough(lastX, lastY)) {
                        return false;
                    }
                    // On the first accepted move the held DOWN is recorded before this move, so
                    // receivers get DOWN then MOVE with rising numbers.
                    final boolean isFirstDown = state == MotionEvent.ACTION_DOWN;
                    if (isFirstDown) {
                        // record event
                        recordEvent(downEvent);
                        brushManager.getCurrent().touchDown(downEvent);
                    }
                    // record event
                    recordEvent(event);
                    brushManager.getCurrent().onTouchDrag(event);
                    // do partial touch events
                    if (pendingEvents.size() > 3) {
                        sendPendingEvents();
                    }
                    break;
                }
                case MotionEvent.ACTION_DOWN: {
                    // A gesture the system cancelled has ended as well as one lifted.
                    if (state != MotionEvent.ACTION_UP && state != MotionEvent.ACTION_CANCEL) {
                        // A DOWN arriving while a gesture is still open is refused.
                        state = action;
                        return false;
                    }
                    multiTouch = false;
                    pendingEvents.clear();
                    downEvent = MotionEvent.obtain(event);
                    drawing = true;
                    // start active draw event marker
                    activity.beginActiveDraw();
                    break;
                }
                default: {
                    state = action;
                    return false;
                }
            }
            // Only MOVE and DOWN reach here; only the dirty region, widened by half the brush
            // size, is redrawn.
            state = action;
            postDirtyRectangle();
            return true;
        }
    }
}
