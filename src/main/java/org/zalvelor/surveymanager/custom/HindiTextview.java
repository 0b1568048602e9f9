/*
 * A TextView that applies a font file through FontManager. The file name comes either from code or
 * from the fontFile XML attribute, with "mangal.ttf" as the fallback. The chosen name is kept so
 * getCTypeFace can report it.
 */
package org.zalvelor.surveymanager.custom;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import org.zalvelor.surveymanager.R;

public class HindiTextview extends TextView {
    private String typeFace;
    private Context context;
    private ColorStateList textColors;

    public HindiTextview(Context context, String fontFile) {
        super(context);
        this.context = context;
        setCTypeFace(fontFile);
        this.textColors = getTextColors();
    }

    public HindiTextview(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        TypedArray attributes = context.obtainStyledAttributes(attributeSet, R.styleable.TextView);
        // The attribute is read before recycle(), since a TypedArray must not be used after it is
        // returned.
        String fontFile = attributes.getString(R.styleable.TextView_fontFile);
        attributes.recycle();
        // A missing or empty attribute both fall back to the default file.
        if (TextUtils.isEmpty(fontFile)) {
            fontFile = "mangal.ttf";
        }
        setCTypeFace(fontFile);
        this.textColors = getTextColors();
    }

    public String getCTypeFace() {
        return this.typeFace;
    }

    public void setCTypeFace(String fontFile) {
        this.typeFace = fontFile;
        // A null name is still stored but skips FontManager, leaving the current typeface in
        // place.
        if (fontFile != null) {
            FontManager.getInstance(this.context).setTypeFace(this, fontFile);
        }
    }
}
