/*
 * Rewrites an EditText's content after each edit, putting a space before the 4th and 8th non-space
 * characters, e.g. "13800138000" becomes "138 0013 8000".
 */
package com.lorretra.xysdk.tools;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Groups the digits of a phone number as "138 0013 8000" while it is typed.
 */
public class PhoneTextWatcher implements TextWatcher {
    private EditText editText;
    /**
     * True while this watcher is rewriting the text itself.
     */
    private boolean formatting;

    public PhoneTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) {
            return;
        }
        // Only whitespace is stripped, so letters or other symbols stay in place, and characters
        // past the eleventh get no further spaces.
        String digits = s.toString().replaceAll("\\s", "");
        StringBuilder formatted = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i == 3 || i == 7) {
                formatted.append(' ');
            }
            formatted.append(digits.charAt(i));
        }
        // Skipping equal text ends the cycle once the formatted text is in place.
        if (!formatted.toString().equals(s.toString())) {
            // replace() calls this watcher again; the flag keeps that call from formatting twice.
            formatting = true;
            s.replace(0, s.length(), formatted);
            formatting = false;
            // The caret always moves to the end, even after an edit in the middle.
            editText.setSelection(s.length());
        }
    }
}
