/*
 * Survey submission record that Firebase Realtime Database maps as a bean. @IgnoreExtraProperties
 * lets stored keys with no matching property be skipped, and the public no-argument constructor
 * lets the database build instances. toMap builds a second, key-value form using the string
 * constants as key names. The bean form comes from the getters and setters instead, so the two
 * forms can name the same value differently, such as qID versus questionaireID. The four counters
 * are boxed Integers, and their int getters turn null into 0.
 */
package org.zalvelor.surveymanager.model;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@IgnoreExtraProperties
public class DataCollect implements Serializable{

    /**
     * These constants are the key names toMap writes. Changing one changes where that value is
     * stored in the map form.
     */
    public static final String SURVEY_NAME = "surveyName";
    public static final String SURVEY_TYPE = "surveyType";
    public static final String SURVEY_VAL = "surveyVal";
    public static final String UPDATE_TIME = "updatedTime";
    public static final String USER_NAME = "userName";
    public static final String SURVEY_TIME = "surveyTime";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String QUESTIONAIRE_ID = "questionaireID";
    public static final String FORM_TYPE = "formType";

    public static final String SYNC_TIME = "syncTime";
    /**
     * In toMap these short keys carry the initialtime and finaltime lists, not the iT and fT
     * arrays.
     */
    public static final String INITIAL_TIME = "inT";
    public static final String FINAL_TIME="fnT";
    public static final String PROFILE_Name="profileName";
    public static final String GROUP_ID = "groupID";

    public static final String QUESTION = "question";
    public static final String FLAG = "flag";
    /**
     * Keys for the four counters. toMap writes the boxed fields directly, so an unset counter is
     * stored as null in the map, while gettq and the other getters report 0.
     */
    public static final String TOTAL_QUESTIONS = "tq";
    public static final String TOTAL_MANDATORY_QUESTIONS = "tmq";
    public static final String TOTAL_ANSWERED = "ta";
    public static final String TOTAL_MANDATORY_ANSWERED = "tma";


    /**
     * Starts as an empty list, so getQuestion returns null only after setQuestion is given null.
     */
    private List<Object> question =new ArrayList<>();

    private String surveyName;
    private String surveyType;

    private String surveyVal;
    private String userName;
    private long surveyTime;
    private String updatedTime;
    private String syncTime;
    private String profileName;
    private String groupID;
    private String formType;
    private String questionnaireId;
    private Integer totalQuestions;
    private Integer totalMandatoryQuestions;
    private Integer totalAnswered;
    private Integer totalMandatoryAnswered;
    private String version;

    /**
     * iT and fT are public and can be read directly, as well as through getItime/setItime and
     * getFtime/setFtime. toMap does not include them.
     */
    public Object[] iT;
    public Object[] fT;
    private double lat;
    private double lng;
    /**
     * count is filled only by the long constructor or setCount, and toMap leaves it out.
     */
    private Object[] count;
    /**
     * aN is read and written through getAnomoly and setAnomoly, and toMap leaves it out.
     */
    public Object[] aN;



    /**
     * initialtime and finaltime start empty. These two lists are what toMap writes under "inT" and
     * "fnT".
     */
    private ArrayList<Object> initialtime = new ArrayList<>();



    private ArrayList<Object> finaltime =new ArrayList<>();


    public DataCollect(){

    }

    /**
     * Fields not passed here keep their defaults: the time lists stay empty, the counters stay
     * null and the coordinates stay 0.0.
     */
    public DataCollect(boolean flag, String surveyName, String surveyType, String surveyVal,
                       String userName, String updatedTime, long surveyTime) {
        this.surveyName = surveyName;
        this.surveyType = surveyType;
        this.surveyVal = surveyVal;
        this.userName = userName;
        this.surveyTime = surveyTime;
        this.updatedTime = updatedTime;

    }
    /**
     * Stores the passed lists and arrays by reference, so later changes the caller makes to them
     * show up here. groupID, formType, questionnaireId, the counters and the coordinates stay at
     * their defaults.
     */
    public DataCollect(boolean flag, String surveyName, String surveyType, String surveyVal,
                       String userName, String updatedTime, long surveyTime,ArrayList<Object> inTime,ArrayList<Object> fnTime, Object[] count,Object[] itime,Object[] ftime,String profileName) {
        this.surveyName = surveyName;
        this.surveyType = surveyType;
        this.surveyVal = surveyVal;
        this.userName = userName;
        this.surveyTime = surveyTime;
        this.updatedTime = updatedTime;
        this.initialtime=inTime;
        this.finaltime=fnTime;
        this.iT=    itime;
        this.fT=ftime;
        this.profileName=profileName;
        this.count=count;



    }


    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();

