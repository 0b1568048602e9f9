/*
 * Shows the survey responses kept in Store in three states, "S" (saved), "Sy" (synced) and "D"
 * (draft), both as counts and as lists sorted newest first. The views are rebuilt on every
 * onResume and again after each successful upload. The sync button disables itself, asks the host
 * BaseActivity for read/write permission, and then startSync posts each saved record as JSON to
 * the URL from R.string.sync through Volley. When the server replies with success true, the record
 * is marked synced and moved from "S" to "Sy" in Store. Tapping any listed record opens
 * FormActivity with that record and the DataManager loaded from disk under its survey name.
 */
package org.zalvelor.surveymanager.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.database.DatabaseReference;

import info.hoang8f.widget.FButton;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.zalvelor.surveymanager.BaseActivity;
import org.zalvelor.surveymanager.FormActivity;
import org.zalvelor.surveymanager.R;
import org.zalvelor.surveymanager.adapter.SyncMapListAdapter;
import org.zalvelor.surveymanager.constants.AppConstant;
import org.zalvelor.surveymanager.interfaces.PermissionCallBack;
import org.zalvelor.surveymanager.model.DataCollect;
import org.zalvelor.surveymanager.model.DataManager;
import org.zalvelor.surveymanager.model.SurveyList;
import org.zalvelor.surveymanager.preference.AppPreference;
import org.zalvelor.surveymanager.utils.AppUtil;
import org.zalvelor.surveymanager.utils.DataUtils;
import org.zalvelor.surveymanager.utils.Store;

