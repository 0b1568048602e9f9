/*
 * Turns activity resumes and trim-memory signals into single foreground and background events for
 * the delegate. One boolean records the current state: a resume while it is false sets it and
 * reports foreground, and a TRIM_MEMORY_UI_HIDDEN trim while it is true clears it and reports
 * background. Because each transition checks the flag first, repeated resumes or trims in the same
 * state report nothing. All other callbacks are empty.
 */
package org.zalvelor.surveymanager.utils;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Bundle;

import org.zalvelor.surveymanager.interfaces.LifecycleDelegate;

/**
 * Tells the delegate when the app comes to the foreground (an activity resumes while the app was
 * in the background) and when it goes to the background (its UI is hidden).
 */
public class AppLifecycleHandler implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {
    private final LifecycleDelegate lifecycleDelegate;
    /**
     * Starts false, so the first activity resume is reported as a foreground event.
     */
    private boolean appInForeground;

    public AppLifecycleHandler(Application application, LifecycleDelegate lifecycleDelegate) {
        this.lifecycleDelegate = lifecycleDelegate;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Moving between activities inside the app resumes each one, but only the first resume
        // after backgrounding notifies.
        if (!appInForeground) {
            appInForeground = true;
            lifecycleDelegate.onAppForegrounded();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        // Other trim levels are ignored; the flag check stops a second background report.
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN && appInForeground) {
            appInForeground = false;
            lifecycleDelegate.onAppBackgrounded();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
    }
}
