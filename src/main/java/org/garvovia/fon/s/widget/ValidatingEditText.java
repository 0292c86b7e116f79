/*
 * Text field that keeps a given submit button disabled while its text is blank. The button is
 * disabled at construction. After each edit, the watcher disables it if StringUtils.isBlank
 * reports the text blank and enables it otherwise.
 */
package org.garvovia.fon.s.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import org.garvovia.fon.util.StringUtils;

public class ValidatingEditText extends EditText {
    private View submitButton;

    public ValidatingEditText(Context context, View submitButton) {
        super(context);
        this.submitButton = submitButton;
        this.submitButton.setEnabled(false);
        this.setHorizontallyScrolling(false);
        addTextChangedListener(new EmptyTextWatcher());
    }

    class EmptyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Reads the field's whole current text rather than the Editable passed in; both hold
            // the same text.
            if (StringUtils.isBlank(ValidatingEditText.this.getText().toString())) {
                ValidatingEditText.this.submitButton.setEnabled(false);
            } else if (!ValidatingEditText.this.submitButton.isEnabled()) {
                ValidatingEditText.this.submitButton.setEnabled(true);
            }
        }
    }
}
