/*
 * An ImageView whose every constructor switches it to a software layer and sets its background to
 * color 0, which is fully transparent.
 */
package org.garvovia.fon.canvas;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class LayerImageView extends ImageView {
  public LayerImageView(Context context) {
    super(context);
    set();
  }

  public LayerImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    set();
  }

  public LayerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    set();
  }

  public LayerImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    set();
  }

  private void set() {
    setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    setBackgroundColor(0);
  }
}
