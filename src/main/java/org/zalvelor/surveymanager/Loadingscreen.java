/*
 * Fetches the signed-in user's survey list from a remote endpoint when the screen opens, flattens
 * it into per-survey and per-subform summaries, and stores those plus each survey's raw questions,
 * anomaly and cascade data in AppPreference. Companies are collected from the surveys' super admin
 * fields, one per super admin ID, and a logo download from an S3 path is started for each. Once
 * the DispatchGroup notify callback runs, the company map is saved and CompaniesActivity replaces
 * this screen. On a network error the spinner is swapped for a refresh button that restarts the
 * activity.
 */
package org.zalvelor.surveymanager;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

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
import org.zalvelor.surveymanager.interfaces.CallbackInterface;
import org.zalvelor.surveymanager.preference.AppPreference;
import org.zalvelor.surveymanager.utils.AppHelper;
import org.zalvelor.surveymanager.utils.AppUtil;
import org.zalvelor.surveymanager.utils.DispatchGroup;
import org.zalvelor.surveymanager.utils.DownloadImages;

/**
 * Loading screen whose only job is the survey-list request and its post-processing; it shows a
 * spinner until it either navigates away or shows the refresh button.
 */
public class Loadingscreen extends BaseActivity{

    String url;
    String url1;
    String fetchquestionurl;
    String fetchlisturl;
    String subid;
    /**
     * Maps each super admin ID to an object with name, logo and superAdminID, e.g. "abc" ->
     * {"name":"Acme","logo":"","superAdminID":"abc"}; rebuilt on every response.
     */
    JSONObject companies;
    /**
     * Super admin IDs in the order they were first seen, without duplicates, used to drive the
     * logo downloads.
     */
    private ArrayList<String> superAdminIDs;
    /**
     * Per-attempt request timeout in milliseconds, passed to the retry policy.
     */
    int timeout = 3000;
    String localURLToGetQuestionsList;

    RequestQueue requestQueue;
    RequestQueue requestQueue1;
    ProgressBar progressBar;
    StringRequest stringRequest;
    Button refresh;

    private String s3Bucketname = "survey-manager";
    private String s3BucketPath = "userProfiles";
    /**
     * Filled by AWSS3Setup; logo URLs are this prefix plus "/" plus a super admin ID.
     */
    private String publicURL ="";

