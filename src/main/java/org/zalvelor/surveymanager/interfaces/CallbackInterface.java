/*
 * Success-or-failure callback with a string payload; the logo downloads in
 * RefreshSurveysIntentService report through it.
 */
package org.zalvelor.surveymanager.interfaces;

public interface CallbackInterface {
    void onSuccess(String response);
    void onFailure(String error);
}
