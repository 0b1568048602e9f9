/*
 * Single-method callback reporting completion with a boolean state.
 */
package org.zalvelor.surveymanager.interfaces;

public interface SurveyorEntryCallback {
    void onComplete(boolean state);
}
