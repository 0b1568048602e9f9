// Stand-in for Firebase Analytics, which no registry serves here: every logged event (name and a
// copy of its parameters) is logged with android.util.Log and kept in memory, where tests read it
// through FirebaseAnalytics.getLoggedEvents().
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    private static final List<LoggedEvent> loggedEvents = new CopyOnWriteArrayList<>();
    private static FirebaseAnalytics instance;

    private String userId;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new FirebaseAnalytics();
        return instance;
    }

    /**
     * Every event logged so far, oldest first; tests may clear() it.
     */
    public static List<LoggedEvent> getLoggedEvents() {
        return loggedEvents;
    }

    public void setUserId(String id) {
        userId = id;
        Log.d(TAG, "setUserId " + id);
    }

    /**
     * Any name is kept here; the real SDK rejects invalid names, such as ones over 40 characters.
     */
    public void logEvent(String name, Bundle params) {
        Bundle copy = params == null ? new Bundle() : new Bundle(params);
        loggedEvents.add(new LoggedEvent(name, copy, userId));
        Log.d(TAG, "logEvent " + name + " " + copy);
    }

    public static class LoggedEvent {
        public final String name;
        public final Bundle params;
        public final String userId;

        LoggedEvent(String name, Bundle params, String userId) {
            this.name = name;
            this.params = params;
            this.userId = userId;
        }
    }
}
