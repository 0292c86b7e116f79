/*
 * Shows a sample stroke for one brush type and selects that type when pressed. The constructor
 * creates the type's Tool and feeds it a fixed series of made-up MotionEvents, a touchDown and
 * then drags, so the tool already holds a stroke when onDraw asks it to paint.
 */
package org.garvovia.fon.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import org.garvovia.fon.brush.BrushSettings;
import org.garvovia.fon.brush.BrushType;
import org.garvovia.fon.brush.Tool;
import org.garvovia.fon.util.LayoutUtils;

public class TypeSelectorView extends View {

	private BrushType type;
	private Tool sampleTool;

	public TypeSelectorView(Context context, BrushType type) {
        super(context);
        this.type = type;
        sampleTool = type.newInstance();
		MotionEvent e = MotionEvent.obtain(1, 1, MotionEvent.ACTION_UP, 50, 0, 50, 50, 0, 1, 1, 9, 8);
		sampleTool.touchDown(e);
		sampleTool.onTouchDrag(e);
		// y is raised before each event, so the drags run down x 50 at y 30, 60, 90, 120 and 150.
		float y = 0;
		while (y < 150) {
			y += 30;
			e = MotionEvent.obtain(500, 500, MotionEvent.ACTION_UP, 50, y, 50, 50, 0, 1, 1, 9, 8);
			sampleTool.onTouchDrag(e);
		}
		// Then a zigzag to the right from x 100 to 600, ending at x 1200, beyond the view's width.
		sampleTool.onTouchDrag(MotionEvent.obtain(500, 500, MotionEvent.ACTION_UP, 100, 75, 50, 50, 0, 1, 1, 9, 8));
		sampleTool.onTouchDrag(MotionEvent.obtain(500, 500, MotionEvent.ACTION_UP, 150, 1, 50, 50, 0, 1, 1, 9, 8));
		sampleTool.onTouchDrag(MotionEvent.obtain(500, 500, MotionEvent.ACTION_UP, 225, 75, 50, 50, 0, 1, 1, 9, 8));
		sampleTool.onTouchDrag(MotionEvent.obtain(500, 500, MotionEvent.ACTION_UP, 300, 150, 50, 50, 0, 1, 1, 9, 8));
		sampleTool.onTouchDrag(MotionEvent.obtain(500, 500, MotionEvent.ACTION_UP, 400, 1, 50, 50, 0, 1, 1, 9, 8));
		sampleTool.onTouchDrag(MotionEvent.obtain(500, 500, MotionEvent.ACTION_UP, 500, 100, 50, 50, 0, 1, 1, 9, 8));
		sampleTool.onTouchDrag(MotionEvent.obtain(500, 500, MotionEvent.ACTION_UP, 600, 1, 50, 50, 0, 1, 1, 9, 8));
		sampleTool.onTouchDrag(MotionEvent.obtain(500, 500, MotionEvent.ACTION_UP, 1200, 50, 50, 50, 0, 1, 1, 9, 8));
	}
	
	
	/**
	 * Returns the tool's id, not the BrushType passed in.
	 */
	public int getType(){
		return sampleTool.getId();
	}

	@Override
    public void onDraw(Canvas canvas) {
    	sampleTool.draw(canvas);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	// Screen width less 100 pixels, and 150 high to match the sample's y range of 0 to 150.
    	setMeasuredDimension(LayoutUtils.getScreenWidth() - 100, 150);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// A press selects the type and greys the row; any later event of the gesture turns it
    	// white again and returns false.
    	if(event.getAction() == MotionEvent.ACTION_DOWN){
    		BrushSettings.setType(type);
    		setBackgroundColor(Color.GRAY);
    		return true;
    	} else {
    		setBackgroundColor(Color.WHITE);
    		return false;
    	}
    }
}
