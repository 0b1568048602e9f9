/*
 * Single-method callback delivering a JSON answer object on completion.
 */
package org.zalvelor.surveymanager.interfaces;

import org.json.JSONObject;

public interface UploadCompleteCallbackInterface {
    void onComplete(JSONObject answerObject);
}