        result.put(SURVEY_NAME, surveyName);
        result.put(SURVEY_TYPE, surveyType);
        result.put(SURVEY_VAL, surveyVal);
        result.put(UPDATE_TIME, updatedTime);
        result.put(USER_NAME, userName);
        result.put(SURVEY_TIME, surveyTime);
        result.put(SYNC_TIME, syncTime);
        result.put(INITIAL_TIME, initialtime);
        result.put(FINAL_TIME, finaltime);
        result.put(PROFILE_Name, profileName);

        result.put(QUESTION, question);
        result.put(TOTAL_QUESTIONS, totalQuestions);
        result.put(TOTAL_ANSWERED, totalAnswered);
        result.put(TOTAL_MANDATORY_QUESTIONS, totalMandatoryQuestions);
        result.put(TOTAL_MANDATORY_ANSWERED, totalMandatoryAnswered);

        result.put(GROUP_ID, groupID);
        result.put(FORM_TYPE, formType);
        result.put(QUESTIONAIRE_ID, questionnaireId);
        result.put(LATITUDE, lat);
        result.put(LONGITUDE, lng);


        return result;
    }
    public List<Object> getQuestion() {
        return question;
    }

    public void setQuestion(List<Object> question) {
        this.question = question;
    }

    public Object[] getCount() {
        return count;
    }

    public void setCount(Object[] count) {
        this.count = count;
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

    public void setSurveyType(String surveyType) {
        this.surveyType = surveyType;
    }

    public String getSurveyVal() {
        return surveyVal;
    }

    public void setSurveyVal(String surveyVal) {
        this.surveyVal = surveyVal;
    }

    public String getUserName() {return userName; }


    public void setUserName(String userName) { this.userName = userName;  }

    public long getSurveyTime() {
        return surveyTime;
    }

    public void setSurveyTime(long surveyTime) {
        this.surveyTime = surveyTime;
    }

    public String getUpdatedTime() {
        return updatedTime;
    }


    public void setUpdatedTime(String updatedTime) { this.updatedTime = updatedTime; }

    /**
     * syncTime has no getter, so the only way it leaves this object is through toMap under
     * "syncTime".
     */
    public void setSyncTime(String syncTime) {
        this.syncTime = syncTime;
    }

    /**
     * getItime/setItime are the bean accessors for the public iT array, and getFtime/setFtime do
     * the same for fT.
     */
    public Object[] getItime(){
        return iT;
    }

    public void setItime(Object[] itime){
        this.iT=itime;
    }

    public Object[] getFtime(){
        return fT;
    }




    public ArrayList<Object> getInitialtime() { return this.initialtime; }

    public void setInitialtime(ArrayList<Object> initialtime) { this.initialtime=initialtime; }

    public ArrayList<Object> getFinaltime() { return this.finaltime; }

    public void setFinaltime(ArrayList<Object> finaltime) { this.finaltime=finaltime; }

    /**
     * getAnomoly and setAnomoly are the bean accessors for aN.
     */
    public Object[] getAnomoly() { return this.aN; }

    public void setAnomoly(Object[] anomoly) { this.aN=anomoly; }

    public void setFtime(Object[] ftime){
        this.fT=ftime;
    }




    public String getProfileName() { return this.profileName; }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public String getGroupID() {
        return this.groupID;
    }


    public void setFormType(String formType) {
        this.formType = formType;
    }

    public String getFormType() {
        return this.formType;
    }


    /**
     * questionnaireId appears as the bean property "qID", while toMap writes it under
     * "questionaireID".
     */
    public void setqID(String questionnaireId) {
        this.questionnaireId = questionnaireId;
    }

    public String getqID() {
        return this.questionnaireId;
    }


    /**
     * lat and lng are primitives that default to 0.0, so an unset location cannot be told apart
     * from coordinates 0,0.
     */
    public void setLatitude(double lat) {
        this.lat = lat;
    }
    public void setLongitude(double lng) {
        this.lng = lng;
    }

    public double getLatitude(){
        return lat;
    }
    public double getLongitude(){
        return lng;
    }




    /**
     * Each counter getter maps a null field to 0. For example, with totalAnswered unset, getta()
     * returns 0 while toMap stores null under "ta".
     */
    public int gettq() {
        return totalQuestions != null ? totalQuestions : 0;
    }
    public int getta() {
        return totalAnswered != null ? totalAnswered : 0;
    }
    public int gettmq() {
        return totalMandatoryQuestions != null ? totalMandatoryQuestions : 0;
    }
    public int gettma() {
        return totalMandatoryAnswered != null ? totalMandatoryAnswered : 0;
    }
    /**
     * These setters autobox the int, so once a counter is set through them it is never null again.
     */
    public void settq(int qc) {
        this.totalQuestions = qc;
    }
    public void setta(int qc) {
        this.totalAnswered = qc;
    }
    public void settmq(int mqc) {
        this.totalMandatoryQuestions = mqc;
    }
    public void settma(int mqc) {
        this.totalMandatoryAnswered = mqc;
    }
    /**
     * version has accessors but toMap does not write it.
     */
    public String getVersion() { return this.version; }
    public void setVersion(String version) { this.version = version; }




}
