/*
 * Two-outcome callback: confirm passes a JSON user-data object, cancel passes nothing.
 */
package org.zalvelor.surveymanager.interfaces;

import org.json.JSONObject;

public interface OnRestoreSurveyConfirmChanges {
    void onConfirm(JSONObject userData);
    void onCancel();
}
