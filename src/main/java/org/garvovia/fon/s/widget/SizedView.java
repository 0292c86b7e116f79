/*
 * View whose measured size is always the pixel width and height given at construction, whatever
 * its parent asks for.
 */
package org.garvovia.fon.s.widget;

import android.content.Context;
import android.view.View;

public class SizedView extends View {
    protected int width;
    protected int height;

    public SizedView(Context context, int width, int height) {
        super(context);
        this.width = width;
        this.height = height;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored, so layout params cannot grow or shrink this view.
        setMeasuredDimension(width, height);
    }
}
