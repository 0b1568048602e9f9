/*
 * Single-method callback delivering a JSON node for a WebP upload.
 */
package org.zalvelor.surveymanager.interfaces;

import org.json.JSONObject;

public interface WebPtoNodeCallback {
    void webPUploaded(JSONObject node);
}
