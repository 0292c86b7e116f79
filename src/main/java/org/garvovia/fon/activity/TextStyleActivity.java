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
	private static final String FONZ = "ABC xyz";
	private static final String FONZ2 = "abc xyz";
	private static final String FONZ3 = "ABC XYZ";
	/**
	 * Static, so check states persist across instances. Entries are keyed by preference name,
	 * seeded from the stored boolean (default false) and updated on every toggle.
	 */
	private static final Hashtable<String, Boolean> checkedMap = new Hashtable<>();
	private static final int COLOR_ROW_HEIGHT = 142;
	private static final int ROW_SELECTION_HEIGHT = 130;
	private static final int OK_ROW_HEIGHT = 120;
	private static final int DIVIDER_HEIGHT = 3;
	private static final int COLOR_TEXT_WIDTH = 279;
	private RadioGroup glitGroup;
	private LinearLayout settingLayout;
	private LinearLayout mainLayout;
	private LinearLayout textLayout;
	private RelativeLayout colorButtonLayout;
	private ColorSwatchButton color2Button;
	private Integer selectColor;
	private Integer selectColor2;
	private ScrollView sv1;
	private ScrollView sv;
	private boolean viewBuild;
	private TextView colorText;

	@Override
	public int getID() {
		return R.layout.activity_text_style;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only onDestroy sets viewBuild, so the layout is built at most once per instance; a later
		// onCreate on the same instance returns right after the super call.
		if (viewBuild) {
			return;
		}
		viewBuild = false;
		final Toolbar tb = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(tb);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setTitle(R.string.textstyle);
		
		mainLayout = (LinearLayout) findViewById(getID());
		

		Preferences.getString(PrefKey.TEXTFONZTYLE_KEY, (String) null);
		int fxs = Preferences.getInt(PrefKey.TEXTSTYLEFX_KEY, Integer.valueOf(4));
		
		// When a glitter is chosen, updateSettings stores its code string under TEXTCOLOR_KEY
		// instead of a color int. Any non-Integer value therefore starts the picker at 0, meaning
		// no color.
		Object c = Preferences.getValue(PrefKey.TEXTCOLOR_KEY);
		if (c instanceof Integer) {
			selectColor = (Integer) c;
		} else {
			selectColor = 0;
		}
		selectColor2 = (Integer) Preferences.getValue(PrefKey.TEXTCOLOR2_KEY);
		colorText = new TextView(this);
		colorText.setText(R.string.text_color);
		colorText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
		colorText.setTypeface(Typeface.DEFAULT_BOLD);
		// colorText and color2Enabled get explicit ids before any rule reads getId().
		// RelativeLayout's LEFT_OF and RIGHT_OF rules refer to siblings by id.
		colorText.setId(0x5340);
		setTextColor();
		final ColorSwatchButton colorButton1 = new ColorSwatchButton(this, selectColor, new Color1Updator());
		color2Button = new ColorSwatchButton(this, selectColor2, new Color2Updator());
		final CheckBox color2Enabled = new CheckBox(this);
		// A second color of 0 means "no gradient": its swatch is hidden and the checkbox stays
		// unchecked.
		if (selectColor2 == 0) {
			color2Button.setVisibility(View.INVISIBLE);
		} else {
			color2Enabled.setChecked(true);
		}
		color2Enabled.setOnCheckedChangeListener(new Color2EnabledListener());
		color2Enabled.setId(0x0908);
		colorButtonLayout = new RelativeLayout(this);
		int cmargin = 30;
		final LayoutParams lp0 = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp0.rightMargin = cmargin;
		// Row layout: the primary swatch sits left of the centred label, and the checkbox sits
		// right of it. The secondary swatch sits right of the checkbox.
		lp0.addRule(RelativeLayout.LEFT_OF, colorText.getId());
		final LayoutParams lp1 = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp1.leftMargin = 20;

		lp1.addRule(RelativeLayout.RIGHT_OF, colorText.getId());
		final LayoutParams lp2 = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp2.leftMargin = 5;
		lp2.addRule(RelativeLayout.RIGHT_OF, color2Enabled.getId());

		colorButtonLayout.addView(colorText, LayoutUtils.centeredRelativeWrapParams());
		colorButtonLayout.addView(colorButton1, lp0);
		colorButtonLayout.addView(color2Enabled, lp1);
		colorButtonLayout.addView(color2Button, lp2);
		settingLayout = LayoutUtils.createVerticalLinearLayout(this);
		settingLayout.addView(colorButtonLayout, LayoutUtils.marginParams(0, 20, 0, 20));
		// Groups appear in call order: color row, fonts, effects, glitter, flip.
		createFonzGroup();

		createFXGroup();
		createGlitGroup();
		createFlipGroup();

		final LayerImageView okRowImageView = new LayerImageView(this);
		okRowImageView.setImageResource(R.drawable.ok);
		okRowImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateSettings();
				finish();
			}
		});
		sv = new ScrollView(this);
		sv.setFillViewport(true);
		sv.setSmoothScrollingEnabled(true);
		sv.setScrollbarFadingEnabled(false);
		sv.addView(settingLayout, LayoutUtils.fillWidthWrapHeightParams);
		LinearLayout l = LayoutUtils.createLinearLayout(this);
		l.addView(okRowImageView, LayoutUtils.weightedCenteredParams(0.5f));
		sv.setBackgroundColor(0);
		mainLayout.addView(sv, LayoutUtils.weightedFillParams90);
		mainLayout.addView(l, LayoutUtils.weightedCenteredParams(0.50f));
	}

	private void setTextColor() {
		// With a primary of 0 the label keeps its default color. With both colors non-zero the
		// label shows a gradient instead of a flat color.
		if (selectColor != 0) {
			if (selectColor2 != 0) {
				setTextGrad();

			} else {
				colorText.setTextColor(selectColor);
			}
		}
	}

	private void setTextGrad() {
		// The gradient runs horizontally from x=0 (primary) to x=279 (secondary). CLAMP keeps
		// pixels past 279 in the secondary color, so a label 400 px wide is solid secondary from
		// 279 to 400.
		Shader textShader = new LinearGradient(0, 0, COLOR_TEXT_WIDTH, 0, selectColor, selectColor2, Shader.TileMode.CLAMP);
		colorText.getPaint().setShader(textShader);
	}

	@Override
	protected void onDestroy() {
		selectColor = null;
		selectColor2 = null;
		colorText = null;
		viewBuild = true;
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;

		}
		return super.onOptionsItemSelected(item);

	}

	/**
	 * Keeps sv1 scrolled to the same vertical offset as sv.
	 */
	class OnScrollListener implements ViewTreeObserver.OnScrollChangedListener {
		@Override
		public void onScrollChanged() {
			sv1.scrollTo(0, sv.getScrollY());
		}
	}

	private class Color1Updator extends ColorPickerBase {

		@Override
		public void update(int color) {
			selectColor = color;
			setTextColor();
			colorText.postInvalidate();
			// Id 0 in glitGroup is its None button, so picking a plain color selects None. Its
			// listener blanks GLIT_KEY, and updateSettings then saves selectColor rather than a
			// glitter code.
			glitGroup.check(0);

		}
	}

	private class Color2Updator extends ColorPickerBase {
		@Override
		public void update(int color) {
			selectColor2 = color;
			setTextGrad();
			colorText.postInvalidate();
		}
	}

	/** Enable or disable secondary color */
	private class Color2EnabledListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
			if (isChecked == true) {
				color2Button.setVisibility(View.VISIBLE);
				if (selectColor2 == null || selectColor2 == 0) {

					// Turning the second color on with none set starts the gradient at white.
					selectColor2 = Color.WHITE;
					setTextGrad();
					colorText.setTextColor(selectColor2);
					colorText.postInvalidate();
				}
			} else {
				color2Button.setVisibility(View.INVISIBLE);
				selectColor2 = 0;
				color2Button.setColor(selectColor2);
				// The paint's shader takes precedence over the text color, so the shader must be
				// cleared as well for the flat primary color to show.
				colorText.setTextColor(selectColor);
				colorText.getPaint().setShader(null);
				colorText.postInvalidate();
			}
		}
	}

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

	private void addDivider() {
		final LinearLayout divider = LayoutUtils.createLinearLayout(this);
		divider.setBackgroundColor(Color.BLACK);
		settingLayout.addView(divider, LayoutUtils.fixedWidthParams(DIVIDER_HEIGHT));
	}

	private LinearLayout addTextLayout(final TextView textView) {
		LinearLayout rowLayout = LayoutUtils.createLinearLayout(this);
		rowLayout.addView(textView, LayoutUtils.sizedMarginParams(ROW_SELECTION_HEIGHT));
		textLayout.addView(rowLayout, LayoutUtils.wrapContentParams);
		return rowLayout;
	}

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

	private void addRadioGroup(final RadioGroup group) {
		settingLayout.addView(group, LayoutUtils.fillWidthWrapHeightParams);
		
	}

	private TextView createNoneRadioButton(final PrefKey key, final RadioGroup parent) {
		return createNoneRadioButton(key, parent, "", null, null);
	}

	/**
	 * The None entry always gets id 0, so it is the first child of its group.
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

	private TextView createRadioButton(final String text, final PrefKey key, final Object value, final RadioGroup parent, final int id, final PrefKey actionKey, final FontStyle action) {
		RadioButton radioButton = new RadioButton(this);
		radioButton.setId(id);
		radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(final CompoundButton cb, final boolean checked) {
				if (checked) {
					// Shadow and glitter exclude each other. Any shadow choice blanks GLIT_KEY. A
					// GLIT_KEY choice blanks the shadow only when no glitter was stored before it,
					// because the check reads the value before the write below.
					if (PrefKey.TEXTSHADOW_KEY.equals(key)) {
						Preferences.putValue(PrefKey.GLIT_KEY, "");
					} else if (PrefKey.GLIT_KEY.equals(key) && StringUtils.isBlank((String) Preferences.getValue(PrefKey.GLIT_KEY))) {
						Preferences.putValue(PrefKey.TEXTSHADOW_KEY, "");
					}
					Preferences.putValue(key, value);

					// With an action key but no action, an empty string is written, clearing any
					// action left by an earlier choice.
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
		// The id doubles as the child index, so ids in a group must run 0, 1, 2… in the order
		// buttons are added. An index beyond the current child count makes addView throw.
		parent.addView(radioButton, id, LayoutUtils.wrapContentParams);
		// The initial selection is restored from the action preference when an action is given,
		// otherwise from the value preference. value must not be null here.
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
		return createRadioButton(fontStyle, parent, id, FONZ);
	}

	private TextView createRadioButton(final FontStyle fontStyle, final RadioGroup parent, final int id, final String text) {

		String fontPath = fontStyle.getFontPath();

		TextView rb = createRadioButton(text, PrefKey.TEXTFONZTYLE_KEY, fontStyle.toString(), parent, id);
		// Entries without a font path keep the default typeface.
		if (fontPath != null) {
			rb.setTypeface(Typeface.createFromAsset(TextStyleActivity.this.getAssets(), fontPath));
		}
		return rb;
	}

	private void createFXGroup() {

		RadioGroup fxGroup = LayoutUtils.createVerticalRadioGroup(this);

		// The FX None entry stores 1 with a null action, so choosing it also blanks
		// TEXTACTION_KEY.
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

	private void createShadeGroup() {

		RadioGroup shadeGroup = LayoutUtils.createVerticalRadioGroup(this);
		createNoneRadioButton(PrefKey.TEXTSHADOW_KEY, shadeGroup);
		TextView cm = createRadioButton("Shadow", PrefKey.TEXTSHADOW_KEY, FontStyle.tshadow.toString(), shadeGroup, 1);
		cm.setShadowLayer(2, 5, 5, Color.BLUE);
		cm = createRadioButton("Halo", PrefKey.TEXTSHADOW_KEY, FontStyle.halo.toString(), shadeGroup, 2);
		cm.setShadowLayer(5, 0, 0, Color.RED);

		cm = createRadioButton("HaloLoud", PrefKey.TEXTSHADOW_KEY, FontStyle.haloloud.toString(), shadeGroup, 3);
		cm.setShadowLayer(5, 0, 0, Color.RED);

		cm = createRadioButton("4G", PrefKey.TEXTSHADOW_KEY, FontStyle.gf.toString(), shadeGroup, 4);
		cm.setShadowLayer(0, 1, 0, Color.GRAY);
		cm.setShadowLayer(0, 2, 0, Color.GRAY);
		cm.setShadowLayer(0, 3, 0, Color.GRAY);
		cm.setShadowLayer(0, 4, 0, Color.GRAY);
		addRadioGroup(shadeGroup);

	}

	private void createFlipGroup() {

		RadioGroup flipGroup = LayoutUtils.createVerticalRadioGroup(this);
		createNoneRadioButton(PrefKey.TEXTFLIP_KEY, flipGroup);
		TextView cm = createRadioButton("Reverse", PrefKey.TEXTFLIP_KEY, FontStyle.reverse.toString(), flipGroup, 1);
		// Rotations of 180° with a 10 ms duration make each preview label appear mirrored, flipped
		// or turned almost at once.
		cm.animate().rotationY(180).setDuration(10).start();
		cm = createRadioButton("Flip", PrefKey.TEXTFLIP_KEY, FontStyle.flip.toString(), flipGroup, 2);
		cm.animate().rotationX(180).setDuration(10).start();
		cm = createRadioButton("RevFlip", PrefKey.TEXTFLIP_KEY, FontStyle.reverseflip.toString(), flipGroup, 3);
		cm.animate().rotation(180).setDuration(10).start();
		

		addRadioGroup(flipGroup);
	}

	private TextView createFXRadioButton(final TextEffect tfx, final RadioGroup parent, final int id) {
		return createRadioButton(tfx.getLabel(), PrefKey.TEXTSTYLEFX_KEY, tfx.getEntryType(), parent, id);
	}

	private TextView createFXRadioButton(final TextEffect tfx, final RadioGroup parent, final int id, final FontStyle action) {
		return createRadioButton(tfx.getLabel(), PrefKey.TEXTSTYLEFX_KEY, tfx.getEntryType(), parent, id, PrefKey.TEXTACTION_KEY, action);
	}

	private void createFonzGroup() {
		addDivider();
		RadioGroup fonzGroup = LayoutUtils.createVerticalRadioGroup(this);
		createRadioButton(FontStyle.w, fonzGroup, 0, FONZ2);
		createRadioButton(FontStyle.f, fonzGroup, 1, FONZ2);
		createRadioButton(FontStyle.pa, fonzGroup, 2);
		createRadioButton(FontStyle.x, fonzGroup, 3);
		createRadioButton(FontStyle.a, fonzGroup, 4);
		createRadioButton(FontStyle.z, fonzGroup, 5);
		createRadioButton(FontStyle.p, fonzGroup, 6);
		createRadioButton(FontStyle.t, fonzGroup, 7);
		createRadioButton(FontStyle.B, fonzGroup, 8);
		createRadioButton(FontStyle.s, fonzGroup, 9);

		createRadioButton(FontStyle.fr, fonzGroup, 10);
		createRadioButton(FontStyle.q, fonzGroup, 11);
		createRadioButton(FontStyle.tr, fonzGroup, 12);
		createRadioButton(FontStyle.zr, fonzGroup, 13);
		createRadioButton(FontStyle.my, fonzGroup, 14);
		createRadioButton(FontStyle.je, fonzGroup, 15);
		createRadioButton(FontStyle.pd, fonzGroup, 16);
		createRadioButton(FontStyle.qu, fonzGroup, 17);
		createRadioButton(FontStyle.ja, fonzGroup, 18);
		createRadioButton(FontStyle.mr, fonzGroup, 19);
		createRadioButton(FontStyle.gr, fonzGroup, 20);
		createRadioButton(FontStyle.br, fonzGroup, 21);
		createRadioButton(FontStyle.hb, fonzGroup, 22);
		createRadioButton(FontStyle.la, fonzGroup, 23);
		createRadioButton(FontStyle.nf, fonzGroup, 24);
		createRadioButton(FontStyle.h, fonzGroup, 25);
		addRadioGroup(fonzGroup);
	}

	private void createGlitGroup() {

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
		// These entries write TEXTSHADOW_KEY but share glitGroup, so selecting one unchecks any
		// glitter. Their listener also blanks GLIT_KEY.
		TextView cm = createRadioButton("HaloLoud", PrefKey.TEXTSHADOW_KEY, FontStyle.haloloud.toString(), glitGroup, 9);
		cm.setShadowLayer(5, 0, 0, Color.RED);
		cm = createRadioButton("4G", PrefKey.TEXTSHADOW_KEY, FontStyle.gf.toString(), glitGroup, 10);
		cm.setShadowLayer(0, 1, 0, Color.GRAY);
		cm.setShadowLayer(0, 2, 0, Color.GRAY);
		cm.setShadowLayer(0, 3, 0, Color.GRAY);
		cm.setShadowLayer(0, 4, 0, Color.GRAY);
		cm = createRadioButton("Bored", PrefKey.TEXTSHADOW_KEY, FontStyle.tbo.toString(), glitGroup, 11);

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
	 * Saves the choices both to Preferences and to SharedPreferences. A non-blank glitter takes
	 * the place of the primary color and clears the shadow and the second color.
	 */
	public void updateSettings() {
		String glit = (String) Preferences.getValue(PrefKey.GLIT_KEY);
		if (StringUtils.isNotBlank(glit)) {
			Preferences.putValue(PrefKey.TEXTCOLOR_KEY, glit);
			Preferences.putValue(PrefKey.TEXTSHADOW_KEY, "");
			// saved below, in Preferences and SharedPreferences
			selectColor2 = 0;
		} else {
			Preferences.putValue(PrefKey.TEXTCOLOR_KEY, selectColor);
		}
		String entZtyle = (String) Preferences.getValue(PrefKey.TEXTFONZTYLE_KEY);

		String shade = (String) Preferences.getValue(PrefKey.TEXTSHADOW_KEY);

		String flip = (String) Preferences.getValue(PrefKey.TEXTFLIP_KEY);

		// Style classes are appended in a fixed order: flip, font, shadow, then the action when
		// the effect value is 1. Blank parts are skipped.
		StringBuilder entStyleClassesSB = new StringBuilder();
		StringUtils.appendIfNotBlank(entStyleClassesSB, flip);
		StringUtils.appendIfNotBlank(entStyleClassesSB, entZtyle);
		StringUtils.appendIfNotBlank(entStyleClassesSB, shade);
		// A second color is saved only when it is non-zero, otherwise 0.
		if (selectColor2 != null && selectColor2 != 0) {
			Preferences.putValue(PrefKey.TEXTCOLOR2_KEY, selectColor2);
		} else {
			Preferences.putValue(PrefKey.TEXTCOLOR2_KEY, Integer.valueOf(0));
		}

		SharedPreferences.Editor prefsEdit = Preferences.getPrefs().edit();

		try {
			// If the effect value is missing or not an Integer, the failure is logged. Saving
			// continues without the effect and action entries.
			int i = ((Integer) Preferences.getValue(PrefKey.TEXTSTYLEFX_KEY)).intValue();
			prefsEdit.putInt(PrefKey.TEXTSTYLEFX_KEY.toString(), i);
			String act = (String) Preferences.getValue(PrefKey.TEXTACTION_KEY);
			// With effect value 1 the action becomes part of the style classes and is not written
			// to TEXTACTION_KEY. Any other value stores the action by itself.
			if (1 == i && StringUtils.isNotBlank(act)) {
				StringUtils.appendIfNotBlank(entStyleClassesSB, act);
			} else {
				prefsEdit.putString(PrefKey.TEXTACTION_KEY.toString(), act);
			}
		} catch (Exception e) {
			ErrorLogger.log(e);
		}

		String entStyleClasses = entStyleClassesSB.toString();
		Preferences.putValue(PrefKey.TEXTSTYLECLASSES_KEY, entStyleClasses);
		prefsEdit.putString(PrefKey.TEXTSTYLECLASSES_KEY.toString(), entStyleClasses);
		prefsEdit.putString(PrefKey.TEXTFONZTYLE_KEY.toString(), entZtyle);

		prefsEdit.putString(PrefKey.TEXTSHADOW_KEY.toString(), shade);

		prefsEdit.putString(PrefKey.TEXTFLIP_KEY.toString(), flip);
		// Unboxes selectColor, so it must be non-null at this point.
		prefsEdit.putInt(PrefKey.TEXTCOLOR_KEY.toString(), selectColor);

		prefsEdit.putString(PrefKey.GLIT_KEY.toString(), glit);

		prefsEdit.putInt(PrefKey.TEXTCOLOR2_KEY.toString(), selectColor2);

		// All keys go out in one batch. apply() writes asynchronously and reports no failure.
		prefsEdit.apply();

		finish();

	}
}
