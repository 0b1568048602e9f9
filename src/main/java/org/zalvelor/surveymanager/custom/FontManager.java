package org.zalvelor.surveymanager.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import java.util.HashMap;

/**
 * Loads font files from the app's "fonts" assets folder once and applies them to text views.
 */
public class FontManager {
    /**
     * One per process, built from the first context passed in; later context arguments are
     * ignored.
     */
    private static FontManager instance;
    private Context context;
    private HashMap<String, Typeface> typefaces = new HashMap<>();

    private FontManager(Context context) {
        // Holds the application context when there is one, so the singleton keeps no activity
        // alive.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized FontManager getInstance(Context context) {
        if (instance == null) {
            instance = new FontManager(context);
        }
        return instance;
    }

    /**
     * Sets the font stored as "fonts/" + fontFile; each file is read from the assets only the
     * first time it is asked for.
     */
    public void setTypeFace(TextView textView, String fontFile) {
        Typeface typeface;
        // Locking the map means each font file is read only once, even under concurrent calls.
        synchronized (typefaces) {
            typeface = typefaces.get(fontFile);
            if (typeface == null) {
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontFile);
                typefaces.put(fontFile, typeface);
            }
        }
        textView.setTypeface(typeface);
    }
}
