/*
 * Firebase-mapped survey record. @IgnoreExtraProperties skips stored keys with no matching
 * property. Only question, surveyName, surveyType and surveyTime have getters, and iT and fT are
 * public. flag, surveyVal, profileName and the two time lists are private with no getter, so only
 * this class can read them.
 */
package org.zalvelor.surveymanager.model;

import com.google.firebase.database.IgnoreExtraProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@IgnoreExtraProperties
public class DataManager implements Serializable{

    private boolean flag;
    private List<Object> question =new ArrayList<>();
    private String surveyName;
    private String surveyType;
    private String surveyVal;
    private long surveyTime;
    public Object[] iT;
    public Object[] fT;
    private String profileName;
    /**
     * initialTime and finalTime start as empty lists. The long constructor replaces them with the
     * caller's references, so a null argument leaves them null.
     */
    private ArrayList<Object> initialTime = new ArrayList<>();


    private ArrayList<Object> finalTime=new ArrayList<>();





    public DataManager(){
        // Default constructor required for calls to DataSnapshot.getValue(DataManager.class);
    }

    /**
     * Stores only flag, question, the three survey strings and surveyTime. profileName stays null
     * and the time lists stay empty.
     */
    public DataManager(boolean flag, List<Object> question, String surveyName, String surveyType,
                       String surveyVal,String quesField,String profileName, String updates, long surveyTime) {
        this.flag = flag;
        this.question = question;
        this.surveyName = surveyName;
        this.surveyType = surveyType;
        this.surveyVal = surveyVal;
        this.surveyTime = surveyTime;

    }

    /**
     * This constructor ignores count and pId. The profile name
     * comes from profileNames, not profileName.
     */
    public DataManager(boolean flag, List<Object> question, String surveyName, String surveyType,
                       String surveyVal,String quesField,String profileName, String updates, long surveyTime,ArrayList<Object> inTime,ArrayList<Object> fnTime, Object[] count,Object[]itime,Object[]ftime,Object[]pId,String profileNames) {
        this.flag = flag;
        this.question = question;
        this.surveyName = surveyName;
        this.surveyType = surveyType;
        this.surveyVal = surveyVal;
        this.surveyTime = surveyTime;
        this.profileName=profileNames;
        this.initialTime=inTime;
        this.finalTime=fnTime;
        this.iT=itime;
        this.fT=ftime;


    }







    /**
     * This is the only way to fill profileName after the short constructor.
     */
    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public List<Object> getQuestion() {
        return question;
    }

    public void setQuestion(List<Object> question) {
        this.question = question;
    }


    public String getSurveyName() {
        return surveyName;
    }

    public void setSurveyName(String surveyName) {
        this.surveyName = surveyName;
    }

    public String getSurveyType() {
        return surveyType;
    }

    public long getSurveyTime() {
        return surveyTime;
    }

}
