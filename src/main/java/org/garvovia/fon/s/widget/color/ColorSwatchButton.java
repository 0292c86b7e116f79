/*
 * Swatch that shows the current colour and, when tapped, opens the colour dialog starting from
 * that colour. It registers itself with the picker so that picked colours repaint it.
 */
package org.garvovia.fon.s.widget.color;

import android.content.Context;
import android.view.View;

import org.garvovia.fon.s.widget.color.dialog.ColorPickerBase;
import org.garvovia.fon.s.widget.color.dialog.ColorPickerDialog;

public class ColorSwatchButton extends AbstractColorSwatch {

    public ColorSwatchButton(final Context context, int color, final ColorPickerBase colorPicker) {
        super(context, color, colorPicker);
        colorPicker.setColorPickerButton(this);
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // updateListener is the colorPicker passed in, so this cast always succeeds.
                ColorPickerDialog.showColorDialog(context, ColorSwatchButton.this.color, (ColorPickerBase) updateListener);
            }
        });
    }
}
