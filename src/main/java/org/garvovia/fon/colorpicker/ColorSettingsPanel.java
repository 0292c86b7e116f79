/*
 * Builds a scrolling brush settings panel: a size slider, primary and secondary colour swatches
 * with a checkbox, a background colour swatch, a background image button with preview, and one
 * sample row per brush type. Each swatch has a ColorPickerBase subclass whose update writes the
 * colour into BrushSettings and repaints the swatch, and whose saveSettings stores it under its
 * own Preferences key. The checkbox decides whether the colour bar reports to the primary or the
 * secondary listener. Picking a background colour clears the background image, and refresh reloads
 * the preview after the image changes elsewhere.
 */
package org.garvovia.fon.colorpicker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.garvovia.fon.R;
import org.garvovia.fon.canvas.LayerImageView;
import org.garvovia.fon.brush.BrushSettings;
import org.garvovia.fon.brush.BrushType;
import org.garvovia.fon.draw.toolbar.picker.ColorPickerView;
import org.garvovia.fon.s.widget.color.ColorSwatchButton;
import org.garvovia.fon.s.widget.color.dialog.ColorPickerBase;
import org.garvovia.fon.util.BitmapUtils;
import org.garvovia.fon.util.LayoutUtils;
import org.garvovia.fon.util.Preferences;
import org.garvovia.fon.util.StringUtils;

public class ColorSettingsPanel extends LinearLayout {

	/**
	 * Shared by every child added here with wrapParams, so each of them gets 20-pixel top and
	 * bottom margins from the static block.
	 */
	private static final LayoutParams wrapParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	static{
		wrapParams.setMargins(0, 20, 0, 20);
	}
	
	/**
	 * Read once, so every panel lists the types in the same enum order.
	 */
	private static final BrushType[] brushTypes = BrushType.values();
    private Context context;
	private ColorSwatchButton backgroundColorView;
	private ColorPickerView colorBar;
	private LayerImageView previewImage;

	private PrimaryColorListener primaryListener;
	private SecondaryColorListener secondaryListener;
	
	private ColorSwatchButton primaryColorView;
	private ColorSwatchButton secondaryColorView;
	private CheckBox secondaryToggle;
	
	/**
	 * Stacks the seek bar, colour section and type section, with dividers between them, in a
	 * vertical wrapper inside a ScrollView that takes LayoutUtils.weightedFillParams80 in this
	 * layout.
	 */
	public ColorSettingsPanel(Context context){
		super(context);
		this.setOrientation(LinearLayout.VERTICAL);
		this.context = context;

		// SeekBarView writes the brush size into BrushSettings itself, so the panel passes a
		// listener that does nothing.
		SeekBarView seekBar = new SeekBarView(context, new NoopSeekBarListener());
		
		LinearLayout wrapper = new LinearLayout(context);
		wrapper.setOrientation(LinearLayout.VERTICAL);
		wrapper.setGravity(Gravity.CENTER);
		
		wrapper.addView(seekBar, wrapParams);
		LayoutUtils.addDivider(this.context, wrapper);
		wrapper.addView(createBackgroundLayout(), wrapParams );
		LayoutUtils.addDivider(this.context, wrapper);
		wrapper.addView(createTypeLayout(), wrapParams );
		
		ScrollView scroll = new ScrollView(context);
		scroll.setFillViewport(false);
		scroll.addView(wrapper, wrapParams);
		scroll.setScrollbarFadingEnabled(false);
		addView(scroll, LayoutUtils.weightedFillParams80);
	}
	
	/**
	 * Builds the colour section top to bottom: brush title, swatch row, divider, background title
	 * and swatch, divider, image button and preview. It also fills the colorBar, listener and
	 * swatch fields that SecondaryToggleListener reads, so it runs before any toggle event can
	 * arrive.
	 */
	private LinearLayout createBackgroundLayout(){
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		TextView brushTitle = new TextView(context);
		brushTitle.setText(R.string.bruchcolor);
		brushTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		brushTitle.setTypeface(Typeface.DEFAULT_BOLD);
		brushTitle.setId(21312);
		
		colorBar = new ColorPickerView(context);
		primaryListener = new PrimaryColorListener();
		secondaryListener = new SecondaryColorListener();
		colorBar.setColorUpdator(primaryListener);
		
		primaryColorView = new ColorSwatchButton(context, BrushSettings.getColor(), primaryListener);
		secondaryColorView = new ColorSwatchButton(context, BrushSettings.getSecondaryColor(), secondaryListener);
		
		secondaryToggle = new CheckBox(context);
		// Checked before the listener is attached, so no callback fires here and the colour bar
		// stays on primaryListener until the user toggles the box; unchecking and then rechecking
		// moves it to secondaryListener.
		secondaryToggle.setChecked(true);
		secondaryToggle.setOnCheckedChangeListener(new SecondaryToggleListener());
		// The background swatch is seeded from getBackgroundColor, and BgColorListener writes back
		// through setBackgroundColor.
		backgroundColorView = new ColorSwatchButton(context, BrushSettings.getBackgroundColor(), new BgColorListener());
		Button selectBackgroundButton = new Button(context); 
		selectBackgroundButton.setText(R.string.selectbgimage);
		// The button and the preview both open the same picker, so a tap on the preview also
		// chooses a new background image.
		selectBackgroundButton.setOnClickListener(new OnClickListener() {
		      @Override
		      public void onClick(View v) {
		  		openImagePicker(context);
		      }
		});
		previewImage = new LayerImageView(context);
		// A preview loads only when a background image is set.
		if(StringUtils.isNotBlank(BrushSettings.getBackgroundImage())){
			loadPreview();
		} 
		previewImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		previewImage.setOnClickListener(new OnClickListener() {
		      @Override
		      public void onClick(View v) {
		  		openImagePicker(context);
		      }
		});
		
		// The primary swatch sits 50 pixels from the left edge; the checkbox and the secondary
		// swatch both align right, the checkbox 200 pixels in and the swatch 50, which puts the
		// checkbox to the swatch's left.
		RelativeLayout swatchRow = new RelativeLayout(context);
		RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		leftParams.leftMargin = 50;
		leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		RelativeLayout.LayoutParams toggleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		toggleParams.rightMargin = 200;
		toggleParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rightParams.rightMargin = 50;
		rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		swatchRow.addView(primaryColorView, leftParams);
		swatchRow.addView(secondaryToggle, toggleParams);
		swatchRow.addView(secondaryColorView, rightParams);
		
		layout.addView(brushTitle, wrapParams);
		layout.addView(swatchRow, wrapParams);
		LayoutUtils.addDivider(context, layout);
		TextView bgTitle = new TextView(context);
		bgTitle.setText(R.string.selectbgcolor);
		bgTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		bgTitle.setTypeface(Typeface.DEFAULT_BOLD);
		bgTitle.setId(212);
		layout.addView(bgTitle, wrapParams);
		layout.addView(backgroundColorView, wrapParams);
		LayoutUtils.addDivider(context, layout);
		layout.addView(selectBackgroundButton, wrapParams);
		layout.addView(previewImage, wrapParams);
		return layout;
	}
	
