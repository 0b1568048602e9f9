/*
 * Callback taking an image URL whose implementation returns a JSON object to the caller.
 */
package org.zalvelor.surveymanager.interfaces;

import org.json.JSONObject;

public interface S3UploadCallback {
    JSONObject onComplete(String imageUrl);
}
