package org.zalvelor.surveymanager.filters;

import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;

/**
 * Input filter that accepts an edit only if the existing text followed by the typed text parses as
 * a non-negative float.
 */
public class DecimalFilter implements InputFilter {
    private static final String TAG = DecimalFilter.class.getSimpleName();

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend){

        // A replacement of a selected range is let through unchecked, as is a plain delete.
        if(dstart < dend) return null; // For backspacing

        float inputEntered;

        try {
            // Here we concatenate the dest string with our new string.
            inputEntered = Float.parseFloat(dest.toString() + source.toString());
        } catch (Exception e) {
            // Returning an empty string drops the typed characters and keeps the field as it was.
            return "";
        }

        // Reject negative input
        if (inputEntered < 0) {
            return "";
        }
        Log.d(TAG, "filter() called with: source = [" + source + "], start = [" + start + "], end = [" + end + "], dest = [" + dest + "], dstart = [" + dstart + "], dend = [" + dend + "]");
        return "" + source;
    }
}
