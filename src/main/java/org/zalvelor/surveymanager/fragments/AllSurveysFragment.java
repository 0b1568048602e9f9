/*
 * Lists every saved response for one survey by merging the three maps the Store keeps under "D",
 * "S" and "Sy" plus the survey's qID into one list sorted newest first. onCreate builds that list
 * and onViewCreated hands it to a static adapter. A tap looks up the survey's entry in the saved
 * survey list to choose between the grouped and the plain form screen. Only the plain form is
 * started for a result, and its request code 1 brings the list back through refresh, which
 * rebuilds the same merged list and pushes it into the adapter.
 */
package org.zalvelor.surveymanager.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.zalvelor.surveymanager.FormActivity;
import org.zalvelor.surveymanager.GroupedFormActivity;
import org.zalvelor.surveymanager.R;
import org.zalvelor.surveymanager.SurveyDetails;
import org.zalvelor.surveymanager.adapter.AllSurveysAdapter;
import org.zalvelor.surveymanager.constants.Analytics;
import org.zalvelor.surveymanager.model.DataCollect;
import org.zalvelor.surveymanager.model.DataManager;
import org.zalvelor.surveymanager.preference.AppPreference;
import org.zalvelor.surveymanager.utils.DataUtils;
import org.zalvelor.surveymanager.utils.EventHelper;
import org.zalvelor.surveymanager.utils.Store;

/**
 * Displays all the offline done survey.
 */

