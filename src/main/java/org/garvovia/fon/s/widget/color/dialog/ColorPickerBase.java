/*
 * Central colour state shared by the main swatch, the dialog swatch and the colour picker view.
 * Both swatches must be registered before updateColor is called: the main one when it is built,
 * the dialog one when the dialog opens. A call before then throws NullPointerException. save()
 * passes the last picked colour to saveSettings, which does nothing unless overridden.
 */
package org.garvovia.fon.s.widget.color.dialog;

import org.garvovia.fon.s.widget.color.AbstractColorSwatch;
import org.garvovia.fon.s.widget.color.ColorUpdateListener;

public abstract class ColorPickerBase implements ColorUpdateListener {
    private int selectedColor;
    private AbstractColorSwatch pickerButton;
    private DialogColorSwatch dialogPickerButton;

    @Override
    public final void updateColor(int colorIn) {
        pickerButton.setColor(colorIn);
        dialogPickerButton.setColor(colorIn);
        update(colorIn);
        selectedColor = colorIn;
    }

    public void setColorPickerButton(AbstractColorSwatch button) {
        this.pickerButton = button;
    }

    public void setColorPickerDialogButton(DialogColorSwatch button) {
        this.dialogPickerButton = button;
    }

    public abstract void update(int color);

    /**
     * If no colour was ever picked, this saves 0.
     */
    public void save() {
        saveSettings(this.selectedColor);
    }

    public void saveSettings(int colorIn) {

    }
}
