package org.garvovia.fon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import org.garvovia.fon.R;
import org.garvovia.fon.brush.BrushSettings;
import org.garvovia.fon.colorpicker.ColorSettingsPanel;
import org.garvovia.fon.exception.ErrorLogger;
import org.garvovia.fon.util.AppUtils;
import org.garvovia.fon.util.LayoutUtils;
import org.garvovia.fon.util.Preferences;

/**
 * Drawing settings on a screen of their own: the brush size, colour, background and type panel
 * that the drawing chat shows in a dialog.
 */
public class DrawSettingsActivity extends BackFinishActivity {

	private ColorSettingsPanel panel;

	@Override
	public int getID() {
		return R.layout.activity_drawsettings;
	}

	/**
	 * The panel's background button picks an image under request code 5; it becomes the drawing
	 * background.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 5 && resultCode == RESULT_OK) {
			try {
				BrushSettings.setBackgroundImage(AppUtils.resolveRealPath(this, data.getData()));
				panel.refresh();
			} catch (Exception e) {
				ErrorLogger.log(e);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = (LinearLayout) findViewById(getID());
		panel = new ColorSettingsPanel(this);
		Button okButton = new Button(this);
		okButton.setText(R.string.ok);
		// OK keeps the brush type, as the dialog's OK does.
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Preferences.putValue(Preferences.PrefKey.BRUSHTYPE_KEY, BrushSettings.getType());
				finish();
			}
		});
		layout.addView(panel, LayoutUtils.weightedParams(1f));
		layout.addView(okButton, LayoutUtils.fillWidthWrapHeightParams);
	}
}
