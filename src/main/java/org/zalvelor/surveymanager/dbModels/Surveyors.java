/*
 * Record stored as a Surveyors row: an id, a subid, and a lastlogin string.
 */
package org.zalvelor.surveymanager.dbModels;

public class Surveyors {
    public long id;
    public String subid;
    public String lastlogin;
}
