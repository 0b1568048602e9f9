/*
 * Data holder that Gson fills from JSON keys such as "Msg" and "Qn_Num", named through
 * @SerializedName. Every field also carries @Expose, which matters only for a Gson instance built
 * to skip fields that lack it. The getters and setters give plain access, and no logic links the
 * fields.
 */
package org.zalvelor.surveymanager.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Anomaly {

    /**
     * The Java field names differ from the JSON keys. For example, popupHeader is read from
     * "Msg_H", so renaming a field is harmless, but changing an annotation value changes which key
     * is parsed.
     */
    @SerializedName("Msg")
    @Expose
    private String anomalyMessage;
    @SerializedName("Msg_H")
    @Expose
    private String popupHeader;
    @SerializedName("Msg_S")
    @Expose
    private String anomalyMessageHindi;
    @SerializedName("Rule")
    @Expose
    private String dependenceRule;
    /**
     * questionNumber is a boxed Integer, so it stays null when the JSON has no "Qn_Num" key.
     */
    @SerializedName("Qn_Num")
    @Expose
    private Integer questionNumber;

    public String getAnomalyMessage() {
        return anomalyMessage;
    }

    public void setAnomalyMessage(String anomalyMessage) {
        this.anomalyMessage = anomalyMessage;
    }

    public String getDependenceRule() {
        return dependenceRule;
    }

    public void setDependenceRule(String dependenceRule) {
        this.dependenceRule = dependenceRule;
    }

    public String getPopupHeader() {
        return popupHeader;
    }

    public void setPopupHeader(String popupHeader) {
        this.popupHeader = popupHeader;
    }

    public Integer getQuestionNumber() {
        return questionNumber;
    }

    public void setQuestionNumber(Integer questionNumber) {
        this.questionNumber = questionNumber;
    }

    public String getAnomalyMessageHindi() {
        return anomalyMessageHindi;
    }

    public void setAnomalyMessageHindi(String anomalyMessageHindi) {
        this.anomalyMessageHindi = anomalyMessageHindi;
    }
}
