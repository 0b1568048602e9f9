/*
 * Single-method callback reporting whether a permission was granted.
 */
package org.zalvelor.surveymanager.interfaces;

public interface PermissionCallBack {
    void permissionGranted(boolean isPermissionGranted);
}
