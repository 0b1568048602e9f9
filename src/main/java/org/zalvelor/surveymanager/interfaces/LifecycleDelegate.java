/*
 * Callback pair invoked as the application moves between background and foreground.
 */
package org.zalvelor.surveymanager.interfaces;

public interface LifecycleDelegate {

    void onAppBackgrounded();
    void onAppForegrounded();
}
