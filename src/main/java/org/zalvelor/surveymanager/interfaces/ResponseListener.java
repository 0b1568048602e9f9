/*
 * Single-method callback receiving a string payload together with a user ID.
 */
package org.zalvelor.surveymanager.interfaces;

public interface ResponseListener {
    void responseReceiver(String string ,String userID);
}
