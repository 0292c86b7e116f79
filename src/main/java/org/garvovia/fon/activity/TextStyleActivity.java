/*
 * Builds a text-style settings screen: a color row with a primary swatch and an optional secondary
 * swatch for a gradient, then radio groups for font, effect, glitter or shadow, and flip, all
 * inside a ScrollView, with an OK image below it. Each radio button writes its value into
 * Preferences as soon as it is checked. At build time, a button is preselected when its value
 * matches what Preferences already holds. The color listeners keep primaryColor and secondaryColor
 * in fields and repaint colorText as a solid or gradient preview. The OK image runs
 * updateSettings, which chooses between glitter and plain color, joins flip, font, shadow and
 * sometimes the effect action into a style-class string, and writes everything to
 * SharedPreferences.
 */
package org.garvovia.fon.activity;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Hashtable;

import org.garvovia.fon.R;
import org.garvovia.fon.canvas.LayerImageView;
import org.garvovia.fon.s.widget.color.ColorSwatchButton;
import org.garvovia.fon.s.widget.color.dialog.ColorPickerBase;
import org.garvovia.fon.entry.EntryFactory.FontStyle;
import org.garvovia.fon.entry.EntryFactory.TextEffect;
import org.garvovia.fon.exception.ErrorLogger;
import org.garvovia.fon.util.AppContext;
import org.garvovia.fon.util.LayoutUtils;
import org.garvovia.fon.util.Preferences;
import org.garvovia.fon.util.Preferences.PrefKey;
import org.garvovia.fon.util.StringUtils;

public class TextStyleActivity extends BackFinishActivity {
	/**
	 * Preview texts drawn in each font radio button's own typeface; createFontGroup uses the
	 * lower-case variant for its first two fonts.
	 */
	private static final String FONT_SAMPLE = "ABC xyz";
	private static final String FONT_SAMPLE_LOWER = "abc xyz";
	private static final String FONT_SAMPLE_UPPER = "ABC XYZ";
	/**
	 * Static, so it outlives the activity. It is keyed by preference name, seeded from the stored
	 * boolean and overwritten by each check box made in createCheckButton.
	 */
	private static final Hashtable<String, Boolean> checkedMap = new Hashtable<>();
	private static final int COLOR_ROW_HEIGHT = 142;
	/**
	 * Height handed to LayoutUtils for each check-box row and each text row.
	 */
	private static final int ROW_SELECTION_HEIGHT = 130;
	private static final int OK_ROW_HEIGHT = 120;
	/**
	 * Thickness of the black bars that addDivider places between groups.
	 */
	private static final int DIVIDER_HEIGHT = 3;
	/**
	 * End x of the gradient in setTextGrad; with CLAMP, any text past 279 px keeps the secondary
	 * color.
	 */
	private static final int COLOR_TEXT_WIDTH = 279;
	private RadioGroup glitGroup;
	private LinearLayout settingLayout;
	private LinearLayout mainLayout;
	private LinearLayout textLayout;
	private RelativeLayout colorButtonLayout;
	private ColorSwatchButton secondaryColorButton;
	/**
	 * Boxed so that onDestroy can null them. 0 means no color is chosen; a secondaryColor of 0
	 * means solid text with the secondary swatch hidden.
	 */
	private Integer primaryColor;
	private Integer secondaryColor;
	private ScrollView linkedScrollView;
	private ScrollView scrollView;
	/**
	 * Set to true only in onDestroy; onCreate returns early while it is true.
	 */
	private boolean viewBuild;
	private TextView colorText;

