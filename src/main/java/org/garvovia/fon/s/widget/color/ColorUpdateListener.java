/*
 * Receives a picked colour as a packed ARGB int.
 */
package org.garvovia.fon.s.widget.color;

public interface ColorUpdateListener {
    void updateColor(int color);
}
