/*
 * Two-outcome callback: confirm passes survey details with a list of version strings; cancel
 * passes nothing.
 */
package org.zalvelor.surveymanager.interfaces;

import java.util.ArrayList;

import org.json.JSONObject;

public interface OnRestoreSurveyWithVersionConfirmChanges {
    void onRestoreConfirm(JSONObject surveyDetails, ArrayList<String> versions);
    void onRestoreCancel();
}
