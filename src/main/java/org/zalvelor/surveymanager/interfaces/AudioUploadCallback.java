/*
 * Single-method callback that hands the implementer a JSON object for audio uploads.
 */
package org.zalvelor.surveymanager.interfaces;

import org.json.JSONObject;

public interface AudioUploadCallback {

    void onAudioUploaded(JSONObject audioObj);
}