	/**
	 * The cast needs the panel to be built with an Activity context; any other Context throws
	 * ClassCastException here.
	 */
	private static void openImagePicker(Context context){
		LayoutUtils.pickImageCode5((Activity)context, R.string.selectbgimage);
	}
	
	/**
	 * Adds a bold title, then one full-width TypeSelectorView per brush type with 3-pixel top and
	 * right margins, each followed by a divider; N types give N rows and N dividers.
	 */
	private LinearLayout createTypeLayout(){
		LinearLayout wrapper = new LinearLayout(context);
		wrapper.setOrientation(LinearLayout.VERTICAL);
		wrapper.setGravity(Gravity.CENTER);
		TextView typeTitle = new TextView(context);
		typeTitle.setText(R.string.selectbtype);
		typeTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		typeTitle.setTypeface(Typeface.DEFAULT_BOLD);
		typeTitle.setId(212);
		wrapper.addView(typeTitle, wrapParams);
		for(BrushType type : brushTypes){
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 3, 3, 0);
			wrapper.addView(new TypeSelectorView(context, type), params);
			LayoutUtils.addDivider(context, wrapper);
		}
		return wrapper;
	}

	/**
	 * Unlike panel creation, refresh() reaches this without checking for a blank background image.
	 */
	private void loadPreview(){
		// Reads the stored path from BrushSettings on every call and shows whatever drawable
		// BitmapUtils returns for it.
		Drawable drawable = BitmapUtils.loadDrawableScaled(BrushSettings.getBackgroundImage(), 300, context.getResources());
		previewImage.setImageDrawable(drawable);
	}
	
	/**
	 * Call this after BrushSettings' background image changes, to show the new one.
	 */
	public void refresh() {
		this.loadPreview();
		// postInvalidate queues a redraw and may be called off the UI thread.
		previewImage.postInvalidate();
	}
	
	// ----------------------------------------------------------------------------------
	
	private class SecondaryToggleListener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked){
				secondaryColorView.setVisibility(VISIBLE);
				colorBar.setColorUpdator(secondaryListener);
			} else {
				BrushSettings.setSecondaryColor(0);
				// INVISIBLE rather than GONE keeps the swatch's space in the row.
				secondaryColorView.setVisibility(INVISIBLE);
				secondaryColorView.setColor(0);
				colorBar.setColorUpdator(primaryListener);
			}
		}
	}
	
	/**
	 * Sets the main brush colour; saveSettings stores it under DRAWCOLOR_KEY.
	 */
	private class PrimaryColorListener extends ColorPickerBase {
		@Override
		public void saveSettings(int color) {
			Preferences.putValue(Preferences.PrefKey.DRAWCOLOR_KEY, color);
		}
		@Override
		public void update(int color) {
			BrushSettings.setColor(color);
			primaryColorView.setColor(color);
		}
	}
	
	private class SecondaryColorListener extends ColorPickerBase {
		@Override
		public void saveSettings(int color) {
			Preferences.putValue(Preferences.PrefKey.DRAWCOLOR2_KEY, color);
		}
		@Override
		public void update(int color) {
			// Picks are dropped while the box is unchecked; otherwise the swatch shows the value
			// read back from BrushSettings, not the argument.
			if(secondaryToggle.isChecked()){
				BrushSettings.setSecondaryColor(color);
				secondaryColorView.setColor(BrushSettings.getSecondaryColor());
			}
		}
	}
	
	private class BgColorListener extends ColorPickerBase {
		@Override
		public void saveSettings(int color) {
			Preferences.putValue(Preferences.PrefKey.DRAWBGCOLOR_KEY, color);
		}
		@Override
		public void update(int color) {
			// A solid background colour replaces any background image by clearing it and
			// blanking the preview.
			BrushSettings.setBackgroundColor(color);
			backgroundColorView.setColor(color);
			BrushSettings.setBackgroundImage(null);
			previewImage.setImageResource(android.R.color.transparent);
			previewImage.postInvalidate();
		}
	}

	/**
	 * Every callback is empty; the slider has already stored the size before calling it.
	 */
	private class NoopSeekBarListener implements SeekBar.OnSeekBarChangeListener {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			
		}
		
	}
   
}
