/*
 * Logs a Firebase Analytics event, first setting the user id to the stored Cognito token when
 * there is one.
 */
package org.zalvelor.surveymanager.utils;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.zalvelor.surveymanager.constants.Analytics;
import org.zalvelor.surveymanager.preference.AppPreference;

public class EventHelper {
    public static void logEvent(Context context, String eventName, Bundle params){
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);

        Analytics.Properties properties = new Analytics.Properties();

        String sub = AppPreference.getCognitoUserToken();
        if (sub != null){
            firebaseAnalytics.setUserId(sub);
        }

        // Extra fields are added only to a Bundle the caller supplies. The session id and the
        // event time are always added; the profile's mobile number and the token are added when
        // present. A null Bundle logs the bare event.
        if (params!=null) {
            params.putString("session_id", AppPreference.getSessionID());

            String username = null;
            if(AppPreference.getUserProfile() != null) {
                username = AppPreference.getUserProfile().getMobileNumber();
            }
            if (username != null) {
                params.putString(properties.USERNAME, username);
            }
            params.putLong(properties.EVENT_TIME_IN_MS, System.currentTimeMillis());
            if (sub != null) {
                params.putString(properties.SUB_ID, sub);
            }
        }
        firebaseAnalytics.logEvent(eventName, params);
    }
}
