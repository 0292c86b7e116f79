/*
 * Fixed-size view with a transparent background, so only what a subclass draws shows through.
 */
package org.garvovia.fon.s.widget;

import android.content.Context;
import android.graphics.Color;

public class BlankView extends SizedView {

    public BlankView(Context context, int width, int height) {
        super(context, width, height);
        setBackgroundColor(Color.TRANSPARENT);
    }
}
