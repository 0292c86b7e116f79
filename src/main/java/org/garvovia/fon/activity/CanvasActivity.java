/*
 * Builds a drawing screen by adding a new SketchView to the LinearLayout whose id equals the
 * layout resource that getID returns, so that layout must contain a view with that id.
 */
package org.garvovia.fon.activity;

import android.os.Bundle;
import android.widget.LinearLayout;

import org.garvovia.fon.R;
import org.garvovia.fon.canvas.SketchView;

public class CanvasActivity extends SleekActivity {

	@Override
	public int getID() {
		return R.layout.activity_canvas;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final LinearLayout layout = (LinearLayout) findViewById(getID());
		final SketchView sketchView = new SketchView(this);
		layout.addView(sketchView);
	}

}
