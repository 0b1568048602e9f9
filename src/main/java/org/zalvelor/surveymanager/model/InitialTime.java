/*
 * Holds a string index and time pair. The no-argument constructor leaves both null, and setvalue
 * overwrites both together. showtime returns the time as stored, including null, and no method
 * reads index back.
 */
package org.zalvelor.surveymanager.model;

import java.io.Serializable;

public class InitialTime implements Serializable {
    private String index;
    private String time;

    public InitialTime(String index, String time) {
        this.index = index;
        this.time = time;
    }

    public InitialTime() {
        this.index = null;
        this.time = null;
    }

    public void setvalue(String index, String time) {
        this.index = index;
        this.time = time;
    }

    public String showtime() {
        return this.time == null ? null : this.time;
    }

}
