/*
 * Fetches the signed-in user's surveys from a URL given in the intent, stores them in app
 * preferences, and reports the outcome through the ResultReceiver passed as the "receiver" extra.
 * onHandleIntent checks the stored user token, network availability and the per-user auto-refresh
 * flag, then posts the user and device identifiers on a single-use Volley queue; if any check
 * fails it reports success without a request. savelist flattens each survey row and its subforms
 * into preference entries and one combined "surveyList", builds one company record per super
 * admin, and downloads each company logo. Company records are saved and success sent only after
 * every download reports back; network or parse failures send REFRESH_ERROR.
 */
package org.zalvelor.surveymanager.intentservice;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.jaredrummler.android.device.DeviceName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.zalvelor.surveymanager.constants.Analytics;
import org.zalvelor.surveymanager.constants.AppConstant;
import org.zalvelor.surveymanager.interfaces.CallbackInterface;
import org.zalvelor.surveymanager.preference.AppPreference;
import org.zalvelor.surveymanager.utils.AppHelper;
import org.zalvelor.surveymanager.utils.AppUtil;
import org.zalvelor.surveymanager.utils.DispatchGroup;
import org.zalvelor.surveymanager.utils.DownloadImages;
import org.zalvelor.surveymanager.utils.EventHelper;

public class RefreshSurveysIntentService extends IntentService {
    /**
     * Per-attempt request timeout in milliseconds, fed to the retry policy below.
     */
    int timeout = 3000;
    /**
     * Reassigned on every handled intent and read later by asynchronous callbacks, so a callback
     * reports to whichever receiver was set most recently.
     */
    private ResultReceiver receiver;
    /**
     * Result payload sent with every result code; nothing is put into it, so the code alone
     * carries the outcome.
     */
    private Bundle bundle;
    /**
     * Bucket name and path below form the base of each company logo URL built in savelist.
     */
    private String s3Bucketname="survey-manager";
    private  String s3BucketPath="userProfiles";
    public RefreshSurveysIntentService() {
        super(RefreshSurveysIntentService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is ignored, so no result is sent for it.
        if (intent != null) {
            receiver = intent.getParcelableExtra("receiver");
            bundle = new Bundle();
            final String URLToGetQuestionsList = intent.getStringExtra("localURLToGetQuestionsList");
            // Used both as the "sub" request parameter and to scope the auto-refresh flag to this
            // user.
            final String subid = AppPreference.getCognitoUserToken();
            // Per-user flag key, for example subid "abc" gives "AutoRefreshState_abc"; a null
            // subid gives "AutoRefreshState_null", but the check below then skips the refresh
            // anyway.
            String key = String.format("%s_%s", "AutoRefreshState", subid);
            boolean shouldRefresh = AppPreference.getAutoRefreshState(key);
            if (subid != null && AppUtil.isNetworkAvailable(getApplicationContext()) && shouldRefresh) {
                String eventName = new Analytics.Events().AUTO_REFRESH_SURVEYS;
                Analytics.Properties properties = new Analytics.Properties();
                // This local bundle only carries the analytics event name; it shadows the result
                // bundle field inside this branch.
                Bundle bundle = new Bundle();
                bundle.putString(properties.EVENT, eventName);
                EventHelper.logEvent(getApplicationContext() ,eventName, bundle);
                StringRequest questionslist = new StringRequest(Request.Method.POST,
                        URLToGetQuestionsList, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            savelist(response);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The field is named explicitly because the plain name here would resolve
                        // to the analytics bundle declared in the enclosing branch.
                        receiver.send(AppConstant.Constant.REFRESH_ERROR, RefreshSurveysIntentService.this.bundle);
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> MyData = new HashMap<String, String>();
                        MyData.put("sub", subid);
                        MyData.put("deviceid", AppHelper.getDeviceID());
                        MyData.put("deviceName", DeviceName.getDeviceName());
                        return MyData;
                    }
                };

                // One retry after the first attempt; with multiplier 1.0 Volley doubles the
                // timeout on the retry, so 3000 ms then 6000 ms before the error listener fires.
                questionslist.setRetryPolicy(new DefaultRetryPolicy(
                        timeout,
                        1,
                        1.0f));
                // A new queue per refresh; the response arrives on the main thread after
                // onHandleIntent has returned, and the queue's threads stop once it is delivered.
                final RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
                requestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
                    @Override
                    public void onRequestFinished(Request<Object> request) {
                        requestQueue.stop();
                    }
                });
                requestQueue.add(questionslist);
            } else {
                // Skipping the refresh (no token, no network, or auto-refresh off) still reports
                // REFRESH_SUCCESS, so callers cannot tell a skipped refresh from a completed one
                // by the code.
                receiver.send(AppConstant.Constant.REFRESH_SUCCESS, bundle);
            }
        }
    }

    /**
     * Expects a JSON array whose entries are positional arrays: 0 question list, 1 anomaly, 2
     * cascade location, 3 name, 5 created-at, 6 survey ID, 7 admin ID, 11 subforms, 12
     * geolocations, 13 locked, 14 super admin name, 15 super admin ID, 16 company name, 17 group
     * flag, 18 version. Results build up in finallist, one entry per survey and subform, and
     * companiesList, keyed by super admin ID.
     */
    private void savelist(String response) {
        ArrayList finallist = new ArrayList();
        JSONObject companiesList = new JSONObject();
        try {
            JSONArray surveys = new JSONArray(response);

            ArrayList superAdminIDs = new ArrayList();
            for(int i=0;i<surveys.length();i++){
                // getString returns an element's text whether it is a nested array or an array
                // encoded as a string, and re-parsing handles both.
                JSONArray survey = new JSONArray(surveys.getString(i));
                JSONObject data = new JSONObject();

                String list = survey.getString(0);

                // Rows whose question list is JSON null are skipped entirely and add nothing to
                // either list.
                if(!survey.isNull(0)){
                        // A missing required index throws JSONException, which ends the whole
                        // refresh in the catch at the end.
                        String anamoly = survey.getString(1);
                        String cascadeLocation = survey.getString(2);
                        String surveyName = survey.getString(3);
                        String createdAt = survey.getString(5);
                        String qId = survey.getString(6);
                        String adminID = survey.getString(7);
                        Boolean isLocked = false;
                        // Optional fields at indexes 12 to 16 fall back to an empty string or
                        // false when they are JSON null.
                        if(!survey.isNull(12)){
                            data.put("GeoLocations", survey.getJSONObject(12).toString());
                        }else{
                            data.put("GeoLocations", "");
                        }
                        if (!survey.isNull(13)) {
                            isLocked = survey.getBoolean(13);
                        } else {
                            isLocked = false;
                        }

                        String superAdminName = "";
                        if (!survey.isNull(14)) {
                            superAdminName = survey.getString(14);
                        } else {
                            superAdminName = "";
                        }
                        String companyName = "";
                        if (!survey.isNull(16)) {
                            companyName = survey.getString(16);
                        } else {
                            companyName = "";
                        }

                        String superAdminID = "";
                        if (!survey.isNull(15)) {
                            superAdminID = survey.getString(15);
                            // Only the first row for each super admin creates a company record and
                            // queues a logo download; for IDs A, A, B that is two records and two
                            // downloads, with the company name taken from the first A row.
                            if (!companiesList.has(superAdminID)) {
                                superAdminIDs.add(superAdminID);
                                JSONObject logoInfo = new JSONObject();
                                logoInfo.put("name", companyName);
                                logoInfo.put("logo", "");
                                logoInfo.put("superAdminID", superAdminID);
                                companiesList.put(superAdminID, logoInfo);
                            }
                        } else {
                            superAdminID = "";
                        }

                    String finalVersion = "";
                    if(!survey.isNull(18)){
                        finalVersion = survey.getString(18);
                    }else {
                        finalVersion = "v0";
                    }
                    // List and cascade entries are keyed by survey ID plus version, so "q1" at
                    // "v2" saves under "q1_v2list" and "q1_v2cascade", while anomaly and
                    // created-at use the survey ID alone, as in "q1anomaly".
                    String listKey = String.format("%s_%s", qId, finalVersion);

                        AppPreference.savelatestVersion(qId, finalVersion);
                        AppPreference.saveadminID(adminID, qId);
                    AppPreference.saveSuperAdminID("superAdminID" + qId, superAdminID);
                    AppPreference.saveSuperAdminName("superAdminName" + qId, superAdminName);
                    AppPreference.savelist(list, listKey + "list");
                        AppPreference.saveanomaly(anamoly, qId + "anomaly");
                        AppPreference.savecascade(cascadeLocation,listKey + "cascade");
                        AppPreference.saveUserCreatedAt(createdAt, qId + "createdAt");
                        data.put("Survey_Name", surveyName);
                        data.put("SurveyID", qId);
                        data.put("SurveyLocked", isLocked);

                        Boolean isGroup = false;
                        // NQuestions starts from the master form's question count and grows by
                        // each subform's count, while masterQuestions keeps the master count; 5
                        // master questions plus subforms of 3 and 4 give NQuestions 12,
                        // TotalQuestionInMasterForm 5, SubForms 2.
                        Integer subForms = 0, numQuestions = survey.getJSONArray(0).length();
                        Integer masterQuestions = numQuestions;

                        // Index 17 sets the group flag only when it holds an actual boolean; any
                        // other value leaves it false.
                        if(survey.get(17) instanceof Boolean) {
                            isGroup = survey.getBoolean(17); //get isGroup condition from index 17
                        }

                        // Any non-null subform array forces grouping on, whatever index 17 says; a
                        // JSON null at index 11 reads as the text "null".
                        if(!survey.getString(11).equals("null")){
                            isGroup = true;
                            subForms = survey.getJSONArray(11).length();
                            Integer subFormIndex = 0;
                            JSONArray subFormsList = survey.getJSONArray(11);
                            JSONArray subQIDs = new JSONArray();
                            while(subFormIndex < subForms){
                                JSONObject subForm = subFormsList.getJSONObject(subFormIndex);
                                Integer subFormQuestions = subForm.getJSONArray("question").length();
                                numQuestions = numQuestions + subFormQuestions;
                                String qID = subForm.getString("qID");
                                subQIDs.put(qID);
                                subFormIndex = subFormIndex+1;
                            }
                            data.put("SubQIDs", subQIDs.toString());
                        }

                        data.put("version", finalVersion);

                        data.put("Is_Grouped", isGroup);
                        data.put("SubForms", subForms);
                        data.put("NQuestions", numQuestions);
                        data.put("TotalQuestionInMasterForm", masterQuestions);
                        data.put("IsASubform", false);
                        finallist.add(data);

                        //if section contains sub-sections too
                    if (isGroup) {
                        int subFormIndex = 0;
                        while (subFormIndex < subForms) {
                            // Each subform becomes its own list entry right after its parent,
                            // marked IsASubform with ParentQID pointing back to the parent survey.
                            JSONObject subform = new JSONObject(survey.getJSONArray(11).getString(subFormIndex));
                            JSONObject subformDict = new JSONObject();
                            String value = subform.getString("question");
                            if (value != null) {
                                String subList = subform.getString("question");
                                String subanamoly = subform.getString("anamoly");
                                String subcascadeLocation = subform.getString("cascadeLocation");
                                String subSurveyName = subform.getString("surveyName");
                                String subCreatedAt = subform.getString("createdAt");
                                String subqId = subform.getString("qID");
                                String subadminID = subform.getString("adminID");
                                String sub_version = "";
                                // Subforms without a version key default to "v0", matching the
                                // parent's default.
                                if(subform.has("version") && subform.getString("version") != null){
                                    sub_version = subform.getString("version");
                                }else{
                                    sub_version = "v0";
                                }
                                String subListKey = String.format("%s_%s", subqId, sub_version);
                                AppPreference.savelatestVersion(subqId, sub_version);

                                AppPreference.saveadminID(subadminID, subqId);
                                // Subforms have no super admin or lock fields of their own and
                                // inherit the parent's.
                                AppPreference.saveSuperAdminID("superAdminID" + subqId, superAdminID);
                                AppPreference.saveSuperAdminName("superAdminName" + subqId, superAdminName);
                                AppPreference.savelist(subList, subListKey + "list");
                                AppPreference.saveanomaly(subanamoly, subqId + "anomaly");
                                AppPreference.savecascade(subcascadeLocation, subListKey + "cascade");
                                AppPreference.saveUserCreatedAt(subCreatedAt, subqId + "createdAt");
                                subformDict.put("Survey_Name", subSurveyName);
                                subformDict.put("SurveyID", subqId);
                                subformDict.put("SurveyLocked", isLocked);
                                // A subform counts as ungrouped, with its own questions as both
                                // totals and no answers yet.
                                Integer tempSubForms = 0,
                                        tempNumQuestions = subform.getJSONArray("question").length();
                                subformDict.put("Is_Grouped", false);
                                subformDict.put("SubForms", tempSubForms);
                                subformDict.put("NQuestions", tempNumQuestions);
                                subformDict.put("TotalQuestionInMasterForm", tempNumQuestions);
                                subformDict.put("IsASubform", true);
                                subformDict.put("ParentQID", qId);
                                subformDict.put("TotalQuestionsAnswered", 0);
                                subformDict.put("version", sub_version);

                                finallist.add(subformDict);

                            }
                            subFormIndex = subFormIndex + 1;
                        }
                    }
                }
            }
            // ArrayList.toString joins the JSONObject texts with ", " inside brackets, which reads
            // as a JSON array; the survey list is saved before any logo download starts.
            AppPreference.savelist(finallist.toString(), "surveyList");
            int superAdminLength = superAdminIDs.size();
            // Each download enters the group once and leaves it in exactly one of its two
            // callbacks, keeping enter and leave calls balanced for notify.
            DispatchGroup GCD = new DispatchGroup();
            String pathToLogo = "https://" + s3Bucketname + ".s3.amazonaws.com/"+ s3BucketPath;
            for (int i = 0; i < superAdminLength; i++) {
                GCD.enter();
                String superAdminID = (String) superAdminIDs.get(i);
                // Logo URL is the bucket host, the path and the super admin ID.
                String s3ImageURL = pathToLogo + "/" + superAdminID;
                DownloadImages downloader = new DownloadImages(s3ImageURL, superAdminID, getApplicationContext());
                downloader.download(new CallbackInterface() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            // Only a successful download sets logo to the URL; failed ones keep
                            // the empty logo set when the record was created.
                            JSONObject admin = companiesList.getJSONObject(superAdminID);
                            admin.put("logo", s3ImageURL);
                            companiesList.put(superAdminID, admin);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        GCD.leave();
                    }

                    @Override
                    public void onFailure(String error) {
                        GCD.leave();
                    }
                });
            }

            GCD.notify(new Runnable() {
                @Override
                public void run() {
                    // companiesList is saved and success reported here rather than after the loop,
                    // so both reflect the finished downloads.
                    AppPreference.savelist(companiesList.toString(), "companiesList");
                    receiver.send(AppConstant.Constant.REFRESH_SUCCESS, bundle);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            receiver.send(AppConstant.Constant.REFRESH_ERROR, bundle);
        }
    }
}
