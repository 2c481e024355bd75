/*
 * Checks EditText input after trimming it. Each check clears any earlier error first and sets a
 * fixed message on failure. isEmailAddress and isPhoneNumber share isValid, which calls hasText
 * for the required case.
 */
package com.bradario.ifmservice.libraries;

import android.util.Patterns;
import android.widget.EditText;

/** Form checks: each returns false and marks the field with an error when it fails. */
public class validation {

    private static final String REQUIRED_MSG = "Required";
    private static final String EMAIL_MSG = "Invalid email";
    private static final String PHONE_MSG = "Invalid phone number";
    /**
     * Must match the whole text: an optional plus, then 6 to 15 digits with no spaces. So 33445566
     * passes and a number with a space inside fails.
     */
    private static final String PHONE_REGEX = "\\+?[0-9]{6,15}";

    public static boolean hasText(EditText editText) {
        String text = editText.getText().toString().trim();
        editText.setError(null);
        if (text.length() == 0) {
            editText.setError(REQUIRED_MSG);
            return false;
        }
        return true;
    }

    public static boolean isEmailAddress(EditText editText, boolean required) {
        return isValid(editText, Patterns.EMAIL_ADDRESS.pattern(), EMAIL_MSG, required);
    }

    public static boolean isPhoneNumber(EditText editText, boolean required) {
        return isValid(editText, PHONE_REGEX, PHONE_MSG, required);
    }

    private static boolean isValid(EditText editText, String regex, String errMsg, boolean required) {
        String text = editText.getText().toString().trim();
        editText.setError(null);
        if (required && !hasText(editText)) {
            return false;
        }
        // Empty text that is not required passes, and matches needs the whole trimmed text to fit
        // the pattern.
        if (text.length() > 0 && !text.matches(regex)) {
            editText.setError(errMsg);
            return false;
        }
        return true;
    }
}
