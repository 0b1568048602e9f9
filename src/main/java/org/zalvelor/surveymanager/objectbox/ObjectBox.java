package org.zalvelor.surveymanager.objectbox;

import android.content.Context;

import io.objectbox.BoxStore;

import org.zalvelor.surveymanager.dbModels.MyObjectBox;

/**
 * Holds the app's single BoxStore, built once from the application context.
 */
public class ObjectBox {
    private static BoxStore boxStore;

    /**
     * Each call builds a new BoxStore and replaces the one held. get returns null until this has
     * run once.
     */
    public static void init(Context context) {
        boxStore = MyObjectBox.builder().androidContext(context.getApplicationContext()).build();
    }

    public static BoxStore get() {
        return boxStore;
    }
}
