/*
 * Single-method callback reporting completion with a boolean success flag.
 */
package org.zalvelor.surveymanager.interfaces;

public interface EventListener {

    void onComplete(boolean success);
}
