/*
 * Gson-mapped record of a survey name, a qID and a response count (read as a string from
 * num_responses), plus a selected flag that is not mapped to any JSON key.
 */
package org.zalvelor.surveymanager.model;

import com.google.gson.annotations.SerializedName;

public class RestorableSurveys {
    @SerializedName("survey_name")
    public String survey_name;
    @SerializedName("qID")
    public String qID;
    @SerializedName("num_responses")
    public String tot_answers;
    public boolean selected;
}
