/*
 * Keeps one controller per string key, each holding two tool holders: a base one and a touch one
 * that routes motion events to drawing tools. A holder keeps a current tool plus a map of earlier
 * tools by id, so switching back to a brush restores its saved state instead of starting fresh.
 * initInstances must run before getInstance, which reads the table without a null check;
 * releaseAll disposes every controller and drops the table.
 */
package org.garvovia.fon.entry;

import android.view.MotionEvent;

import java.util.HashMap;
import java.util.Hashtable;

import org.garvovia.fon.brush.BrushType;
import org.garvovia.fon.brush.Tool;
import org.garvovia.fon.touch.TouchRecord;

public class ViewController {
    /**
     * An inner class, so each holder belongs to one ViewController, and its private constructor
     * means only this file creates one.
     */
    public class ControllerBase {
        protected Tool current = BrushType.createCurrent();

        protected int pointerCount;

        /**
         * Tools not in use, keyed by their id. switchTo takes out the tool it makes current and
         * stores the one it leaves.
         */
        protected HashMap<Integer, Tool> states = new HashMap<Integer, Tool>();

        private ControllerBase() {
        }

        public Tool getCurrent() {
            return current;
        }

        public void setPointerCount(int pointerCount) {
            this.pointerCount = pointerCount;
        }

        /**
         * Does nothing when the brush is already current. Otherwise it copies the current tool
         * before replacing it, takes the target's saved tool out of the map or makes a fresh one,
         * and stores the copy under the old id. For example, switching from brush 1 to 2 and back
         * to 1 restores the copy saved in the first switch.
         */
        public final void switchTo(BrushType type) {
            if (current.getId() != type.getId()) {
                Tool previous = current.copy();
                if(states.containsKey(type.getId())) {
                    current = states.remove(type.getId());
                }
                else {
                    current = type.newInstance();
                }
                states.put(previous.getId(), previous);
            }
        }

        public HashMap<Integer, Tool> getStates() {
            return states;
        }

        /**
         * finish runs on the current tool and on each saved one, and the map is emptied while
         * current is kept.
         */
        public void disposeAll() {
            current.finish();
            for (Tool tool : states.values()) {
                tool.finish();
            }
            states.clear();
        }

        /**
         * Works like disposeAll but calls reset on each tool instead of finish.
         */
        public void recycleAll() {
            current.reset();
            for (Tool tool : states.values()) {
                tool.reset();
            }
            states.clear();
        }

        public int getPointerCount() {
            return pointerCount;
        }
    }

    /**
     * Adds motion-event handling to a holder, and its private constructor means only
     * ViewController creates one.
     */
    public class TouchController extends ControllerBase {
        private TouchController() {
            super();
        }

        public void onTouch(TouchRecord tr) {
            MotionEvent e = tr.getEvent();

            // Masking removes the pointer index bits, so actions match the plain constants;
            // ACTION_POINTER_DOWN and ACTION_POINTER_UP stay distinct and match no case.
            switch (android.support.v4.view.MotionEventCompat.getActionMasked(e)) {
                // A down event first picks the tool from the record's brush id. Move and up events
                // go to whichever tool is current, and any other action is ignored.
                case MotionEvent.ACTION_DOWN: {
                    switchTo(BrushType.fromId(tr.getBrushId()));
                    // The brush is switched first so that the size and colours go to the tool for
                    // this record's brush.
                    current.touchDownStyled(e, tr.getBrushSize(), tr.getColor(), tr.getSecondaryColor());                    
                }
                    break;

                case MotionEvent.ACTION_MOVE: {
                    current.onTouchDrag(e);
                }
                    break;

                case MotionEvent.ACTION_UP: {
                    current.onTouchMove(e);
                }
                    break;
            }
        }
    }

    /**
     * Null until initInstances runs and again after releaseAll.
     */
    private static Hashtable<String, ViewController> instances;

    private ControllerBase base = new ControllerBase();

    private TouchController touch = new TouchController();

    private ViewController() {
    }

    /**
     * Creates and stores a controller on the first call for a key and returns that same one
     * afterwards. A null key throws, since Hashtable takes no null keys.
     */
    public static final ViewController getInstance(String key) {
        ViewController result = null;
        if (instances.containsKey(key)) {
            result = instances.get(key);
        }
        else {
            result = new ViewController();
            instances.put(key, result);
        }
        return result;
    }

    public static final void initInstances() {
        instances = new Hashtable<String, ViewController>();
    }

    /**
     * Each controller is disposed before the table is cleared and set to null, so getInstance
     * needs another initInstances afterwards.
     */
    public static final void releaseAll() {
        if (instances != null) {
            for (ViewController controller : instances.values()) {
                controller.dispose();
            }
            instances.clear();
            instances = null;
        }
    }

    public ControllerBase getBase() {
        return base;
    }

    /**
     * @return the touch
     */
    public TouchController getTouch() {
        return touch;
    }

    /**
     * Resets every tool in both holders and then drops the holders, so getBase and getTouch return
     * null afterwards.
     */
    public void dispose() {
        base.recycleAll();
        touch.recycleAll();
        base = null;
        touch = null;
    }
}
