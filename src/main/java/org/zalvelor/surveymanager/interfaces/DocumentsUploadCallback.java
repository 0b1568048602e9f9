/*
 * Single-method callback delivering a JSON object when document work completes.
 */
package org.zalvelor.surveymanager.interfaces;

import org.json.JSONObject;

public interface DocumentsUploadCallback {

    void onComplete(JSONObject docObj);
}
