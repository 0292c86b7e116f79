package org.garvovia.fon.canvas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Shader;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;

import org.garvovia.fon.brush.BrushSettings;
import org.garvovia.fon.brush.BrushType;
import org.garvovia.fon.brush.Tool;
import org.garvovia.fon.contact.MediaCache;
import org.garvovia.fon.entry.EntryRegistry;
import org.garvovia.fon.entry.ImageEntry;
import org.garvovia.fon.entry.ScriptEntry;
import org.garvovia.fon.entry.ViewController;

/**
 * Base surface view for free hand painting with pinch zoom.
 */
public abstract class DrawingView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * visible canvas region, updated on each draw
     */
    protected Rect clipBounds = new Rect();

    /*
     * zoom to current scaling
     */
    protected float scaleFactor = 1.f, previousScaleFactor = scaleFactor;

    /**
     * Also supplies the focus point that onDraw scales around.
     */
    protected ScaleGestureDetector scaleDetector;

    private SurfaceHolder surfaceHolder;

    /**
     * Keeps scaleFactor between 1 and 10 and keeps the value before each step in
     * previousScaleFactor. For example, at 8.0 a gesture factor of 1.5 would give 12.0, which is
     * clamped to 10.0.
     */
    private final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            previousScaleFactor = scaleFactor;
            scaleFactor *= detector.getScaleFactor();
            // Don't let the object get too small or too large.
            scaleFactor = Math.max(1.f, Math.min(scaleFactor, 10.0f));
            // When clamping leaves the value unchanged, no redraw is posted. The detector is told
            // the event was not handled.
            if (previousScaleFactor == scaleFactor)
                return false;
            // invalidate view immediately
            postInvalidate();
            return true;
        }
    }

    /**
     * context driven controller helper
     */
    protected ViewController.ControllerBase brushManager;

    /**
     * can overriden for different brush helper providers
     */
    public ViewController.ControllerBase getBrushManagerHelper(ViewController viewManager) {
        return viewManager.getBase();
    }

    protected Tool brush;

    protected HashMap<Integer, Tool> oldbrushes;

    public DrawingView(Context context) {
        super(context);
        super.setBackgroundColor(Color.TRANSPARENT);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        // Set to hardware accelerated
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    public boolean canSave() {
        // Saving is possible once the current tool has content or any stored state exists.
        return !brushManager.getCurrent().isEmpty() || !brushManager.getStates().isEmpty();
    }

    public void clear() {
        brushManager.disposeAll();
    }

    public final void clearAndRedraw() {
        clear();
        postInvalidate();
    }

    /**
     * Called to clear redo functionality.
     */
    public void clearUndo() {
        brushManager.getCurrent().clearRedo();
    }

    /**
     * Called to expand dirty paint bounds to control the invalidated region to paint changes.
     */
    protected final void expandDirtyRect(float posX, float posY) {
        // The dirty rect only ever grows here. It covers every point passed in since it was last
        // reset elsewhere.
        if (posX < brushManager.getCurrent().getDirtyRect().left) {
            brushManager.getCurrent().getDirtyRect().left = posX;
        } else if (posX > brushManager.getCurrent().getDirtyRect().right) {
            brushManager.getCurrent().getDirtyRect().right = posX;
        }
        if (posY < brushManager.getCurrent().getDirtyRect().top) {
            brushManager.getCurrent().getDirtyRect().top = posY;
        } else if (posY > brushManager.getCurrent().getDirtyRect().bottom) {
            brushManager.getCurrent().getDirtyRect().bottom = posY;
        }
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    /**
     * Maps a view x to canvas x under the current zoom. For example, at scale 2 with clip left
     * 100, a touch at 50 gives 125. The mapping uses clipBounds from the last onDraw.
     */
    public float getScaledCoordX(float coordX) {
        return coordX / scaleFactor + clipBounds.left;
    }

    public float getScaledCoordY(float coordY) {
        return coordY / scaleFactor + clipBounds.top;
    }

    protected abstract boolean isRemote();

    @Override
    protected void onDraw(Canvas canvas) {
        // Scaling has to come before getClipBounds. That way clipBounds is in the zoomed canvas
        // space that getScaledCoordX and getScaledCoordY rely on.
        canvas.scale(scaleFactor, scaleFactor, scaleDetector.getFocusX(), scaleDetector.getFocusY());
        // store the current clip bounds
        canvas.getClipBounds(clipBounds);
        // paint any previous history state
        for (final Tool b : brushManager.getStates().values())
            b.draw(canvas);
        // draw the current state by current brush
        brushManager.getCurrent().draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int state = MotionEventCompat.getActionMasked(event);
        // Pointer-up actions never reach the scale detector and are reported as unhandled.
        if (state == MotionEvent.ACTION_POINTER_UP
                || state == MotionEvent.ACTION_POINTER_1_UP
                || state == MotionEvent.ACTION_POINTER_2_UP
                || state == MotionEvent.ACTION_POINTER_3_UP)
            return false;
        else
            return scaleDetector.onTouchEvent(event);
    }

    public void postDirtyRectangle() {
        // Half the brush size pads every side, so the stroke width at the rect edge is repainted
        // too. For example, size 10 with dirty left 40 invalidates from 35.
        final float halfSize = BrushSettings.getSize() / 2;
        // invalidate region which was marked as dirty region to be painted, then paint the image on the output device
        postInvalidate((int) (brushManager.getCurrent().getDirtyRect().left - halfSize),
                (int) (brushManager.getCurrent().getDirtyRect().top - halfSize),
                (int) (brushManager.getCurrent().getDirtyRect().right + halfSize),
                (int) (brushManager.getCurrent().getDirtyRect().bottom + halfSize));
    }

    public void postDirtyRectangleLock() {
        final float halfSize = BrushSettings.getSize() / 2;
        // The region locked here uses the same padding as postDirtyRectangle. Every lock must be
        // followed by unlockCanvasAndPost.
        final Canvas c = surfaceHolder.lockCanvas(new Rect((int) (brushManager.getCurrent().getDirtyRect().left - halfSize),
                (int) (brushManager.getCurrent().getDirtyRect().top - halfSize),
                (int) (brushManager.getCurrent().getDirtyRect().right + halfSize),
                (int) (brushManager.getCurrent().getDirtyRect().bottom + halfSize)));
        // process the actions
        synchronized (surfaceHolder) {
            // Drawing under the holder's monitor keeps it from overlapping other code that
            // synchronizes on the holder.
            onDraw(c);
        }
        surfaceHolder.unlockCanvasAndPost(c);
    }

    public void redo() {
        brushManager.getCurrent().redo();
    }

    public final void redoAndRedraw() {
        redo();
        postInvalidate();
    }

    /**
     * Called to save the drawing as an image entry.
     */
    public ScriptEntry saveImage() throws IOException {
        // set original scale for capturing
        setScaleFactor(1.f);
        // The capture runs at scale 1, and the zoom is not restored afterwards. setContactBrush
        // must have been called first so that username is set.
        final ImageEntry imageEntry = MediaCache.saveView(this, username, username, isRemote(), new Date().getTime());
        EntryRegistry.addEntry(username, imageEntry);
        return imageEntry;
    }

    /**
     * sets the current brush state
     */
    public final void setBrushType(BrushType type) {
        brushManager.switchTo(type);
    }

    /**
     * Set only by setContactBrush; null until then.
     */
    private String username;

    /**
     * called to set controller factory helper
     */
    public final void setContactBrush(String username) {
        this.username = username;
        brushManager = getBrushManagerHelper(ViewController.getInstance(this.username));
        // brush and oldbrushes capture what is current at this call; the views ask brushManager
        // for the tool that is current now.
        brush = brushManager.getCurrent();
        oldbrushes = brushManager.getStates();
    }

    public void setPattern(String pic) {
        // Looks the pattern up by name among the drawables of the given package.
        final int id = getResources().getIdentifier(pic, "drawable", "com.example.patterndraw");
        final Bitmap pattern = BitmapFactory.decodeResource(getResources(), id);
        // REPEAT on both axes tiles the bitmap across the whole stroke.
        final BitmapShader shader = new BitmapShader(pattern, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        brushManager.getCurrent().applyShader(shader);
        postInvalidate();
    }

    /**
     * Unlike the pinch path, this neither clamps the value nor requests a redraw.
     */
    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        setZOrderOnTop(false);
        setVisibility(View.VISIBLE);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        setZOrderOnTop(false);
        setVisibility(View.VISIBLE);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    public void undo() {
        brushManager.getCurrent().undo();
    }

    public final void undoAndRedraw() {
        undo();
        postInvalidate();
    }

}
