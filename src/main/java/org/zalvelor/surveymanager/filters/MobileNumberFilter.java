package org.zalvelor.surveymanager.filters;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MobileNumberFilter implements InputFilter {


    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

        // Allows one optional leading plus sign or digit, then only digits and spaces; for example
        // "+91 98" matches and "9-8" does not.
        Pattern ps = Pattern.compile("^[\\+\\d]?(?:[\\d\\s]*)$");

        // The candidate value is the old text with the typed text in place of the replaced range;
        // an empty source means a deletion, checked as the old text minus its last character.
        String new_value = source.toString().substring(start, end);
        String old_value = String.valueOf(dest);
        String formValue = null;

        if (new_value != null && new_value.length() > 0) {
            formValue = String.format("%s%s%s", old_value.substring(0, dstart), new_value, old_value.substring(dend));
        } else {
            formValue = removeLastChar(old_value);
        }

        boolean matched = true;

        // Null only when a deletion hits an empty field; that case is accepted.
        if (formValue != null) {
            Matcher ms = ps.matcher(formValue);
            matched = ms.matches();
        }

        if (!matched) {
            return dest.subSequence(dstart, dend);
        }

        // The source is returned unchanged when the candidate value matches.
        return source;
    }

    /**
     * Returns null for a null or empty string, otherwise the string without its last character.
     */
    private static String removeLastChar(String s) {
        return (s == null || s.length() == 0)
                ? null
                : (s.substring(0, s.length() - 1));
    }
}
