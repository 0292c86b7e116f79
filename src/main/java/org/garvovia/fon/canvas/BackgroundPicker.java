package org.garvovia.fon.canvas;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.garvovia.fon.R;
import org.garvovia.fon.s.widget.color.ColorSwatchButton;
import org.garvovia.fon.s.widget.color.dialog.ColorPickerBase;
import org.garvovia.fon.exception.ErrorLogger;
import org.garvovia.fon.util.AppUtils;
import org.garvovia.fon.util.LayoutUtils;
import org.garvovia.fon.util.Preferences;
import org.garvovia.fon.util.StringUtils;

/**
 * This class represents the configuration widget of the background chooser for the draw view. It handles the selection
 * of color and image selectors.
 *
 */
public class BackgroundPicker extends LinearLayout {

    // custom color cache
    private Integer selectedColor;

    // custom color preview
    private LayerImageView preview;

    // custom image cache
    private String backgroundImage;

    public BackgroundPicker(final Context context) {
        super(context);
        // the set the current main layout
        setOrientation(VERTICAL);
        // initialize the field
        selectedColor = (Integer) Preferences.getValue(Preferences.PrefKey.BODYBACKRGROUND_COLOR_KEY);
        final Button browse = new Button(context);
        browse.setText(R.string.selectBG);
        browse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The context must be an Activity, or this cast throws ClassCastException.
                showPicker((Activity) context);
            }
        });
        addView(browse, LayoutUtils.marginParams(20, 20, 20, 20));
        // show last custom picture
        preview = new LayerImageView(context);
        backgroundImage = (String) Preferences.getValue(Preferences.PrefKey.BODYBACKRGROUND_IMAGE_KEY);
        // A stored image is shown only when its path is not blank.
        if (StringUtils.isNotBlank(backgroundImage)) {
            // display preferred image
            preview.setImageURI(Uri.parse(backgroundImage));
        }
        preview.setScaleType(ImageView.ScaleType.FIT_CENTER);
        preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                showPicker((Activity) context);
            }
        });
        addView(preview, LayoutUtils.centeredSizedParams(200, 200));
        final ColorSwatchButton swatchButton = new ColorSwatchButton(context, selectedColor, new ColorUpdateListener());
        addView(swatchButton, LayoutUtils.centeredSizedParams(200, 200));
    }

    /**
     * Called to show image picker to select background image
     */
    private static void showPicker(final Context context) {
        LayoutUtils.pickImageCode5((Activity) context, R.string.selectBG);
    }

    /**
     * Called to save the selected image or color as background
     */
    public void saveBackground() {
        final SharedPreferences.Editor editor = Preferences.getPrefs().edit();
        // Transparent means "use the image", and any other color clears the image. selectedColor
        // must not be null here, because comparing it with an int unboxes it.
        if (selectedColor == Color.TRANSPARENT) {
            // The in-memory values and the SharedPreferences editor are both written, so that they
            // agree.
            Preferences.putValue(Preferences.PrefKey.BODYBACKRGROUND_COLOR_KEY, Color.TRANSPARENT);
            Preferences.putValue(Preferences.PrefKey.BODYBACKRGROUND_IMAGE_KEY, backgroundImage);
            editor.putInt(Preferences.PrefKey.BODYBACKRGROUND_COLOR_KEY.toString(), Color.TRANSPARENT);
            editor.putString(Preferences.PrefKey.BODYBACKRGROUND_IMAGE_KEY.toString(), backgroundImage);
        } else {
            Preferences.putValue(Preferences.PrefKey.BODYBACKRGROUND_IMAGE_KEY, null);
            Preferences.putValue(Preferences.PrefKey.BODYBACKRGROUND_COLOR_KEY, selectedColor);
            editor.putString(Preferences.PrefKey.BODYBACKRGROUND_IMAGE_KEY.toString(), null);
            editor.putInt(Preferences.PrefKey.BODYBACKRGROUND_COLOR_KEY.toString(), selectedColor);
        }
        // apply writes to disk in the background.
        editor.apply();
        // cleanup
        selectedColor = Color.TRANSPARENT;
        backgroundImage = null;
    }

    public void setImage(final Uri data) {
        // redraw the preview view
        preview.setImageURI(data);
        preview.postInvalidate();
        // store the selected image path
        try {
            // If the path cannot be resolved, the error is logged and backgroundImage keeps its
            // previous value.
            backgroundImage = AppUtils.resolveRealPath(getContext(), data);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        // reset the selected color
        selectedColor = Color.TRANSPARENT;
    }

    /**
     * Color selector
     */
    private class ColorUpdateListener extends ColorPickerBase {
        @Override
        public void update(final int color) {
            // Picking a color discards any selected image, so only one of the two is ever pending.
            selectedColor = color;
            preview.setImageURI(null);
            preview.postInvalidate();
            backgroundImage = null;
        }
    }

    /**
     * Called to get the current selected color
     */
    public Integer getSelectColor() {
        return selectedColor;
    }

}
