/*
 * Opens a fullscreen dialog holding a ColorSettingsPanel and returns that panel to the caller
 * while the dialog is up. Pressing OK stores the brush type held in BrushSettings into
 * preferences, then has the CanvasChatActivity apply the brush settings. Closing the dialog any
 * other way saves nothing.
 */
package org.garvovia.fon.canvas;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.LinearLayout;

import org.garvovia.fon.R;
import org.garvovia.fon.activity.CanvasChatActivity;
import org.garvovia.fon.brush.BrushSettings;
import org.garvovia.fon.colorpicker.ColorSettingsPanel;
import org.garvovia.fon.util.LayoutUtils;
import org.garvovia.fon.util.Preferences;

public class BrushTypeDialog
{
    public static ColorSettingsPanel showBrushPicker(final CanvasChatActivity context)
    {
        final LinearLayout layout = LayoutUtils.createVerticalLinearLayout(context);
        final ColorSettingsPanel panel = new ColorSettingsPanel(context);
        layout.addView(panel, LayoutUtils.fillParentParams);
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        builder.setView(layout).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(final DialogInterface dialog, final int which)
            {
                // Saving comes before applyBrushSettings, so the preference already holds the new
                // type when the activity applies it.
                Preferences.putValue(Preferences.PrefKey.BRUSHTYPE_KEY, BrushSettings.getType());
                context.applyBrushSettings();
                dialog.dismiss();
            }
        }).create().show();
        return panel;
    }
}
