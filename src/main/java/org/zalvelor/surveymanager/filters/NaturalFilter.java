package org.zalvelor.surveymanager.filters;

import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;

/**
 * Input filter for positive integers, optionally capped by a limit.
 */
public class NaturalFilter implements InputFilter {
    int limit;

    /**
     * A negative limit disables the upper bound.
     */
    public NaturalFilter(int limit) {
        this.limit = limit;
    }

    private static final String TAG = NaturalFilter.class.getSimpleName();

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend){

        // A plain delete is let through unchecked; a replacement of a selected range is checked.
        if(dstart < dend && start == end) return null; // For backspacing
        int inputEntered;
        // The text as it would read after this edit, wherever the cursor is.
        String result = "" + dest.subSequence(0, dstart) + source.subSequence(start, end) + dest.subSequence(dend, dest.length());

        try {
            // Values past the int range fail to parse and are rejected.
            inputEntered = Integer.parseInt(result);
        } catch (Exception e) {
            return dest.subSequence(dstart, dend);
        }

        // Zero is rejected, and so is a leading "0".
        if (inputEntered < 1 || result.startsWith("0")) {
            return dest.subSequence(dstart, dend);
        }
        if(limit>-1&&inputEntered>limit){
            return dest.subSequence(dstart, dend);
        }
        Log.d(TAG, "filter() called with: source = [" + source + "], start = [" + start + "], end = [" + end + "], dest = [" + dest + "], dstart = [" + dstart + "], dend = [" + dend + "]");
        return "" + source;
    }
}
