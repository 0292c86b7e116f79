/*
 * Base for toolbar buttons: it sets a large left-aligned text paint, a horizontal baseline and a
 * click listener that forwards each tap to perform. drawContent draws the subclass's getText label
 * along that baseline with the shared paint.
 */
package org.garvovia.fon.draw.toolbar;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import org.garvovia.fon.activity.CanvasChatActivity;
import org.garvovia.fon.s.widget.AbstractPaintView;

public abstract class ToolButton extends AbstractPaintView {

	private final Path baseline = new Path();
	
	protected CanvasChatActivity activity;
	
	public ToolButton(CanvasChatActivity activity, int width, int height) {
		super(activity, width, height);
		this.activity = activity;
		paint.setTextSize(90);
		paint.setTextAlign(Paint.Align.LEFT);
		// The baseline sits at 80% of the height and spans 70% of the width; a 100-by-100 button
		// runs its text from (0, 80) to (70, 80).
		baseline.moveTo(0, height * 0.8f);
		baseline.lineTo(width * 0.7f, height * 0.8f);
		setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                perform();
            }
        });
	}

	protected abstract void perform();
	
	@Override
	protected final void drawContent(Canvas canvas) {
		canvas.drawTextOnPath(getText(), baseline, 0, 0, paint);
	}

	protected abstract String getText();
	
}
