package org.garvovia.fon.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.Locale;

import org.garvovia.fon.R;
import org.garvovia.fon.contact.ContactRegistry;
import org.garvovia.fon.contact.SmsContact;
import org.garvovia.fon.db.ChatDatabase;
import org.garvovia.fon.util.AppLinks;
import org.garvovia.fon.util.LayoutUtils;

/**
 * Picks the language that texts to the contact named by USERID_KEY are translated into: slang,
 * a language code for the translator, or none.
 */
public class LangActivity extends BackFinishActivity {

	/** The codes SlangTranslator ("slang") and Translator take; null sends the text as typed. */
	private static final String[] LANG_CODES = { null, "slang", "en", "es", "fr", "it", "pt", "de" };

	private SmsContact contact;

	/**
	 * Get the name shown for a language code.
	 * @param code
	 * @return name
	 */
	private String getLabel(String code) {
		String label;
		if (code == null) {
			label = getString(R.string.none);
		} else if (code.equals("slang")) {
			label = getString(R.string.slang);
		} else {
			label = new Locale(code).getDisplayLanguage();
		}
		return label;
	}

	/**
	 * Store the contact's language and use it for the next texts.
	 * @param code
	 */
	private void setLanguage(String code) {
		ChatDatabase.updateTranslate(contact.getUserId(), code);
		contact.setLangCode(code);
	}

	@Override
	public int getID() {
		return R.layout.activity_lang;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.translate);
		contact = ContactRegistry.findContact(getIntent().getStringExtra(AppLinks.IntentKey.USERID_KEY.toString()));
		RadioGroup group = LayoutUtils.createVerticalRadioGroup(this);
		for (int i = 0; i < LANG_CODES.length; i++) {
			RadioButton button = new RadioButton(this);
			// Ids start at 1, since a radio group's -1 means no choice.
			button.setId(i + 1);
			button.setText(getLabel(LANG_CODES[i]));
			group.addView(button);
			if (TextUtils.equals(LANG_CODES[i], contact.getLangCode())) {
				group.check(i + 1);
			}
		}
		// Set after the current language is checked, so only the user's choice is stored.
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				setLanguage(LANG_CODES[checkedId - 1]);
				finish();
			}
		});
		((LinearLayout) findViewById(getID())).addView(group, LayoutUtils.fillWidthWrapHeightParams);
	}
}
