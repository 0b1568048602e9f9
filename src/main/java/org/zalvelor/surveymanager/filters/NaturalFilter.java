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

        // A replacement of a selected range is let through unchecked, as is a plain delete.
        if(dstart < dend) return null; // For backspacing
        int inputEntered;

        try {
            // Values past the int range fail to parse and are rejected.
            inputEntered = Integer.parseInt(dest.toString() + source.toString());
        } catch (Exception e) {
            return "";
        }

        // Zero is rejected, so a leading "0" can never be typed.
        if (inputEntered < 1) {
            return "";
        }
        if(limit>-1&&inputEntered>limit){
            return "";
        }
        Log.d(TAG, "filter() called with: source = [" + source + "], start = [" + start + "], end = [" + end + "], dest = [" + dest + "], dstart = [" + dstart + "], dend = [" + dend + "]");
        return "" + source;
    }
}
