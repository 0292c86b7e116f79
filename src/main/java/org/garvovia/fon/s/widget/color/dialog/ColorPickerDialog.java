/*
 * Builds and shows a dialog with a colour picker view above a swatch. Both report to the given
 * ColorPickerBase. While the picker is used, the swatch previews the colour through
 * ColorPickerBase.updateColor. Tapping the swatch saves the last picked colour and closes the
 * dialog.
 */
package org.garvovia.fon.s.widget.color.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;

import org.garvovia.fon.R;
import org.garvovia.fon.draw.toolbar.picker.ColorPickerView;
import org.garvovia.fon.util.LayoutUtils;

public class ColorPickerDialog {
    public static void showColorDialog(Context context, int colorIn, final ColorPickerBase picker) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        ColorPickerView colorPicker = new ColorPickerView(context);
        colorPicker.setColorUpdator(picker);

        // The dialog is created before its children are added, which is needed because the
        // swatch's click listener refers to it. Views added to layout later still appear because
        // the dialog holds layout itself.
        final Dialog dialog = new AlertDialog.Builder(context).setTitle(R.string.select_color).setView(layout).create();

        layout.addView(colorPicker, LayoutUtils.centeredWrapParams);
        // The swatch's constructor registers it as the picker's dialog button, replacing any
        // swatch from an earlier dialog.
        DialogColorSwatch dialogButton = new DialogColorSwatch(context, colorIn, picker);

        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picker.save();
                dialog.dismiss();
            }
        });

        layout.addView(dialogButton, LayoutUtils.centeredWrapParams);
        dialog.show();
    }
}
