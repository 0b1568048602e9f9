/*
 * An EditText that intercepts the Back key before the soft keyboard handles it, hiding the
 * keyboard and dropping focus.
 */
package org.zalvelor.surveymanager.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class CustomEditText extends EditText {
    Context context;
    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
    }
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Returning true consumes Back so neither the keyboard nor later handlers get it, and this
        // runs on both press and release. Other keys return false and proceed normally.
        boolean result=false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
              // User has pressed Back key. So hide the keyboard
                InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

                if (mgr != null) {
                     mgr.hideSoftInputFromWindow(getWindowToken(), 0);
                }

               clearFocus();
                result=true;
           }

            return result;
        }

}
