/*
 * Pairs a version number with a count and a checked flag that starts as false. Version and count
 * are fixed at construction, so only the checked state can change later, through setChecked and
 * getChecked.
 */
package org.zalvelor.surveymanager.model;

public class RestorableSurveysWithVersions {
    private int version, count;
    private boolean isChecked;

    public RestorableSurveysWithVersions(int version, int count) {
        this.version = version;
        this.count = count;
        isChecked = false;
    }

    public int getVersion() {
        return version;
    }

    public int getCount() {
        return count;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public boolean getChecked() {
        return isChecked;
    }
}
