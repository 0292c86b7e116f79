/*
 * Swatch shown in the colour dialog. It registers itself with the picker so that each picked
 * colour repaints it.
 */
package org.garvovia.fon.s.widget.color.dialog;

import android.content.Context;

import org.garvovia.fon.s.widget.color.AbstractColorSwatch;

public class DialogColorSwatch extends AbstractColorSwatch {
    public DialogColorSwatch(Context context, int color, ColorPickerBase colorUpdator) {
        super(context, color, colorUpdator);
        colorUpdator.setColorPickerDialogButton(this);
    }
}