	@Override
	public int getID() {
		return R.layout.activity_text_style;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// viewBuild starts false on a new instance and is set only in onDestroy, so a freshly
		// created activity builds its views here.
		if (viewBuild) {
			return;
		}
		viewBuild = false;
		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setTitle(R.string.textstyle);
		
		mainLayout = (LinearLayout) findViewById(getID());
		

		Preferences.getString(PrefKey.TEXTFONZTYLE_KEY, null);
		int fxs = Preferences.getInt(PrefKey.TEXTSTYLEFX_KEY, Integer.valueOf(4));
		
		// TEXTCOLOR_KEY can hold a glitter code String, because updateSettings stores one there
		// when glitter is chosen. Anything other than an Integer falls back to 0, which leaves
		// colorText in its default color.
		Object storedColor = Preferences.getValue(PrefKey.TEXTCOLOR_KEY);
		if (storedColor instanceof Integer) {
			primaryColor = (Integer) storedColor;
		} else {
			primaryColor = 0;
		}
		// The comparison with 0 below unboxes this value, so TEXTCOLOR2_KEY must hold an Integer
		// when the screen opens.
		secondaryColor = (Integer) Preferences.getValue(PrefKey.TEXTCOLOR2_KEY);
		colorText = new TextView(this);
		colorText.setText(R.string.text_color);
		colorText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
		colorText.setTypeface(Typeface.DEFAULT_BOLD);
		// colorText and secondaryColorToggle get explicit ids before any rule reads getId().
		// RelativeLayout's LEFT_OF and RIGHT_OF rules refer to siblings by id.
		colorText.setId(0x5340);
		// Runs after colorText exists and both colors are loaded, so the label already shows the
		// solid or gradient preview.
		setTextColor();
		final ColorSwatchButton primaryColorButton = new ColorSwatchButton(this, primaryColor, new PrimaryColorListener());
		secondaryColorButton = new ColorSwatchButton(this, secondaryColor, new SecondaryColorListener());
		final CheckBox secondaryColorToggle = new CheckBox(this);
		// With no secondary color, the swatch is hidden and the toggle stays unchecked. INVISIBLE
		// keeps the swatch's space, so the row doesn't reflow when the toggle shows it again.
		if (secondaryColor == 0) {
			secondaryColorButton.setVisibility(View.INVISIBLE);
		} else {
			secondaryColorToggle.setChecked(true);
		}
		// The listener is attached after setChecked, so restoring the checked state doesn't run it
		// and doesn't reset secondaryColor to white.
		secondaryColorToggle.setOnCheckedChangeListener(new SecondaryToggleListener());
		secondaryColorToggle.setId(0x0908);
		colorButtonLayout = new RelativeLayout(this);
		int cmargin = 30;
		// The primary swatch sits left of the centered label, the toggle right of the label, and
		// the secondary swatch right of the toggle.
		final LayoutParams primaryParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		primaryParams.rightMargin = cmargin;
		primaryParams.addRule(RelativeLayout.LEFT_OF, colorText.getId());
		final LayoutParams toggleParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		toggleParams.leftMargin = 20;

		toggleParams.addRule(RelativeLayout.RIGHT_OF, colorText.getId());
		final LayoutParams secondaryParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		secondaryParams.leftMargin = 5;
		secondaryParams.addRule(RelativeLayout.RIGHT_OF, secondaryColorToggle.getId());

		colorButtonLayout.addView(colorText, LayoutUtils.centeredRelativeWrapParams());
		colorButtonLayout.addView(primaryColorButton, primaryParams);
		colorButtonLayout.addView(secondaryColorToggle, toggleParams);
		colorButtonLayout.addView(secondaryColorButton, secondaryParams);
		// settingLayout has to exist before the create*Group calls, because each one adds its rows
		// and dividers to it. Their call order is the on-screen order below the color row: fonts,
		// effects, glitter, flip.
		settingLayout = LayoutUtils.createVerticalLinearLayout(this);
		settingLayout.addView(colorButtonLayout, LayoutUtils.marginParams(0, 20, 0, 20));
		createFontGroup();

		createFXGroup();
		createGlitGroup();
		createFlipGroup();

		final LayerImageView okRowImageView = new LayerImageView(this);
		okRowImageView.setImageResource(R.drawable.ok);
		// This OK path is the only one in this class that runs updateSettings and so writes to
		// SharedPreferences.
		okRowImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateSettings();
				finish();
			}
		});
		// Only the settings scroll; the OK row is added to mainLayout outside the ScrollView, so
		// it stays visible.
		scrollView = new ScrollView(this);
		scrollView.setFillViewport(true);
		scrollView.setSmoothScrollingEnabled(true);
		scrollView.setScrollbarFadingEnabled(false);
		scrollView.addView(settingLayout, LayoutUtils.fillWidthWrapHeightParams);
		LinearLayout okRow = LayoutUtils.createLinearLayout(this);
		okRow.addView(okRowImageView, LayoutUtils.weightedCenteredParams(0.5f));
		scrollView.setBackgroundColor(0);
		mainLayout.addView(scrollView, LayoutUtils.weightedFillParams90);
		mainLayout.addView(okRow, LayoutUtils.weightedCenteredParams(0.50f));
	}

	/**
	 * Chooses the preview. A primary of 0 changes nothing, both colors set draws a gradient, and
	 * primary alone gives solid text. Example: primary red with secondary 0 gives solid red text.
	 */
	private void setTextColor() {
		if (primaryColor != 0) {
			if (secondaryColor != 0) {
				setTextGrad();

			} else {
				colorText.setTextColor(primaryColor);
			}
		}
	}

	private void setTextGrad() {
		// Horizontal gradient from x 0 to 279 in text pixels. CLAMP holds the end colors, so text
		// wider than 279 px stays secondaryColor past that point. Both fields are unboxed here.
		Shader textShader = new LinearGradient(0, 0, COLOR_TEXT_WIDTH, 0, primaryColor, secondaryColor, Shader.TileMode.CLAMP);
		colorText.getPaint().setShader(textShader);
	}

	@Override
	protected void onDestroy() {
		// Nulls the boxed colors and the label. Setting viewBuild to true makes any later onCreate
		// on this instance return early.
		primaryColor = null;
		secondaryColor = null;
		colorText = null;
		viewBuild = true;
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Home finishes without updateSettings. Values the radio listeners already put into
		// Preferences stay there, but nothing is written to SharedPreferences.
		case android.R.id.home:
			finish();
			return true;

		}
		return super.onOptionsItemSelected(item);

	}

	/**
	 * Keeps linkedScrollView scrolled to the same vertical offset as scrollView.
	 */
	class OnScrollListener implements ViewTreeObserver.OnScrollChangedListener {
		@Override
		public void onScrollChanged() {
			linkedScrollView.scrollTo(0, scrollView.getScrollY());
		}
	}

	private class PrimaryColorListener extends ColorPickerBase {

		@Override
		public void update(int color) {
			// setTextColor does nothing for a color of 0, so picking 0 keeps the old preview
			// color.
			primaryColor = color;
			setTextColor();
			colorText.postInvalidate();
			// Id 0 in glitGroup is its None button, so picking a plain color selects None. Its
			// listener blanks GLIT_KEY, and updateSettings then saves primaryColor rather than a
			// glitter code.
			glitGroup.check(0);

		}
	}

	private class SecondaryColorListener extends ColorPickerBase {
		@Override
		public void update(int color) {
			secondaryColor = color;
			// The gradient is applied even when primaryColor is 0. A color int of 0 is fully
			// transparent, so the text then fades in from nothing.
			setTextGrad();
			colorText.postInvalidate();
		}
	}

	/** Enable or disable secondary color */
	private class SecondaryToggleListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
			if (isChecked == true) {
				secondaryColorButton.setVisibility(View.VISIBLE);
				// Turning the toggle on without a secondary color defaults it to white and starts
				// the gradient preview; an existing secondary color is kept.
				if (secondaryColor == null || secondaryColor == 0) {

					secondaryColor = Color.WHITE;
					setTextGrad();
					colorText.setTextColor(secondaryColor);
					colorText.postInvalidate();
				}
			} else {
				// Turning the toggle off resets secondaryColor and the swatch to 0 and removes the
				// shader, because a Paint shader would keep drawing the gradient instead of the
				// solid color.
				secondaryColorButton.setVisibility(View.INVISIBLE);
				secondaryColor = 0;
				secondaryColorButton.setColor(secondaryColor);
				colorText.setTextColor(primaryColor);
				colorText.getPaint().setShader(null);
				colorText.postInvalidate();
			}
		}
	}

	/**
	 * Wraps the button in a row whose click toggles it, so a tap anywhere in the row sized by
	 * eightyPercentParams(ROW_SELECTION_HEIGHT) works.
	 */
	private void addButtonLayout(final CompoundButton button) {
		LinearLayout buttonLayout = LayoutUtils.createLinearLayout(this);
		buttonLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				button.toggle();
			}
		});
		buttonLayout.addView(button, LayoutUtils.wrapContentParams);
		settingLayout.addView(buttonLayout, LayoutUtils.eightyPercentParams(ROW_SELECTION_HEIGHT));
	}

	/**
	 * Adds a black bar DIVIDER_HEIGHT thick to settingLayout.
	 */
	private void addDivider() {
		final LinearLayout divider = LayoutUtils.createLinearLayout(this);
		divider.setBackgroundColor(Color.BLACK);
		settingLayout.addView(divider, LayoutUtils.fixedWidthParams(DIVIDER_HEIGHT));
	}

	/**
	 * Puts the label in its own row inside textLayout and returns that row; textLayout has to be
	 * set before this runs.
	 */
	private LinearLayout addTextLayout(final TextView textView) {
		LinearLayout rowLayout = LayoutUtils.createLinearLayout(this);
		rowLayout.addView(textView, LayoutUtils.sizedMarginParams(ROW_SELECTION_HEIGHT));
		textLayout.addView(rowLayout, LayoutUtils.wrapContentParams);
		return rowLayout;
	}

	/**
	 * The check box state is mirrored into checkedMap under prefCheckEnabled. The entry starts
	 * from the stored boolean, false when absent, and each toggle overwrites it. The label goes to
	 * textLayout and the box to settingLayout.
	 */
	private TextView createCheckButton(final String text, final String prefCheckEnabled) {
		CheckBox checkBox = new CheckBox(this);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
				checkedMap.put(prefCheckEnabled, isChecked);
			}
		});
		TextView textView = new TextView(this);
		textView.setText(text);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 50f);
		checkedMap.put(prefCheckEnabled, Preferences.getBoolean(prefCheckEnabled, Boolean.FALSE));
		addTextLayout(textView);
		addButtonLayout(checkBox);
		return textView;

	}

	/**
	 * Each group spans the full width and grows in height with its buttons.
	 */
	private void addRadioGroup(final RadioGroup group) {
		settingLayout.addView(group, LayoutUtils.fillWidthWrapHeightParams);
		
	}

	private TextView createNoneRadioButton(final PrefKey key, final RadioGroup parent) {
		return createNoneRadioButton(key, parent, "", null, null);
	}

	/**
	 * None always gets id 0 and comes after a divider, so each group built with it starts with a
	 * divider. The short overload stores an empty string for key. The FX group passes value 1 and
	 * TEXTACTION_KEY with a null action, so its None also stores an empty action.
	 */
	private TextView createNoneRadioButton(final PrefKey key, final RadioGroup parent, final Object value, final PrefKey actionKey, final FontStyle action) {
		addDivider();
		TextView none = createRadioButton(AppContext.getString(R.string.none), key, value, parent, 0, actionKey, action);
		none.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
		none.setPadding(10, 30, 20, 0);
		return none;
	}

	private TextView createRadioButton(final String text, final PrefKey key, final Object value, final RadioGroup parent, final int id) {
		return createRadioButton(text, key, value, parent, id, null, null);
	}

	/**
	 * The id doubles as the child index in parent, so ids in a group must be added in order 0, 1,
	 * 2 and so on. addView throws if the index exceeds the current child count.
	 */
	private TextView createRadioButton(final String text, final PrefKey key, final Object value, final RadioGroup parent, final int id, final PrefKey actionKey, final FontStyle action) {
		RadioButton radioButton = new RadioButton(this);
		radioButton.setId(id);
		radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(final CompoundButton cb, final boolean checked) {
				// Acts only when a button becomes checked, not when it is unchecked. Shadow and
				// glitter exclude each other. A shadow choice blanks GLIT_KEY. A glitter choice
				// blanks TEXTSHADOW_KEY only when GLIT_KEY was blank before this put, because it
				// is read first. Example: going from no glitter to Flame clears the shadow, while
				// going from Flame to Trippy leaves it as it is.
				if (checked) {
					if (PrefKey.TEXTSHADOW_KEY.equals(key)) {
						Preferences.putValue(PrefKey.GLIT_KEY, "");
					} else if (PrefKey.GLIT_KEY.equals(key) && StringUtils.isBlank((String) Preferences.getValue(PrefKey.GLIT_KEY))) {
						Preferences.putValue(PrefKey.TEXTSHADOW_KEY, "");
					}
					Preferences.putValue(key, value);

					// With an actionKey, the action name is stored alongside the value, or an
					// empty string when action is null, so picking a plain effect clears any
					// earlier action.
					if (actionKey != null) {
						String actionValue = "";
						if (action != null) {
							actionValue = action.toString();
						}
						Preferences.putValue(actionKey, actionValue);
					}
				}

			}
		});
		radioButton.setText(text);
		radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
		radioButton.setPadding(10, 2, 2, 0);
		radioButton.setGravity(Gravity.CENTER_HORIZONTAL);
		// The listener is already attached, so the preselecting check below runs it and writes the
		// stored value back, including any glitter or shadow blanking.
		parent.addView(radioButton, id, LayoutUtils.wrapContentParams);
		// Buttons with an action match on the stored action name, and all others on their own
		// value. value must be non-null, because equals is called on it. Example: Punch is
		// preselected when TEXTACTION_KEY holds the name of FontStyle.punch.
		if (actionKey != null && action != null) {
			if (action.toString().equals(Preferences.getValue(actionKey))) {
				parent.check(id);
			}
		} else {
			if (value.equals(Preferences.getValue(key))) {
				parent.check(id);
			}
		}
		return radioButton;
	}

	private TextView createRadioButton(final FontStyle fontStyle, final RadioGroup parent, final int id) {
		return createRadioButton(fontStyle, parent, id, FONT_SAMPLE);
	}

	/**
	 * Stores the style's name under TEXTFONZTYLE_KEY and draws the sample in that font loaded from
	 * assets; a null path keeps the default typeface.
	 */
	private TextView createRadioButton(final FontStyle fontStyle, final RadioGroup parent, final int id, final String text) {

		String fontPath = fontStyle.getFontPath();

		TextView button = createRadioButton(text, PrefKey.TEXTFONZTYLE_KEY, fontStyle.toString(), parent, id);
		if (fontPath != null) {
			button.setTypeface(Typeface.createFromAsset(TextStyleActivity.this.getAssets(), fontPath));
		}
		return button;
	}

	/**
	 * Ids 0 to 15 are added in order. Every effect button goes through the overload that takes an
	 * action, so each one stores both its entry type and an action name; Blog and Blah pass null
	 * and so store an empty action.
	 */
	private void createFXGroup() {

		RadioGroup fxGroup = LayoutUtils.createVerticalRadioGroup(this);

		createNoneRadioButton(PrefKey.TEXTSTYLEFX_KEY, fxGroup, 1, PrefKey.TEXTACTION_KEY, null);
		createFXRadioButton(TextEffect.BLOGFX, fxGroup, 1, null);
		createFXRadioButton(TextEffect.BLAHFX, fxGroup, 2, null);
		createFXRadioButton(TextEffect.PUNCHFX, fxGroup, 3, FontStyle.punch);
		createFXRadioButton(TextEffect.ROTATFX, fxGroup, 4, FontStyle.rotate);
		createFXRadioButton(TextEffect.SCROLLFX, fxGroup, 5, FontStyle.scroll);
		createFXRadioButton(TextEffect.FADFX, fxGroup, 6, FontStyle.fad);

		createFXRadioButton(TextEffect.FLAPFX, fxGroup, 7, FontStyle.mirrorX);
		createFXRadioButton(TextEffect.NOPFX, fxGroup, 8, FontStyle.saka);
		createFXRadioButton(TextEffect.SLAPFX, fxGroup, 9, FontStyle.slap);
		createFXRadioButton(TextEffect.MIXXFX, fxGroup, 10, FontStyle.mixx);
		createFXRadioButton(TextEffect.VTRPFX, fxGroup, 11, FontStyle.vtr);
		createFXRadioButton(TextEffect.LGTFX, fxGroup, 12, FontStyle.ligt);
		createFXRadioButton(TextEffect.GLOWPFX, fxGroup, 13, FontStyle.glow);
		createFXRadioButton(TextEffect.NEONFX, fxGroup, 14, FontStyle.neon);
		createFXRadioButton(TextEffect.FLAFX, fxGroup, 15, FontStyle.flame);
		addRadioGroup(fxGroup);
	}

	/**
	 * Each setShadowLayer call replaces the previous shadow, so the 4G preview ends up with only
	 * the last one, a gray shadow offset by 4 in x.
	 */
	private void createShadeGroup() {

		RadioGroup shadeGroup = LayoutUtils.createVerticalRadioGroup(this);
		createNoneRadioButton(PrefKey.TEXTSHADOW_KEY, shadeGroup);
		TextView button = createRadioButton("Shadow", PrefKey.TEXTSHADOW_KEY, FontStyle.tshadow.toString(), shadeGroup, 1);
		button.setShadowLayer(2, 5, 5, Color.BLUE);
		button = createRadioButton("Halo", PrefKey.TEXTSHADOW_KEY, FontStyle.halo.toString(), shadeGroup, 2);
		button.setShadowLayer(5, 0, 0, Color.RED);

		button = createRadioButton("HaloLoud", PrefKey.TEXTSHADOW_KEY, FontStyle.haloloud.toString(), shadeGroup, 3);
		button.setShadowLayer(5, 0, 0, Color.RED);

		button = createRadioButton("4G", PrefKey.TEXTSHADOW_KEY, FontStyle.gf.toString(), shadeGroup, 4);
		button.setShadowLayer(0, 1, 0, Color.GRAY);
		button.setShadowLayer(0, 2, 0, Color.GRAY);
		button.setShadowLayer(0, 3, 0, Color.GRAY);
		button.setShadowLayer(0, 4, 0, Color.GRAY);
		addRadioGroup(shadeGroup);

	}

	private void createFlipGroup() {

		RadioGroup flipGroup = LayoutUtils.createVerticalRadioGroup(this);
		createNoneRadioButton(PrefKey.TEXTFLIP_KEY, flipGroup);
		TextView button = createRadioButton("Reverse", PrefKey.TEXTFLIP_KEY, FontStyle.reverse.toString(), flipGroup, 1);
		// Short rotations preview each flip on the label itself: rotationY mirrors left to right,
		// rotationX flips it top to bottom, and rotation(180) turns it upside down.
		button.animate().rotationY(180).setDuration(10).start();
		button = createRadioButton("Flip", PrefKey.TEXTFLIP_KEY, FontStyle.flip.toString(), flipGroup, 2);
		button.animate().rotationX(180).setDuration(10).start();
		button = createRadioButton("RevFlip", PrefKey.TEXTFLIP_KEY, FontStyle.reverseflip.toString(), flipGroup, 3);
		button.animate().rotation(180).setDuration(10).start();
		

		addRadioGroup(flipGroup);
	}

	private TextView createFXRadioButton(final TextEffect effect, final RadioGroup parent, final int id) {
		return createRadioButton(effect.getLabel(), PrefKey.TEXTSTYLEFX_KEY, effect.getEntryType(), parent, id);
	}

	private TextView createFXRadioButton(final TextEffect effect, final RadioGroup parent, final int id, final FontStyle action) {
		return createRadioButton(effect.getLabel(), PrefKey.TEXTSTYLEFX_KEY, effect.getEntryType(), parent, id, PrefKey.TEXTACTION_KEY, action);
	}

	private void createFontGroup() {
		// This group has no None button to add a divider, so it adds its own, and the first font
		// takes id 0.
		addDivider();
		RadioGroup fontGroup = LayoutUtils.createVerticalRadioGroup(this);
		createRadioButton(FontStyle.w, fontGroup, 0, FONT_SAMPLE_LOWER);
		createRadioButton(FontStyle.f, fontGroup, 1, FONT_SAMPLE_LOWER);
		createRadioButton(FontStyle.pa, fontGroup, 2);
		createRadioButton(FontStyle.x, fontGroup, 3);
		createRadioButton(FontStyle.a, fontGroup, 4);
		createRadioButton(FontStyle.z, fontGroup, 5);
		createRadioButton(FontStyle.p, fontGroup, 6);
		createRadioButton(FontStyle.t, fontGroup, 7);
		createRadioButton(FontStyle.B, fontGroup, 8);
		createRadioButton(FontStyle.s, fontGroup, 9);

		createRadioButton(FontStyle.fr, fontGroup, 10);
		createRadioButton(FontStyle.q, fontGroup, 11);
		createRadioButton(FontStyle.tr, fontGroup, 12);
		createRadioButton(FontStyle.zr, fontGroup, 13);
		createRadioButton(FontStyle.my, fontGroup, 14);
		createRadioButton(FontStyle.je, fontGroup, 15);
		createRadioButton(FontStyle.pd, fontGroup, 16);
		createRadioButton(FontStyle.qu, fontGroup, 17);
		createRadioButton(FontStyle.ja, fontGroup, 18);
		createRadioButton(FontStyle.mr, fontGroup, 19);
		createRadioButton(FontStyle.gr, fontGroup, 20);
		createRadioButton(FontStyle.br, fontGroup, 21);
		createRadioButton(FontStyle.hb, fontGroup, 22);
		createRadioButton(FontStyle.la, fontGroup, 23);
		createRadioButton(FontStyle.nf, fontGroup, 24);
		createRadioButton(FontStyle.h, fontGroup, 25);
		addRadioGroup(fontGroup);
	}

	private void createGlitGroup() {

		// Kept in a field so that PrimaryColorListener can select its None button. Ids 9 to 11
		// store shadow styles rather than glitter codes. Because they share the group, choosing
		// one unchecks any glitter button, and the listener blanks GLIT_KEY.
		glitGroup = LayoutUtils.createVerticalRadioGroup(this);
		createNoneRadioButton(PrefKey.GLIT_KEY, glitGroup);
		createRadioButton("Green Bangle", PrefKey.GLIT_KEY, "q", glitGroup, 1);
		createRadioButton("Pink Spangle", PrefKey.GLIT_KEY, "p", glitGroup, 2);
		createRadioButton("Green Glitter", PrefKey.GLIT_KEY, "w", glitGroup, 3);
		createRadioButton("Jo", PrefKey.GLIT_KEY, "o", glitGroup, 4);
		createRadioButton("Flame", PrefKey.GLIT_KEY, "f", glitGroup, 5);
		createRadioButton("Lightning", PrefKey.GLIT_KEY, "l", glitGroup, 6);
		createRadioButton("Trippy", PrefKey.GLIT_KEY, "j", glitGroup, 7);
		createRadioButton("Trips", PrefKey.GLIT_KEY, "k", glitGroup, 8);
		TextView button = createRadioButton("HaloLoud", PrefKey.TEXTSHADOW_KEY, FontStyle.haloloud.toString(), glitGroup, 9);
		button.setShadowLayer(5, 0, 0, Color.RED);
		button = createRadioButton("4G", PrefKey.TEXTSHADOW_KEY, FontStyle.gf.toString(), glitGroup, 10);
		button.setShadowLayer(0, 1, 0, Color.GRAY);
		button.setShadowLayer(0, 2, 0, Color.GRAY);
		button.setShadowLayer(0, 3, 0, Color.GRAY);
		button.setShadowLayer(0, 4, 0, Color.GRAY);
		button = createRadioButton("Bored", PrefKey.TEXTSHADOW_KEY, FontStyle.tbo.toString(), glitGroup, 11);

		createRadioButton("Spa", PrefKey.GLIT_KEY, "a", glitGroup, 12);
		createRadioButton("OG", PrefKey.GLIT_KEY, "i", glitGroup, 13);
		createRadioButton("OQ", PrefKey.GLIT_KEY, "r", glitGroup, 14);
		createRadioButton("OZ", PrefKey.GLIT_KEY, "z", glitGroup, 15);
		createRadioButton("OY", PrefKey.GLIT_KEY, "y", glitGroup, 16);
		createRadioButton("B", PrefKey.GLIT_KEY, "s", glitGroup, 17);
		createRadioButton("T", PrefKey.GLIT_KEY, "h", glitGroup, 18);
		createRadioButton("E", PrefKey.GLIT_KEY, "t", glitGroup, 19);
		createRadioButton("X", PrefKey.GLIT_KEY, "e", glitGroup, 20);
		createRadioButton("O", PrefKey.GLIT_KEY, "v", glitGroup, 21);
		
		addRadioGroup(glitGroup);
	}

	/**
	 * Reads the values the radio listeners put into Preferences and commits them, together with
	 * the two colors, in a single SharedPreferences editor.
	 */
	public void updateSettings() {
		String glit = (String) Preferences.getValue(PrefKey.GLIT_KEY);
		// Glitter takes precedence over plain color: its code replaces TEXTCOLOR_KEY in
		// Preferences, the shadow is blanked and the gradient is dropped. SharedPreferences still
		// gets primaryColor under TEXTCOLOR_KEY below.
		if (StringUtils.isNotBlank(glit)) {
			Preferences.putValue(PrefKey.TEXTCOLOR_KEY, glit);
			Preferences.putValue(PrefKey.TEXTSHADOW_KEY, "");
			// saved below, in Preferences and SharedPreferences
			secondaryColor = 0;
		} else {
			Preferences.putValue(PrefKey.TEXTCOLOR_KEY, primaryColor);
		}
		String fontStyle = (String) Preferences.getValue(PrefKey.TEXTFONZTYLE_KEY);

		String shade = (String) Preferences.getValue(PrefKey.TEXTSHADOW_KEY);

		String flip = (String) Preferences.getValue(PrefKey.TEXTFLIP_KEY);

		// The style classes are joined in the order flip, font, shadow, and then possibly the
		// action; blank values are skipped.
		StringBuilder styleClassesBuilder = new StringBuilder();
		StringUtils.appendIfNotBlank(styleClassesBuilder, flip);
		StringUtils.appendIfNotBlank(styleClassesBuilder, fontStyle);
		StringUtils.appendIfNotBlank(styleClassesBuilder, shade);
		if (secondaryColor != null && secondaryColor != 0) {
			Preferences.putValue(PrefKey.TEXTCOLOR2_KEY, secondaryColor);
		} else {
			Preferences.putValue(PrefKey.TEXTCOLOR2_KEY, Integer.valueOf(0));
		}

		SharedPreferences.Editor prefsEdit = Preferences.getPrefs().edit();

		try {
			// The cast and unboxing throw if TEXTSTYLEFX_KEY holds no Integer. The exception is
			// logged, and the rest of the save goes on without the effect value or action.
			int styleFx = ((Integer) Preferences.getValue(PrefKey.TEXTSTYLEFX_KEY)).intValue();
			prefsEdit.putInt(PrefKey.TEXTSTYLEFX_KEY.toString(), styleFx);
			String action = (String) Preferences.getValue(PrefKey.TEXTACTION_KEY);
			// When the effect value is 1 and there is an action, the action joins the style
			// classes and TEXTACTION_KEY isn't written. Otherwise the action is stored as is; for
			// example, None stores 1 with an empty action and takes the else branch.
			if (1 == styleFx && StringUtils.isNotBlank(action)) {
				StringUtils.appendIfNotBlank(styleClassesBuilder, action);
			} else {
				prefsEdit.putString(PrefKey.TEXTACTION_KEY.toString(), action);
			}
		} catch (Exception e) {
			ErrorLogger.log(e);
		}

		String styleClasses = styleClassesBuilder.toString();
		Preferences.putValue(PrefKey.TEXTSTYLECLASSES_KEY, styleClasses);
		prefsEdit.putString(PrefKey.TEXTSTYLECLASSES_KEY.toString(), styleClasses);
		prefsEdit.putString(PrefKey.TEXTFONZTYLE_KEY.toString(), fontStyle);

		prefsEdit.putString(PrefKey.TEXTSHADOW_KEY.toString(), shade);

		prefsEdit.putString(PrefKey.TEXTFLIP_KEY.toString(), flip);
		// Unboxes primaryColor, so it must be non-null at this point.
		prefsEdit.putInt(PrefKey.TEXTCOLOR_KEY.toString(), primaryColor);

		prefsEdit.putString(PrefKey.GLIT_KEY.toString(), glit);

		// Unboxes secondaryColor, which is 0 after a glitter choice or after the toggle was turned
		// off.
		prefsEdit.putInt(PrefKey.TEXTCOLOR2_KEY.toString(), secondaryColor);

		// apply() writes the editor's changes asynchronously.
		prefsEdit.apply();

		finish();

	}
}
