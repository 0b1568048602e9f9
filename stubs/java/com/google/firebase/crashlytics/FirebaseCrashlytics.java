// Stand-in for Firebase Crashlytics, which no registry serves here: it records and logs whether
// crash collection is enabled; nothing is sent anywhere.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {

    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    private boolean collectionEnabled;

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    /**
     * Kept only in memory here; the real setting persists across app launches.
     */
    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
        Log.d(TAG, "crash collection enabled: " + collectionEnabled);
    }
}