    /**
     * Builds the views, prepares the POST request with its response and error handlers, and queues
     * it; everything after the response happens inside the listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loadingscreen);

        // The user token is read once here and sent as the "sub" form parameter.
        subid = AppPreference.getCognitoUserToken();

        // Must run before the request is queued, because the response handler builds logo URLs
        // from publicURL.
        AWSS3Setup();
        fetchlisturl = getString(R.string.fetchlist);
        fetchquestionurl = getString(R.string.fetchquestion);
        // The survey list is requested from this endpoint.
        localURLToGetQuestionsList = "https://api.questionnaire.example/getQuestionList";
        url1 = getString(R.string.url1);
        url = getString(R.string.url);
        progressBar = findViewById(R.id.mainSpinner1);
        refresh = findViewById(R.id.btn_refresh);
        refresh.setVisibility(View.GONE);
        // Refresh relaunches this activity with the same intent, so onCreate runs again and issues
        // a fresh request.
        refresh.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 Intent intent = getIntent();
                 finish();
                 startActivity(intent);
             }
        });


        requestQueue1 = Volley.newRequestQueue(getApplicationContext());
        stringRequest = new StringRequest(Request.Method.POST, localURLToGetQuestionsList,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        ArrayList<JSONObject> surveyDetails  = new ArrayList<JSONObject>();
                        // Reset per response so companies from an earlier run are not carried
                        // over.
                        companies = new JSONObject();
                        try {
                            JSONArray allSurveyObj = new JSONArray(response);
                            // Created inside the try, so it stays null if the body is not a JSON
                            // array; the null check before the downloads depends on this.
                            superAdminIDs = new ArrayList<String>();
                            for (int i = 0; i <allSurveyObj.length(); i++ ) {
                                // Each element is itself parsed as a positional array: 0
                                // questions, 1 anomaly, 2 cascade, 3 name, 5 creation time, 6 qID,
                                // 7 admin ID, 11 subforms, 12 geolocations, 13 locked, 14 super
                                // admin name, 15 super admin ID, 16 company name, 17 grouped flag,
                                // 18 version.
                                JSONArray surveyObj = new JSONArray(allSurveyObj.getString(i));
                                JSONObject surveyDetailJSON = new JSONObject();

                                String question  = surveyObj.getString(0);
                                // Rows whose question entry is null are skipped and add nothing to
                                // preferences, the list or the companies.
                                if (surveyObj.isNull(0)) { continue; }
                                String anamoly   = surveyObj.getString(1);
                                String cascade   = surveyObj.getString(2);
                                String surveyName = surveyObj.getString(3);
                                String createdAt = surveyObj.getString(5);
                                String qID       = surveyObj.getString(6);
                                String adminID   = surveyObj.getString(7);
                                // Optional columns fall back to false or the empty string when the
                                // value is JSON null.
                                Boolean surveyLocked = (surveyObj.isNull(13)) ? false : surveyObj.getBoolean(13);
                                String superAdminID = (surveyObj.isNull(15)) ? "" : surveyObj.getString(15);
                                String superAdminName = (surveyObj.isNull(14)) ? "" : surveyObj.getString(14);
                                String companyName = (surveyObj.isNull(16)) ? "" : surveyObj.getString(16);
                                if(!surveyObj.isNull(12)) {
                                    // Geolocations are kept as a serialized JSON string, or ""
                                    // when absent.
                                    surveyDetailJSON.put("GeoLocations", surveyObj.getJSONObject(12).toString());
                                } else {
                                    surveyDetailJSON.put("GeoLocations", "");
                                }

                                // Only the first survey seen for a super admin registers the
                                // company, so its company name wins; a null ID never creates one.
                                if (!surveyObj.isNull(15) && !companies.has(superAdminID)) {

                                    superAdminIDs.add(superAdminID);

                                    JSONObject company = new JSONObject();

                                    company.put("name", companyName);
                                    company.put("logo", "");
                                    company.put("superAdminID", superAdminID);

                                    companies.put(superAdminID, company);

                                }

                                // A missing version becomes "v0"; qID 42 with no version gives
                                // versionAndqID "42_v0".
                                String version = (!surveyObj.isNull(18)) ? surveyObj.getString(18) : "v0";
                                String versionAndqID = String.format("%s_%s", qID, version);

                                // Data is stored per survey under keys built from the IDs, e.g.
                                // for qID 42 and version v0: "42_v0list", "42_v0cascade",
                                // "42anomaly", "42createdAt", "superAdminID42",
                                // "superAdminName42".
                                AppPreference.savelatestVersion(qID, version);
                                AppPreference.saveadminID(adminID, qID);
                                AppPreference.saveSuperAdminID("superAdminID" + qID, superAdminID);
                                AppPreference.saveSuperAdminName("superAdminName" +qID, superAdminName);
                                AppPreference.savelist(question, versionAndqID + "list");
                                AppPreference.saveanomaly(anamoly, qID + "anomaly");
                                AppPreference.savecascade(cascade, versionAndqID + "cascade");
                                AppPreference.saveUserCreatedAt(createdAt, qID + "createdAt");

                                surveyDetailJSON.put("Survey_Name", surveyName);
                                surveyDetailJSON.put("SurveyID", qID);
                                surveyDetailJSON.put("SurveyLocked", surveyLocked);
                                Boolean Is_Grouped =  false;
                                Integer SubForms = 0, NQuestions = 0, TotalQuestionInMasterForm = 0;

                                // Index 0 must be a JSON array here; otherwise the exception ends
                                // parsing of all remaining rows.
                                TotalQuestionInMasterForm = surveyObj.getJSONArray(0).length();
                                NQuestions = TotalQuestionInMasterForm;
                                // Only a real boolean true marks the survey grouped; a string
                                // "true" does not.
                                if ((surveyObj.get(17) instanceof Boolean) && (surveyObj.getBoolean(17) == true)) {
                                    Is_Grouped =  true;
                                }

                                // A subform list is present unless index 11 reads as the text
                                // "null"; its presence alone also marks the survey grouped.
                                if(!surveyObj.getString(11).equals("null")) {
                                    Is_Grouped =  true;
                                    SubForms = surveyObj.getJSONArray(11).length();
                                    JSONArray subQuestions = surveyObj.getJSONArray(11);
                                    JSONArray subQIDs = new JSONArray();

                                    // NQuestions counts the master form questions plus those of every subform
                                    for (Integer subFormIndex = 0; subFormIndex < SubForms; subFormIndex++) {
                                        JSONObject subQuestion = subQuestions.getJSONObject(subFormIndex);
                                        // Example: a master form with 5 questions and subforms of
                                        // 3 and 4 gives SubForms 2, NQuestions 12,
                                        // TotalQuestionInMasterForm 5.
                                        Integer subQuestionCount = subQuestion.getJSONArray("question").length();

                                        NQuestions += subQuestionCount;
                                        subQIDs.put(subQuestion.getString("qID"));
                                    }

                                    // Subform IDs are kept in their list order as a serialized
                                    // JSON array.
                                    surveyDetailJSON.put("SubQIDs", subQIDs.toString());

                                }

                                surveyDetailJSON.put("version", version);
                                surveyDetailJSON.put("Is_Grouped", Is_Grouped);
                                surveyDetailJSON.put("SubForms", SubForms);
                                surveyDetailJSON.put("NQuestions", NQuestions);
                                surveyDetailJSON.put("TotalQuestionInMasterForm", TotalQuestionInMasterForm);
                                surveyDetailJSON.put("IsASubform", false);

                                // The parent entry is added before its subforms, so the saved list
                                // reads parent then its subforms in order.
                                surveyDetails.add(surveyDetailJSON);

                                // A survey grouped only through index 17 still has SubForms 0, so
                                // this loop adds nothing for it.
                                if (Is_Grouped) {
                                    for (int subFormIndex = 0; subFormIndex < SubForms; subFormIndex++) {
                                        // Each subform is parsed again from its string form and
                                        // must carry question, anamoly, cascadeLocation,
                                        // surveyName, createdAt, qID and adminID.
                                        JSONObject subQGroup = new JSONObject(surveyObj.getJSONArray(11).getString(subFormIndex));
                                        JSONObject subFormObj = new JSONObject();
                                        question  = subQGroup.getString("question");

                                        if (question != null) {
                                            anamoly = subQGroup.getString("anamoly");
                                            cascade = subQGroup.getString("cascadeLocation");
                                            surveyName = subQGroup.getString("surveyName");
                                            createdAt = subQGroup.getString("createdAt");
                                            qID = subQGroup.getString("qID");
                                            adminID = subQGroup.getString("adminID");
                                            // Subform version defaults to "v0" like the parent,
                                            // giving keys such as "77_v0list" for subform 77.
                                            String subQuestionVersion = (subQGroup.has("version") && subQGroup.getString("version") != null) ? subQGroup.getString("version") : "v0";
                                            String subVersionAndqID = String.format("%s_%s", qID, subQuestionVersion);

                                            AppPreference.savelatestVersion(qID, subQuestionVersion);
                                            AppPreference.saveadminID(adminID, qID);
                                            // Subforms inherit the parent's super admin ID and
                                            // name, since they carry none of their own.
                                            AppPreference.saveSuperAdminID("superAdminID" + qID, superAdminID);
                                            AppPreference.saveSuperAdminName("superAdminName" + qID, superAdminName);
                                            AppPreference.savelist(question, subVersionAndqID + "list");
                                            AppPreference.saveanomaly(anamoly, qID + "anomaly");
                                            AppPreference.savecascade(cascade, subVersionAndqID + "cascade");
                                            AppPreference.saveUserCreatedAt(createdAt, qID + "createdAt");

                                            subFormObj.put("Survey_Name", surveyName);
                                            subFormObj.put("SurveyID", qID);
                                            subFormObj.put("SurveyLocked", surveyLocked);
                                            Boolean subIsGrouped = false;
                                            Integer subSubForms = 0;
                                            // A subform counts only its own questions and is never
                                            // grouped itself.
                                            Integer subQuestionTotal = subQGroup.getJSONArray("question").length();

                                            subFormObj.put("Is_Grouped", subIsGrouped);
                                            subFormObj.put("SubForms", subSubForms);
                                            subFormObj.put("NQuestions", subQuestionTotal);
                                            subFormObj.put("TotalQuestionInMasterForm", subQuestionTotal);
                                            subFormObj.put("IsASubform", true);
                                            // Read from the row again because qID now holds the
                                            // subform's ID.
                                            subFormObj.put("ParentQID", surveyObj.getString(6));
                                            subFormObj.put("TotalQuestionsAnswered", 0);
                                            subFormObj.put("version", subQuestionVersion);

                                            surveyDetails.add(subFormObj);
                                        }
                                    }
                                }

                            }

                        } catch (Exception e) { Log.d("res", e.getMessage()); }

                        // Saved even when parsing failed partway: entries collected before the
                        // exception are kept, and a body that is not an array gives "[]".
                        AppPreference.savelist(surveyDetails.toString(), "surveyList");

                        // Zero when parsing failed before the list was created, in which case no
                        // downloads start.
                        final int superAdminCount = (superAdminIDs != null) ? superAdminIDs.size() : 0;
                        DispatchGroup GCD = new DispatchGroup();

                        for (int i = 0; i < superAdminCount; i++) {
                            // Every enter is matched by exactly one leave, in either onSuccess or
                            // onFailure, so a failed download still balances the group.
                            GCD.enter();
                            final String superAdminID = superAdminIDs.get(i);
                            String s3ImageURL = String.format("%s/%s", publicURL, superAdminID);
                            DownloadImages downloadImage = new DownloadImages(s3ImageURL, superAdminID, getApplicationContext());
                            downloadImage.download(new CallbackInterface() {
                                @Override
                                public void onSuccess(String data) {
                                    try {
                                        JSONObject company = companies.getJSONObject(superAdminID);
                                        // Only a successful download sets the logo; on failure the
                                        // company keeps the empty logo.
                                        company.put("logo", s3ImageURL);
                                        companies.put(superAdminID, company);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    GCD.leave();
                                }

                                @Override
                                public void onFailure(String data) {
                                    GCD.leave();
                                }
                            });
                        }

                        // Saving companiesList and navigating are done in the group's notify
                        // callback rather than right after the loop; finish removes the loading
                        // screen from the back stack.
                        GCD.notify(new Runnable() {
                            @Override
                            public void run() {
                                AppPreference.savelist(companies.toString(), "companiesList");
                                Intent intent = new Intent(getApplicationContext(), CompaniesActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        });
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On any request error the spinner is hidden and the refresh button shown, letting
                // the user restart the load.
                hideProgressDialog();

                AppUtil.showErrorDialog(Loadingscreen.this, "Error getting questions");

                progressBar.setVisibility(View.GONE);
                refresh.setVisibility(View.VISIBLE);

            }
        }) {
            // Sent as form fields of the POST body: user token, device ID and device name.
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("sub", subid);
                params.put("deviceid", AppHelper.getDeviceID());
                params.put("deviceName", DeviceName.getDeviceName());
                return params;
            }
        };

        // One retry after the first 3000 ms attempt, with Volley's default backoff multiplier
        // lengthening the timeout for the retry.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                timeout,
                1 ,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue = Volley.newRequestQueue(getApplicationContext());
        // Each start makes both queues; their threads stop once the survey list request ends
        // (requestQueue1 carries no request).
        requestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                requestQueue1.stop();
                requestQueue.stop();
            }
        });
        // Volley runs the request on its own threads and delivers the listeners above on the main
        // thread.
        requestQueue.add(stringRequest);
    }

    private void AWSS3Setup() {
        publicURL = String.format("https://%s.s3.amazonaws.com/%s", s3Bucketname, s3BucketPath);
    }

}
