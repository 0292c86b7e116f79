/*
 * A serializable holder for a label and a width and height, which start as null and zero and
 * change only through the setters.
 */
package org.garvovia.fon.model;

import java.io.Serializable;

public class Caption implements Serializable {
    private String label;

    private int width;

    private int height;

    public Caption() {
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setWidth(int newWidth) {
        this.width = newWidth;
    }

    public int getWidth() {
        return this.width;
    }

    public void setHeight(int newHeight) {
        this.height = newHeight;
    }

    public int getHeight() {
        return this.height;
    }
}
