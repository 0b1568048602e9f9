package org.zalvelor.surveymanager.filters;

import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;

/**
 * Input filter for integers from zero up to an optional limit.
 */
public class WholeNumberFilter implements InputFilter {
    private int limit;

    /**
     * A negative limit disables the upper bound; with a limit of 100, typing "0" after "10" is
     * allowed and typing "1" after "100" is not.
     */
    public WholeNumberFilter(int limit) {
        this.limit = limit;
    }
    private static final String TAG = WholeNumberFilter.class.getSimpleName();

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend){

        // A plain delete is let through unchecked; a replacement of a selected range is checked.
        if(dstart < dend && start == end) return null; // For backspacing

        int inputEntered;

        try {
            // The text as it would read after this edit, wherever the cursor is.
            inputEntered = Integer.parseInt("" + dest.subSequence(0, dstart) + source.subSequence(start, end) + dest.subSequence(dend, dest.length()));
        } catch (Exception e) {
            return dest.subSequence(dstart, dend);
        }

        // A minus sign fails to parse on its own, so negatives are already rejected above.
        if (inputEntered < 0) {
            return dest.subSequence(dstart, dend);
        }
        if(limit>-1&&inputEntered>limit){
            return dest.subSequence(dstart, dend);
        }

        Log.d(TAG, "filter() called with: source = [" + source + "], start = [" + start + "], end = [" + end + "], dest = [" + dest + "], dstart = [" + dstart + "], dend = [" + dend + "]");

        return "" + source;
    }
}
