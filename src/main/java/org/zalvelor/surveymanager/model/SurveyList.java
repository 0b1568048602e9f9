/*
 * Describes one survey entry: its name and ID, grouping and subform details, question counts,
 * update time, sync status, geolocations, lock state, repeat limits and version. The Boolean and
 * Integer fields are boxed and can be null, so their getters may return null, and unboxing that
 * result into a primitive throws NullPointerException. SurveyLocked, MinRepeat, MaxRepeat and
 * version are private and no setter or constructor here writes them, so only reflection can set
 * them.
 */
package org.zalvelor.surveymanager.model;

public class SurveyList {
    public String Survey_Name;
    public String SurveyID;
    public Boolean Is_Grouped;
    public Integer SubForms;
    public Integer NQuestions;
    public Integer TotalQuestionInMasterForm;
    public Boolean IsASubform;
    public Integer TotalQuestionsAnswered;
    public String SubQIDs;
    public String JS_File;

    public String UpdatedTime;
    public String SyncStatus;
    public String GeoLocations;
    private Boolean SurveyLocked;

    /**
     * These are primitive ints, so unlike the boxed fields they read as 0, not null, when never
     * set.
     */
    private int MinRepeat, MaxRepeat;
    private String version;

    public String getSurvey_Name() {
        return Survey_Name;
    }

    public void setSurvey_Name(String survey_Name) {
        this.Survey_Name = survey_Name;
    }

    public String getSurveyID() {
        return SurveyID;
    }

    public void setSurveyID(String surveyID) {
        SurveyID = surveyID;
    }

    public Boolean isSurveyGrouped() {
        return Is_Grouped;
    }

    public Integer getSubFormsCount() {
        return SubForms;
    }

    public Integer getTotalQuestionsCount() {
        return NQuestions;
    }

    public Integer getTotalQuestionInMasterForm() {
        return TotalQuestionInMasterForm;
    }

    public Boolean getIsASubform() {
        return IsASubform;
    }

    public Integer getTotalQuestionsAnsweredInSubform() {
        return TotalQuestionsAnswered;
    }

    public String getSubQIDs() {
        return SubQIDs;
    }

    public String getUpdatedTime() {
        return UpdatedTime;
    }

    public String getSyncStatus() {
        return SyncStatus;
    }

    public String getGeoLocations() {
        return GeoLocations;
    }

    public Boolean getSurveyLocked() {
        return SurveyLocked;
    }

    public int getMinRepeat() {
        return MinRepeat;
    }

    public int getMaxRepeat() {
        return MaxRepeat;
    }

    public String getVersion() {
        return version;
    }

}
