/*
 * Shows one group of a grouped survey: a master form with its progress and sync state, plus a list
 * of the sub-forms whose parent is that master. onCreate reads the launch extras and gathers the
 * saved and synced records of the master and of each sub-form from Store. It keeps the records
 * whose group ID matches and indexes them in jo. newSurveyUI then builds the sub-form list from
 * the stored survey list, overlays each recorded sub-form's counts, time and sync status, and
 * fills in the master header. fillMasterForm and onItemClick both open FormActivity, passing the
 * stored record and DataManager when jo holds one for the chosen question ID and otherwise the
 * form file, then log a selection event.
 */
package org.zalvelor.surveymanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.app.progresviews.ProgressWheel;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.zalvelor.surveymanager.adapter.SubFormsListAdapter;
import org.zalvelor.surveymanager.constants.Analytics;
import org.zalvelor.surveymanager.model.DataCollect;
import org.zalvelor.surveymanager.model.DataManager;
import org.zalvelor.surveymanager.model.SurveyList;
import org.zalvelor.surveymanager.preference.AppPreference;
import org.zalvelor.surveymanager.utils.AppUtil;
import org.zalvelor.surveymanager.utils.DataUtils;
import org.zalvelor.surveymanager.utils.EventHelper;
import org.zalvelor.surveymanager.utils.Store;

/**
 * Acts as its own list click listener, so onItemClick handles taps on the sub-form list that
 * newSurveyUI sets up.
 */