public class SyncFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    private static final String TAG = SyncFragment.class.getSimpleName();
    private ProgressDialog mAuthProgressDialog;
    /**
     * Kept so that refresh, which runs from onResume and from the network callback, can find the
     * views after onCreateView has returned.
     */
    private View viewRoot;
    private DatabaseReference mDatabase;
    Map<String, DataCollect> savedHashMap;
    FButton button;
    final String url = "http://192.168.1.3:3000/syncData";
    /**
     * Initial timeout in milliseconds for each sync request's retry policy.
     */
    int timeout = 50000;
    String syncurl;


    public SyncFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewRoot = inflater.inflate(R.layout.fragment_sync, container, false);
        // The server endpoint comes from a string resource, read once the fragment is attached.
        syncurl=getString(R.string.sync);
        return viewRoot;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initButton(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    /**
     * Not cancelable, so the user cannot dismiss it while the upload runs; a new dialog is built
     * on each sync.
     */
    private void initProgressDialog(String title, String message) {
        mAuthProgressDialog = new ProgressDialog(getActivity());
        mAuthProgressDialog.setTitle(title);
        mAuthProgressDialog.setMessage(message);
        mAuthProgressDialog.setCancelable(false);
    }

    private void initButton(View v) {
        button = v.findViewById(R.id.btn_startSync);
        Button anomalyCheckButton = v.findViewById(R.id.btn_anomlyCheck);
        button.setOnClickListener(this);
        anomalyCheckButton.setOnClickListener(this);
        anomalyCheckButton.setOnClickListener(this);
    }

    /**
     * Each count is the size of the merged map that stored() returns for that state.
     */
    private void setStatus(View v) {
        TextView tv_ds = v.findViewById(R.id.tv_synced);
        tv_ds.setText("Surveys Synced: " + stored("Sy").size());

        TextView tv_summary = v.findViewById(R.id.tv_saved);
        tv_summary.setText("Still to Sync: " + stored("S").size());

        tv_summary = v.findViewById(R.id.tv_draft);
        tv_summary.setText("Drafts to be completed:" + stored("D").size());
    }

    /**
     * The responses of every listed survey in one state; Store keeps them per survey, under the
     * state followed by the qID, e.g. "S123".
     */
    private HashMap<String, DataCollect> stored(String surveyVal) {
        HashMap<String, DataCollect> map = new HashMap<>();
        try {
            // Only surveys in the current preference list are looked up, so responses of surveys
            // no longer listed are not counted or shown.
            SurveyList[] surveyLists = AppUtil.getObjectViaJson(mActivity, AppPreference.getlist("surveyList"), SurveyList[].class);
            for (SurveyList surveyList : surveyLists) {
                // Merging through putAll means that a response key appearing under two surveys
                // keeps only the later one. If the list fails to parse, the exception is caught
                // and the map holds whatever was collected up to that point.
                if (Store.instance().get(surveyVal + surveyList.getSurveyID()) != null)
                    map.putAll(Store.instance().get(surveyVal + surveyList.getSurveyID()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    private void setList(View v) {
        //saved surveys
        ListView lv_savedSurvey = v.findViewById(R.id.lv_saved);
        // Each of the three lists is built the same way: stored() for its state, sorted newest
        // first, an empty view for zero rows, a height fitted to the rows, and this fragment as
        // the click handler.
        List<Map.Entry<String, DataCollect>> saved = sortByTime(stored("S"));
        SyncMapListAdapter syncListAdapter = new SyncMapListAdapter(mActivity, saved);
        View emptySave = v.findViewById(R.id.tv_emp_save);
        lv_savedSurvey.setEmptyView(emptySave);
        lv_savedSurvey.setAdapter(syncListAdapter);
        AppUtil.setListViewHeightBasedOnChildren(lv_savedSurvey);
        lv_savedSurvey.setOnItemClickListener(this);


        //synced surveys
        ListView lv_syncedSurvey = v.findViewById(R.id.lv_synced);
        List<Map.Entry<String, DataCollect>> syncedList = sortByTime(stored("Sy"));
        SyncMapListAdapter syncedListAdapter = new SyncMapListAdapter(mActivity, syncedList);
        View emptySync = v.findViewById(R.id.tv_emp_sync);
        lv_syncedSurvey.setEmptyView(emptySync);
        lv_syncedSurvey.setAdapter(syncedListAdapter);
        AppUtil.setListViewHeightBasedOnChildren(lv_syncedSurvey);
        lv_syncedSurvey.setOnItemClickListener(this);


        //draft surveys
        ListView lv_draftSurvey = v.findViewById(R.id.lv_draft);
        List<Map.Entry<String, DataCollect>> draftList = sortByTime(stored("D"));
        SyncMapListAdapter draftListAdapter = new SyncMapListAdapter(mActivity, draftList);
        View emptyDraft = v.findViewById(R.id.tv_emp_draft);
        lv_draftSurvey.setEmptyView(emptyDraft);
        lv_draftSurvey.setAdapter(draftListAdapter);
        AppUtil.setListViewHeightBasedOnChildren(lv_draftSurvey);
        lv_draftSurvey.setOnItemClickListener(this);

    }

    /**
     * Negating compareTo sorts by updated time in descending order, so the latest response comes
     * first. Every entry needs a non-null updated time, because compareTo is called on it.
     */
    private static List<Map.Entry<String, DataCollect>> sortByTime(HashMap source) {

        List<Map.Entry<String, DataCollect>> entries = new LinkedList<Map.Entry<String, DataCollect>>(source.entrySet());

        Collections.sort(entries, new Comparator<Map.Entry<String, DataCollect>>() {

            @Override
            public int compare(Map.Entry<String, DataCollect> entry1,
                               Map.Entry<String, DataCollect> entry2) {
                return -(entry1.getValue().getUpdatedTime().compareTo(entry2.getValue().getUpdatedTime()));
            }
        });
        return entries;
    }


    /**
     * Same pattern as sortByTime, but orders by survey type in descending order.
     */
    private static List<Map.Entry<String, DataCollect>> sortByType(HashMap source) {

        List<Map.Entry<String, DataCollect>> entries = new LinkedList<Map.Entry<String, DataCollect>>(source.entrySet());

        Collections.sort(entries, new Comparator<Map.Entry<String, DataCollect>>() {

            @Override
            public int compare(Map.Entry<String, DataCollect> entry1,
                               Map.Entry<String, DataCollect> entry2) {
                return -(entry1.getValue().getSurveyType().compareTo(entry2.getValue().getSurveyType()));
            }
        });
        return entries;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        SyncMapListAdapter adapter = (SyncMapListAdapter) parent.getAdapter();
        DataCollect data = adapter.getItem(position);
        Intent intent = new Intent(mActivity, FormActivity.class);
        intent.putExtra("DATA", data);
        // The DataManager is read from disk using the record's survey name as the file key and is
        // handed to FormActivity as DATA2.
        DataManager dataManager = (DataManager) DataUtils.getFileFromDisk(getContext(),data.getSurveyName());
        intent.putExtra("DATA2",dataManager);
        try
        {
            String list = AppPreference.getlist("surveyList");
            SurveyList[] surveyLists = AppUtil.getObjectViaJson(mActivity, list, SurveyList[].class);
            for (SurveyList surveyList : surveyLists) {
                if (surveyList.Survey_Name.equalsIgnoreCase(data.getSurveyType())) {
                    break;
                }
            }
            // The activity starts only if the survey list parses; an IOException skips it.
            startActivity(intent);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Counts are set first, then the lists, both from the current Store contents.
     */
    private void refresh() {
        setStatus(viewRoot);
        setList(viewRoot);
    }

    private void startSync() {

        // The token is sent with every record as the "sub" form field.
        String cognito_user_token = AppPreference.getCognitoUserToken();
        initProgressDialog("Loading","Syncing with Database...");

        // Without a network the button is re-enabled and an error dialog is shown instead of a
        // dialog of progress.
        boolean isConnected = AppUtil.isNetworkAvailable(getActivity());
        if (isConnected) {

            try{
            HashMap savedMap = stored("S");
            // With no saved records nothing is sent; the button is re-enabled and a toast says
            // there is nothing to sync.
            if(!savedMap.isEmpty()){
                //saved surveys
                Set set = savedMap.entrySet();
                //show upload status
                mAuthProgressDialog.show();
                Iterator iterator = set.iterator();

                //scan for saved surveys
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    final DataCollect val = (DataCollect) entry.getValue();
                    // Sync time and the "Sy" state are set on the record before sending, so the
                    // uploaded JSON already marks it as synced; the stored record gets them back
                    // after the JSON is built and keeps them only when the server reports success.
                    final Object syncTime = val.toMap().get(DataCollect.SYNC_TIME);
                    final String sentTime = AppConstant.getCurrentTime();
                    val.setSyncTime(sentTime);
                    Log.i(TAG, "Survey Key : " + entry.getKey());
                    val.setSurveyVal("Sy");
                    Log.i(TAG, "SURVEY NAME : " + val.getSurveyName());
                    Map<String, Object> map = val.toMap();
                    final Map<String, String> params = new HashMap<String, String>();
                    //store variables for sending
                    RequestQueue queue = Volley.newRequestQueue(getContext());

                    final JSONObject dataRaw = new JSONObject(map);
                    // The JSON text is fixed here, so the later resets of the record to "S" do not
                    // change what is uploaded.
                    final String data = dataRaw.toString();
                    val.setSurveyVal("S");
                    val.setSyncTime((String) syncTime);

                    StringRequest stringRequest = new StringRequest(Request.Method.POST, syncurl, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try{
                            button.setEnabled(true);
                            mAuthProgressDialog.hide();
                            JSONObject res = new JSONObject(response);
                            // The success field is read as text, so a JSON boolean true and the
                            // string "true" both count as success.
                            String message = res.get("success").toString();
                                if(message.equals("true")){
                                    // Re-applies the sent time and the "Sy" state, then has Store
                                    // move the record out of the saved state into the synced one
                                    // before the views are rebuilt.
                                    val.setSyncTime(sentTime);
                                    val.setSurveyVal("Sy");
                                    Store.instance().moveTo("S","Sy",val);
                                    Toast.makeText(mActivity,"Synced Successfully", Toast.LENGTH_SHORT).show();
                                    refresh();
                                }
                                else{
                                    Toast.makeText(mActivity,"Sync Failed",Toast.LENGTH_SHORT).show();
                                }
                            }catch (Exception e) {
                                Toast.makeText(mActivity, "Sync Failed", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On a network or server error the record keeps its restored "S" state
                            // and old sync time, so it is sent again on the next sync.
                            button.setEnabled(true);
                            Toast.makeText(mActivity, "Sync Failed", Toast.LENGTH_SHORT).show();                   // error
                        }
                    }) {

                        // Volley sends these as form fields in the POST body: the user token and
                        // the survey JSON built above.
                        @Override
                        public Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("sub", cognito_user_token);
                            params.put("survey", data);
                            return params;
                        }
                    };

                    // Each request waits up to timeout milliseconds and then uses Volley's default
                    // retry count and backoff.
                    stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                            timeout,
                            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                    queue.add(stringRequest);
                }
                // The requests are asynchronous, so this runs as soon as all of them are queued,
                // not when their replies arrive.
                if (mAuthProgressDialog.isShowing()) {
                    mAuthProgressDialog.hide();
                }
            }else{
                button.setEnabled(true);
                Toast.makeText(getContext(),getContext().getResources().getString(R.string.no_surveys_to_sync),Toast.LENGTH_SHORT).show();
            }
            }
            catch (Exception e){
                button.setEnabled(true);
                Toast.makeText(getContext(),"Unable to Sync",Toast.LENGTH_SHORT).show();
            }
        } else {
            button.setEnabled(true);
            AppUtil.showErrorDialog(getActivity(), getString(R.string.no_internet));
        }
    }

    private void anamolyCheck() {
        // Copies the map that Store holds under the bare key "S", unlike stored(), which reads
        // per-survey keys made of the state and a survey ID.
        HashMap savedMap = new HashMap((Map) Store.instance().get("S"));
        if(savedMap.isEmpty()){
            return ;
        }
        //saved surveys
        Set set = savedMap.entrySet();
        Iterator iterator = set.iterator();
        //scan for saved surveys
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            final DataCollect val = (DataCollect) entry.getValue();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_startSync:
                Toast.makeText(getContext(), "Sync in Progress", Toast.LENGTH_SHORT).show();
                // The button is disabled before the permission request so repeated taps don't
                // start overlapping syncs. startSync re-enables it on its early exits and in each
                // reply or error callback.
                button.setEnabled(false);
                ((BaseActivity) mActivity).requestReadWritePermission(new PermissionCallBack() {
                    @Override
                    public void permissionGranted(boolean granted) {
                        if (granted) {
                            startSync();
                        }
                    }
                });
                break;
            case R.id.btn_anomlyCheck:
                ((BaseActivity) mActivity).requestReadWritePermission(new PermissionCallBack() {
                    @Override
                    public void permissionGranted(boolean granted) {
                        if (granted) {
                            anamolyCheck();
                        }
                    }
                });
                break;

        }

    }
}
