/*
 * Holds an index string and a time string, both null after the no-argument constructor. setvalue
 * overwrites both at once, and showtime returns time, which is null until one of them is set.
 */
package org.zalvelor.surveymanager.model;

import java.io.Serializable;

public class UpdateTime implements Serializable {
    private String index;
    private String time;

    public UpdateTime(String index, String time) {
        this.index = index;
        this.time = time;
    }


    public UpdateTime() {
        this.index = null;
        this.time = null;
    }

    public void setvalue(String index, String time) {
        this.index = index;
        this.time = time;
    }

    public String showtime() {
        if (time == null) {
            return null;
        } else return time;
    }


}