public class GroupedFormActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    public String js_file, Survey_name,SubQIDs;
    public Boolean Is_grouped;
    public SurveyList[] surveyLists;
    private String from;
    /**
     * Records of this group keyed first by groupID and then by question ID, each holding the
     * DataCollect under item, its DataManager under dm and the form type under formID; it stays
     * empty when no record matches, which both launch methods read as nothing stored yet.
     */
    private JSONObject jo;
    private String surveyListJson;
    private String VERSION = "version";
    private String version;
    private JSONArray list = new JSONArray();
    /**
     * Entries of the stored survey list that are sub-forms of Q_id; newSurveyUI appends to it and
     * then updates those entries in place.
     */
    private JSONArray subforms = new JSONArray();
    private String groupID;
    DataCollect item;
    DataManager dm;
    /**
     * map merges every record found for the master and its sub-forms, while savedMap and syncedMap
     * are reused as holders for each single Store lookup.
     */
    HashMap<String,DataCollect> map,savedMap,syncedMap;
    private Boolean isthere;
    private String Master_survey_name;
    public String Q_id;
    /**
     * Master form question counts from the launch intent, defaulting to 0; they drive the progress
     * wheel and decide whether sub-forms may be opened.
     */
    public Integer TotalQuestionsInMasterForm;
    public Integer TotalQuestionsFilledInMasterForm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grouped_form);

        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The same set of extras is handed on to FormActivity by both launch methods, so the group
        // context is carried forward.
        js_file = getIntent().getStringExtra("FORM");
        Survey_name = getIntent().getStringExtra("NAME");
        Master_survey_name = getIntent().getStringExtra("MASTER_FORM_NAME");
        Q_id = getIntent().getStringExtra("QID");
        Is_grouped = getIntent().getBooleanExtra("ISGROUPED", false);
        TotalQuestionsInMasterForm = getIntent().getIntExtra("TOTALQUESTIONSINMASTERFORM", 0);
        TotalQuestionsFilledInMasterForm = getIntent().getIntExtra("TOTALQUESTIONSFILLEDINMASTERFORM", 0);
        groupID = getIntent().getStringExtra("GROUPID");
        SubQIDs = getIntent().getStringExtra("SUBQIDS");
        from = getIntent().getStringExtra("FROM");
        version = getIntent().getStringExtra(VERSION);

        if (Survey_name != null && getSupportActionBar() != null)
            getSupportActionBar().setTitle(Survey_name);

        map = new HashMap();
        savedMap = new HashMap();
        syncedMap = new HashMap();
        jo = new JSONObject();
        isthere = false;

        try {
            // Store keeps records under the question ID prefixed with S for saved and Sy for
            // synced; when neither exists for the master, the sub-forms are not looked up and the
            // screen is built with an empty jo.
            savedMap = (HashMap) Store.instance().get("S" + Q_id);
            syncedMap = (HashMap) Store.instance().get("Sy" + Q_id);
            if(savedMap == null && syncedMap == null) {
                newSurveyUI();
            }
            else {
                // Synced entries are merged after saved ones, so for a key present in both the
                // synced record replaces the saved one.
                if (null != savedMap)
                    map.putAll(savedMap);
                if (null != syncedMap)
                    map.putAll(syncedMap);
                // SubQIDs is a JSON-style array string: for ["12","15"] the brackets are cut, the
                // quotes removed and the rest split on commas, giving 12 and 15.
                ArrayList<String> subForms = new ArrayList<String>(Arrays.asList(SubQIDs.substring(1, SubQIDs.length() - 1).replaceAll("\"", "").split(",")));
                for (int i = 0; i < subForms.size(); i++) {
                    // Each sub-form's records are merged the same way and after the master's, so a
                    // sub-form entry replaces a master entry under the same key.
                    savedMap = (HashMap) Store.instance().get("S" + subForms.get(i));
                    syncedMap = (HashMap) Store.instance().get("Sy" + subForms.get(i));
                    if (null != savedMap)
                        map.putAll(savedMap);
                    if (null != syncedMap)
                        map.putAll(syncedMap);
                }

                // Every branch ends in newSurveyUI; the branches differ only in what jo holds when
                // it runs.
                if (map.size() > 0) {
                    Iterator<String> iterator = map.keySet().iterator();
                    JSONObject object = new JSONObject();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        // Only records of this activity's group are kept; the rest of the merged
                        // map is ignored.
                        if (map.get(key).getGroupID().equals(groupID)) {
                            JSONObject record = new JSONObject();
                            item = map.get(key);
                            // The DataManager is read from disk by the record's survey name and
                            // stored beside it, so a launch can hand both to FormActivity.
                            dm = (DataManager) DataUtils.getFileFromDisk(this, item.getSurveyName());
                            String formType = item.getFormType();
                            String questionId = item.getqID();

                            record.put("item", item);
                            record.put("dm", dm);
                            record.put("formID", formType);
                            // Keyed by question ID, so when several matching records share an ID
                            // only the last one iterated, in the map's unspecified order, is kept.
                            object.put(questionId, record);
                            isthere = true;
                        }
                    }
                    // jo gets the group entry only when at least one record matched, so otherwise
                    // it stays empty.
                    if (isthere) {
                        jo.put(groupID, object);
                    }
                    newSurveyUI();
                }
                else
                {
                    newSurveyUI();
                }
            }
        } catch (Exception  e) {
            // Any exception while gathering records ends onCreate here; if it is thrown before
            // newSurveyUI runs, the screen is not filled in.
            e.printStackTrace();
        }
    }

    private void newSurveyUI() {
        //updating subform details with groupid attached
        surveyListJson = AppPreference.getlist("surveyList");
        // If the stored list does not parse, list keeps its earlier value, empty on first use, and
        // no sub-forms are found.
        try {
            list = new JSONArray(surveyListJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String parentQID = Q_id;
        for (int i = 0; i < list.length(); i++) {

            try {
                JSONObject jsonObject = list.getJSONObject(i);
                // An entry counts as a sub-form of this master only when IsASubform is true and
                // its ParentQID equals the master's question ID; an entry missing either key
                // throws and is skipped by the catch.
                if (jsonObject.getBoolean("IsASubform") && jsonObject.getString("ParentQID").equals(parentQID)) {
                    subforms.put(jsonObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        for (int subformIndex = 0; subformIndex < subforms.length(); subformIndex++) {
            JSONObject subform = null;
            String sid;
            try {
                subform = subforms.getJSONObject(subformIndex);
                sid = subform.getString("SurveyID");
                // The overlay applies only to sub-forms that have a record in this group; the
                // others keep the values from the stored list.
                if (jo.length() > 0 && jo.getJSONObject(groupID).length() > 0 && jo.getJSONObject(groupID).has(sid)) {

                    DataCollect item = (DataCollect) jo.getJSONObject(groupID).getJSONObject(sid).get("item");
                    int anscount = item.getta();
                    int ques = item.gettq();
                    // Negative counts from the record are clamped to 0 before they are shown.
                    if (anscount < 0)
                        anscount = 0;
                    if (ques < 0)
                        ques = 0;
                    subform.put("TotalQuestionsAnswered", anscount);
                    subform.put("NQuestions", ques);
                    subform.put("UpdatedTime", item.getUpdatedTime());
                    // A sync value containing Sy marks the sub-form as synced; any other value
                    // shows as unsynced.
                    if (item.getSurveyVal().contains("Sy")) {
                        subform.put("SyncStatus", "Synced");
                    } else {
                        subform.put("SyncStatus", "Unsynced");
                    }
                    // subform is the same object already held at this index, so writing it back
                    // keeps the entry in its place.
                    subforms.put(subformIndex, subform);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            // The finished sub-form JSON is mapped into SurveyList objects that back the list
            // adapter and are read back in onItemClick.
            surveyLists = AppUtil.getObjectViaJson(this, subforms.toString(), SurveyList[].class);
        } catch ( final IOException e) {
            e.printStackTrace();
        }

        TextView master_form_name = findViewById(R.id.master_form_name);
        if(Master_survey_name != null)
            master_form_name.setText( Master_survey_name );
        else
            master_form_name.setText( Survey_name );

        // Shown as filled over total, for example 3/4.
        String questions_response = TotalQuestionsFilledInMasterForm + "/" + TotalQuestionsInMasterForm;
        double count = 0;
        double rotationAng = 0;
        if(TotalQuestionsInMasterForm > 0) {
            // Example: 3 filled of 4 gives count 75.0 and rotationAng 270, so the wheel receives
            // the share of a full 360-degree turn; with a total of 0 both stay 0 and no division
            // happens.
            count = (((double) TotalQuestionsFilledInMasterForm / TotalQuestionsInMasterForm) * 100);
            rotationAng = (count / 100) * 360;
        }

        ProgressWheel pw = findViewById(R.id.wheelprogress);
        if(pw != null) {
            pw.setStepCountText(questions_response);
            pw.setPercentage((int) rotationAng);
        }

        ((TextView) findViewById(R.id.master_form_total_questions)).setText(String.format(getString(R.string.questions) + ": %s", TotalQuestionsInMasterForm));

        try {
            if (jo.has(groupID)){
                JSONObject grouIDJSONObject = jo.getJSONObject(groupID);
                // The master's last-update and sync views are made visible only when this group
                // holds a record for the master's own question ID.
                if ( grouIDJSONObject.length() > 0 && grouIDJSONObject.has(Q_id)) {
                    DataCollect item = (DataCollect) jo.getJSONObject(groupID).getJSONObject(Q_id).get("item");
                    findViewById(R.id.master_view).setVisibility( View.VISIBLE);
                    findViewById(R.id.master_sync_layout).setVisibility( View.VISIBLE);
                    TextView lastupdated = findViewById(R.id.last_edit);
                    try {
                        SimpleDateFormat targetDateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm a", Locale.US);
                        // The update time is parsed with the pattern Date.toString produces and
                        // shown as day/month/year with a 12-hour clock; if parsing fails, the
                        // label keeps its layout text.
                        Date date = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.US).parse(item.getUpdatedTime());
                        lastupdated.setText(String.format(getString(R.string.last_updated_on) + " %s", targetDateFormat.format(date)));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    View colorcode = findViewById(R.id.syncStatus);
                    TextView syncStatusText = findViewById(R.id.syncStatusText);

                    // Sy is tested first because it also contains S; with the checks reversed,
                    // synced records would be shown as unsynced. A value containing none of Sy, S
                    // or D leaves the indicator as laid out.
                    if (item.getSurveyVal().contains("Sy")) {
                        colorcode.setBackground(ContextCompat.getDrawable(this, R.drawable.synced));
                        syncStatusText.setText(R.string.synced);
                        syncStatusText.setTextColor(ContextCompat.getColor(this, R.color.synced));
                    } else if (item.getSurveyVal().contains("S") || (item.getSurveyVal().contains("D"))) {
                        colorcode.setBackground(ContextCompat.getDrawable(this, R.drawable.unsynced));
                        syncStatusText.setText(R.string.unsynced);
                        syncStatusText.setTextColor(ContextCompat.getColor(this, R.color.unsynced));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // With no sub-forms for this master, neither an adapter nor a click listener is set on the
        // list.
        if (subforms != null && subforms.length() > 0) {
            try {
                ListView lv = findViewById(R.id.sublv);
                lv.setAdapter(new SubFormsListAdapter(this, surveyLists));
                lv.setOnItemClickListener(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow closes this screen and returns to the previous one.
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens FormActivity for the master form, marking it with FORMTYPE master and passing its own
     * question ID as both QID and PARENTQID.
     */
    public void fillMasterForm(View v){
        Intent mIntent = new Intent(this, FormActivity.class);
        mIntent.putExtra(VERSION, version);
        // An empty jo means no record exists for this group, so the form file is passed and the
        // form starts without stored answers.
        if( jo.length() == 0 ){
            mIntent.putExtra("FORM", js_file);
            mIntent.putExtra("NAME", Survey_name);
            mIntent.putExtra("MASTER_FORM_NAME", Master_survey_name);
            mIntent.putExtra("TOTALQUESTIONSINMASTERFORM", TotalQuestionsInMasterForm);
            mIntent.putExtra("TOTALQUESTIONSFILLEDINMASTERFORM", TotalQuestionsFilledInMasterForm);
            mIntent.putExtra("QID", Q_id);
            mIntent.putExtra("PARENTQID", Q_id);
            mIntent.putExtra("ISGROUPED", Is_grouped);
            mIntent.putExtra("GROUPID", groupID);
            mIntent.putExtra("FORMTYPE", "master");
            mIntent.putExtra("SUBQIDS", SubQIDs);
            mIntent.putExtra("FROM", from);
        }
        else{
            try {
                JSONObject grouIDJSONObject = jo.getJSONObject(groupID);
                // With a stored master record, the record and its DataManager go as DATA and
                // DATA2, and no form file is passed.
                if( grouIDJSONObject.length() > 0  && grouIDJSONObject.has(Q_id)) {
                    DataCollect item = (DataCollect) grouIDJSONObject.getJSONObject(Q_id).get("item");
                    DataManager dm = (DataManager) grouIDJSONObject.getJSONObject(Q_id).get("dm");
                    mIntent.putExtra("DATA", item);
                    mIntent.putExtra("DATA2", dm);
                    mIntent.putExtra("NAME", Survey_name);
                    mIntent.putExtra("MASTER_FORM_NAME", Master_survey_name);
                    mIntent.putExtra("TOTALQUESTIONSINMASTERFORM", TotalQuestionsInMasterForm);
                    mIntent.putExtra("TOTALQUESTIONSFILLEDINMASTERFORM", TotalQuestionsFilledInMasterForm);
                    mIntent.putExtra("QID", Q_id);
                    mIntent.putExtra("PARENTQID", Q_id);
                    mIntent.putExtra("ISGROUPED", Is_grouped);
                    mIntent.putExtra("GROUPID", groupID);
                    mIntent.putExtra("FORMTYPE", "master");
                    mIntent.putExtra("SUBQIDS", SubQIDs);
                    mIntent.putExtra("FROM", from);
                }
                else{
                    // The group has records but none for the master, so it starts from the form
                    // file just as in the empty case.
                    mIntent.putExtra("FORM", js_file);
                    mIntent.putExtra("NAME", Survey_name);
                    mIntent.putExtra("MASTER_FORM_NAME", Master_survey_name);
                    mIntent.putExtra("TOTALQUESTIONSINMASTERFORM", TotalQuestionsInMasterForm);
                    mIntent.putExtra("TOTALQUESTIONSFILLEDINMASTERFORM", TotalQuestionsFilledInMasterForm);
                    mIntent.putExtra("QID", Q_id);
                    mIntent.putExtra("PARENTQID", Q_id);
                    mIntent.putExtra("ISGROUPED", Is_grouped);
                    mIntent.putExtra("GROUPID", groupID);
                    mIntent.putExtra("FORMTYPE", "master");
                    mIntent.putExtra("SUBQIDS", SubQIDs);
                    mIntent.putExtra("FROM", from);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The analytics event is logged after the activity starts and tags the selection as the
        // master form of a grouped survey.
        startActivity(mIntent);

        Analytics.Events eventsRef = new Analytics.Events();
        Analytics.Pages pagesRef = new Analytics.Pages();
        Analytics.Properties propertiesRef = new Analytics.Properties();

        String event = eventsRef.ON_SURVEY_SELECTED;
        Bundle args = new Bundle();
        args.putString(propertiesRef.ORIGIN_PAGE, pagesRef.GROUPED_FORMS);
        args.putString(propertiesRef.SURVEY_NAME, Survey_name);
        args.putString(propertiesRef.MASTER_FORM_NAME, Master_survey_name);
        args.putString(propertiesRef.QID, Q_id);
        args.putBoolean(propertiesRef.GROUPED_FORM, true);
        args.putString(propertiesRef.GROUP_ID, groupID);
        args.putString(propertiesRef.SUB_QIDS, SubQIDs);
        args.putString(propertiesRef.GROUPED_FORM_TYPE, propertiesRef.MASTER_FORM);
        EventHelper.logEvent(this, event, args);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {

            // Sub-forms stay locked until the master is complete: 2 filled of 5 shows the toast
            // and returns, while a total of 0 never blocks.
            if (TotalQuestionsFilledInMasterForm < TotalQuestionsInMasterForm) {
                Toast.makeText(this, getString(R.string.complete_master_form), Toast.LENGTH_LONG).show();
                return;
            }

            // The adapter is the SubFormsListAdapter set in newSurveyUI, so position indexes the
            // surveyLists it was built from.
            SubFormsListAdapter adapter = (SubFormsListAdapter) parent.getAdapter();
            SurveyList item = adapter.getItem(position);
            if (item == null) return;

            String name = item.getSurvey_Name();
            String qId = item.getSurveyID();

            Intent mIntent = new Intent(this, FormActivity.class);
            mIntent.putExtra(VERSION, item.getVersion());
            if( jo.length() == 0 ){
                mIntent.putExtra("FORM", js_file);
                mIntent.putExtra("NAME", name);
                mIntent.putExtra("MASTER_FORM_NAME", Master_survey_name);
                mIntent.putExtra("TOTALQUESTIONSINMASTERFORM", TotalQuestionsInMasterForm);
                mIntent.putExtra("TOTALQUESTIONSFILLEDINMASTERFORM", TotalQuestionsFilledInMasterForm);
                mIntent.putExtra("QID", qId);
                mIntent.putExtra("PARENTQID", Q_id);
                mIntent.putExtra("ISGROUPED", Is_grouped);
                mIntent.putExtra("GROUPID", groupID);
                mIntent.putExtra("FORMTYPE", "subform");
                mIntent.putExtra("SUBQIDS", SubQIDs);
                mIntent.putExtra("FROM", from);
            }
            else{
                try {
                    JSONObject grouIDJSONObject = jo.getJSONObject(groupID);
                    // A stored sub-form record is passed as DATA and DATA2 together with the form
                    // file; without one, only the form file is passed.
                    if( grouIDJSONObject.length() > 0 && grouIDJSONObject.has(qId)) {
                        DataCollect storedItem = (DataCollect) grouIDJSONObject.getJSONObject(qId).get("item");
                        DataManager dm = (DataManager) grouIDJSONObject.getJSONObject(qId).get("dm");
                        mIntent.putExtra("DATA", storedItem);
                        mIntent.putExtra("DATA2", dm);
                        mIntent.putExtra("FORM", js_file);
                        mIntent.putExtra("NAME", name);
                        mIntent.putExtra("MASTER_FORM_NAME", Master_survey_name);
                        mIntent.putExtra("TOTALQUESTIONSINMASTERFORM", TotalQuestionsInMasterForm);
                        mIntent.putExtra("TOTALQUESTIONSFILLEDINMASTERFORM", TotalQuestionsFilledInMasterForm);
                        mIntent.putExtra("QID", qId);
                        mIntent.putExtra("PARENTQID", Q_id);
                        mIntent.putExtra("ISGROUPED", Is_grouped);
                        mIntent.putExtra("GROUPID", groupID);
                        mIntent.putExtra("FORMTYPE", "subform");
                        mIntent.putExtra("SUBQIDS", SubQIDs);
                        mIntent.putExtra("FROM", from);
                    }
                    else {
                        mIntent.putExtra("FORM", js_file);
                        mIntent.putExtra("NAME", name);
                        mIntent.putExtra("MASTER_FORM_NAME", Master_survey_name);
                        mIntent.putExtra("TOTALQUESTIONSINMASTERFORM", TotalQuestionsInMasterForm);
                        mIntent.putExtra("TOTALQUESTIONSFILLEDINMASTERFORM", TotalQuestionsFilledInMasterForm);
                        mIntent.putExtra("QID", qId);
                        mIntent.putExtra("PARENTQID", Q_id);
                        mIntent.putExtra("ISGROUPED", Is_grouped);
                        mIntent.putExtra("GROUPID", groupID);
                        mIntent.putExtra("FORMTYPE", "subform");
                        mIntent.putExtra("SUBQIDS", SubQIDs);
                        mIntent.putExtra("FROM", from);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            startActivity(mIntent);

            Analytics.Events eventsRef = new Analytics.Events();
            Analytics.Pages pagesRef = new Analytics.Pages();
            Analytics.Properties propertiesRef = new Analytics.Properties();

            String event = eventsRef.ON_SURVEY_SELECTED;
            Bundle args = new Bundle();
            args.putString(propertiesRef.ORIGIN_PAGE, pagesRef.GROUPED_FORMS);
            args.putString(propertiesRef.SURVEY_NAME, name);
            args.putString(propertiesRef.MASTER_FORM_NAME, Master_survey_name);
            // QID in this event is the master's ID, while SURVEY_NAME carries the sub-form's name.
            args.putString(propertiesRef.QID, Q_id);
            args.putBoolean(propertiesRef.GROUPED_FORM, true);
            args.putString(propertiesRef.GROUP_ID, groupID);
            args.putString(propertiesRef.SUB_QIDS, SubQIDs);
            args.putString(propertiesRef.GROUPED_FORM_TYPE, propertiesRef.SUB_FORM);
            EventHelper.logEvent(this, event, args);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
