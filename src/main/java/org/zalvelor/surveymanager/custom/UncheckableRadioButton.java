package org.zalvelor.surveymanager.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatRadioButton;

/**
 * RadioButton that unchecks itself when tapped while checked, so its RadioGroup can end with no
 * button checked.
 */
public class UncheckableRadioButton extends AppCompatRadioButton {

    /**
     * This is the constructor used when the button is inflated from a layout.
     */
    public UncheckableRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A tap calls toggle, and the RadioButton version only ever checks.
     */
    @Override
    public void toggle() {
        if (isChecked()) {
            // Unchecking first reports this button to the group's listener; clearing the group
            // afterwards lets the next tap check it again.
            setChecked(false);
            if (getParent() instanceof RadioGroup) {
                ((RadioGroup) getParent()).clearCheck();
            }
        } else {
            // Normal checking, which also unchecks the group's other buttons.
            super.toggle();
        }
    }
}