public class AllSurveysFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private ListView listView;
    /**
     * Union of the three stored maps, keyed as in the Store; only onCreate fills it, since refresh
     * builds its own local map.
     */
    HashMap<String, DataCollect> map;
    /**
     * Entries of map sorted newest first; it stays null if onCreate throws, and the adapter is
     * then built with null.
     */
    List allSurveysMap;
    /**
     * Static, so every instance shares it and refresh updates whichever adapter the latest
     * onViewCreated created.
     */
    public static AllSurveysAdapter surveyListAdapter;
    private String qID;
    private String VERSION = "version";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The arguments must carry "qID"; with no arguments this line throws and the catch
            // leaves both map and the sorted list null.
            qID = getArguments().getString("qID");
            map = new HashMap<String, DataCollect>();
            HashMap<String, DataCollect> dMap = (HashMap<String, DataCollect>) Store.instance().get("D" + qID);
            HashMap<String, DataCollect> sMap = (HashMap<String, DataCollect>) Store.instance().get("S" + qID);
            HashMap<String, DataCollect> syMap = (HashMap<String, DataCollect>) Store.instance().get("Sy" + qID);

            // The order of the putAll calls decides duplicates: a key found in more than one map
            // keeps the value copied last, so "Sy" wins over "S", and "S" wins over "D".
            if (dMap != null)
                map.putAll(dMap);
            if (sMap != null)
                map.putAll(sMap);
            if (syMap != null)
                map.putAll(syMap);
            allSurveysMap = sortByTime(map);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_all_surveys, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        try {
            listView = view.findViewById(R.id.lv_survey);
            surveyListAdapter = new AllSurveysAdapter(mActivity, allSurveysMap);
            listView.setAdapter(surveyListAdapter);
            listView.setOnItemClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Within this class, only the plain form launch uses request code 1, so only returning
        // from that screen refreshes the list.
        if (requestCode == 1) {
            refresh();
        }
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AllSurveysAdapter mapListAdapter = (AllSurveysAdapter) parent.getAdapter();
        // A null item ends the tap with no screen and no analytics event.
        DataCollect allSurvey = mapListAdapter.getItem(position);
        if (allSurvey == null)
            return;
        String qID = allSurvey.getqID();
        JSONObject surveyListItem = new JSONObject();
        // The saved survey list is a JSON array string. A parse failure, or a field read with
        // getString that is missing, throws JSONException; it is caught at the end, and nothing
        // after the failing step runs.
        String surveyList = AppPreference.getlist("surveyList");
        try {
            JSONArray slist = new JSONArray(surveyList);
            int count = slist.length();
            for (int i = 0; i < count; i++) {
                JSONObject survey = slist.getJSONObject(i);
                // SurveyID is matched case-insensitively. If nothing matches, surveyListItem stays
                // an empty object, so the tap takes the plain form path with no name and a null
                // version.
                if (survey.getString("SurveyID").equalsIgnoreCase(qID)) {
                    surveyListItem = survey;
                    break;
                }
            }
            String version = null;

            if (surveyListItem.has(VERSION))
                version = surveyListItem.getString(VERSION);

            // FLAG_ACTIVITY_CLEAR_TOP reuses a GroupedFormActivity already in the task by closing
            // the activities above it. It is started without a result, so coming back from it does
            // not refresh this list.
            if (surveyListItem.has("Is_Grouped") && surveyListItem.getBoolean("Is_Grouped")) {
                Intent intent = new Intent(mActivity, GroupedFormActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("NAME", surveyListItem.getString("Survey_Name"));
                intent.putExtra("MASTER_FORM_NAME", surveyListItem.getString("Survey_Name"));
                intent.putExtra("QID", qID);
                intent.putExtra("ISGROUPED", true);
                intent.putExtra("GROUPID", allSurvey.getGroupID());
                intent.putExtra("TOTALQUESTIONSINMASTERFORM", allSurvey.gettmq());
                intent.putExtra("TOTALQUESTIONSFILLEDINMASTERFORM", allSurvey.gettma());
                // Survey_Name and SubQIDs are read with getString, so a grouped entry that lacks
                // either one throws before startActivity.
                intent.putExtra("SUBQIDS", surveyListItem.getString("SubQIDs"));
                intent.putExtra("FROM", "manage");
                intent.putExtra(VERSION, version);
                intent.putExtra("DATA", allSurvey);
                // DATA2 carries the object read from disk under the response's survey name; a null
                // result passes through the cast unchanged.
                intent.putExtra("DATA2", (DataManager) DataUtils.getFileFromDisk(getContext(), allSurvey.getSurveyName()));
                startActivity(intent);
            } else {
                Intent intent = new Intent(mActivity, FormActivity.class);
                if (surveyListItem.has("Survey_Name"))
                    intent.putExtra("NAME", surveyListItem.getString("Survey_Name"));
                intent.putExtra(VERSION, version);
                intent.putExtra("DATA", allSurvey);
                intent.putExtra("DATA2", (DataManager) DataUtils.getFileFromDisk(getContext(), allSurvey.getSurveyName()));
                startActivityForResult(intent, 1);

            }

            //send analytics event
            Analytics.Events EVENTS = new Analytics.Events();
            // The event is logged only after the form screen has been started, so a JSONException
            // from here on leaves the screen open but drops the event.
            Analytics.Properties PROPERTIES = new Analytics.Properties();
            Analytics.Pages PAGES = new Analytics.Pages();

            //determine if form is grouped
            boolean isGroupForm = surveyListItem.has("Is_Grouped") && surveyListItem.getBoolean("Is_Grouped");

            //event init
            String event = EVENTS.ON_RESPONSE_SELECTED;

            //init bundle
            Bundle bundle = new Bundle();
            //add bundle origin (misc) properties
            bundle.putString(PROPERTIES.ORIGIN_PAGE, PAGES.RESPONSE_PAGE);
            //add bundle misc properties
            String surveyName = surveyListItem.has("Survey_Name") ? surveyListItem.getString("Survey_Name") : "";

            bundle.putString(PROPERTIES.SURVEY_NAME, surveyName);
            bundle.putString(PROPERTIES.QID, allSurvey.getqID());
            bundle.putBoolean(PROPERTIES.GROUPED_FORM, isGroupForm);
            bundle.putString(PROPERTIES.RESPONSE_ID, allSurvey.getSurveyName());
            // The group id and sub-QIDs are added only for grouped forms, and SubQIDs falls back
            // to an empty string when it is absent.
            if (isGroupForm) {
                String groupId = allSurvey.getGroupID();

                bundle.putString(PROPERTIES.GROUP_ID, groupId);

                String subQIDs = surveyListItem.has("SubQIDs") ? surveyListItem.getString("SubQIDs") : "";
                bundle.putString(PROPERTIES.SUB_QIDS, subQIDs);
            }

            EventHelper.logEvent(getContext(), event, bundle);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the map's entries into a list and sorts them by updatedTime. The comparator negates
     * String.compareTo, so the order is reverse lexicographic: for example, "9" comes before "10"
     * because "9" is greater than "10" as a string. A null updatedTime throws
     * NullPointerException, which each caller's catch swallows, leaving the list field unchanged.
     */
    private static List<Map.Entry<String, DataCollect>> sortByTime(HashMap hMap) {
        List<Map.Entry<String, DataCollect>> list = new LinkedList<Map.Entry<String, DataCollect>>(hMap.entrySet());
        // Reverse sorting
        Collections.sort(list, new Comparator() {

            @Override
            public int compare(Object o1, Object o2) {
                DataCollect val1 = (DataCollect) ((Map.Entry) o1).getValue();
                DataCollect val2 = (DataCollect) ((Map.Entry) o2).getValue();
                String time1 = val1.getUpdatedTime();
                String time2 = val2.getUpdatedTime();
                return -time1.compareTo(time2);

            }

        });
        return list;
    }

    /**
     * Rebuilds the merged, sorted list the same way onCreate does, using a local map that leaves
     * the field map untouched. It then replaces the static adapter's items and has SurveyDetails
     * refresh. If the adapter was never created, the call throws and the exception is only
     * printed.
     */
    public void refresh() {
        try {
            HashMap<String, DataCollect> map = new HashMap<>();
            HashMap<String, DataCollect> dMap = (HashMap<String, DataCollect>) Store.instance().get("D" + qID);
            HashMap<String, DataCollect> sMap = (HashMap<String, DataCollect>) Store.instance().get("S" + qID);
            HashMap<String, DataCollect> syMap = (HashMap<String, DataCollect>) Store.instance().get("Sy" + qID);

            if (dMap != null)
                map.putAll(dMap);
            if (sMap != null)
                map.putAll(sMap);
            if (syMap != null)
                map.putAll(syMap);
            allSurveysMap = sortByTime(map);

            if (allSurveysMap != null) {
                surveyListAdapter.addItems(allSurveysMap);
                surveyListAdapter.notifyDataSetChanged();
                surveyListAdapter.notifyDataSetChanged();
                new SurveyDetails().refreshSurveyDetails();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
