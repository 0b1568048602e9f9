package org.zalvelor.surveymanager.filters;

import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;

/**
 * Input filter that accepts an edit only if the text it would leave parses as a non-negative
 * float.
 */
public class DecimalFilter implements InputFilter {
    private static final String TAG = DecimalFilter.class.getSimpleName();

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend){

        // A plain delete is let through unchecked; a replacement of a selected range is checked.
        if(dstart < dend && start == end) return null; // For backspacing

        float inputEntered;

        try {
            // The text as it would read after this edit, wherever the cursor is.
            inputEntered = Float.parseFloat("" + dest.subSequence(0, dstart) + source.subSequence(start, end) + dest.subSequence(dend, dest.length()));
        } catch (Exception e) {
            // Returning the replaced text drops the typed characters and keeps the field as it was.
            return dest.subSequence(dstart, dend);
        }

        // Reject negative input
        if (inputEntered < 0) {
            return dest.subSequence(dstart, dend);
        }
        Log.d(TAG, "filter() called with: source = [" + source + "], start = [" + start + "], end = [" + end + "], dest = [" + dest + "], dstart = [" + dstart + "], dend = [" + dend + "]");
        return "" + source;
    }
}
