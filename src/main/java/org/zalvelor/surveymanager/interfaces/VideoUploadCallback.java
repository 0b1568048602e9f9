/*
 * Single-method callback delivering a JSON object for a video upload.
 */
package org.zalvelor.surveymanager.interfaces;

import org.json.JSONObject;

    public interface VideoUploadCallback {
        void onVideoUploaded(JSONObject videoObj);
    }
