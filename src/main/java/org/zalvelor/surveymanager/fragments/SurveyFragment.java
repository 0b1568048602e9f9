/*
 * Shows the surveys stored in preferences as a tappable list and opens the matching form screen
 * for the one tapped. onCreate reads the stored list twice: once as a JSONArray, used only to test
 * for emptiness, and once as SurveyList objects, which feed the adapter and the click handler.
 * onCreateView and onViewCreated use the same emptiness test, so the list is bound only when the
 * survey layout was inflated. A tap picks one of three activities from the survey's geolocations
 * and grouped flag, or shows a toast if the survey is locked, and then logs the choice to
 * analytics.
 */
package org.zalvelor.surveymanager.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.IOException;
import java.util.UUID;

import org.json.JSONArray;
import org.zalvelor.surveymanager.FormActivity;
import org.zalvelor.surveymanager.GroupedFormActivity;
import org.zalvelor.surveymanager.R;
import org.zalvelor.surveymanager.SurveyMapsActivity;
import org.zalvelor.surveymanager.adapter.SurveyListAdapter;
import org.zalvelor.surveymanager.constants.Analytics;
import org.zalvelor.surveymanager.model.SurveyList;
import org.zalvelor.surveymanager.preference.AppPreference;
import org.zalvelor.surveymanager.utils.AppUtil;
import org.zalvelor.surveymanager.utils.EventHelper;

public class SurveyFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private SurveyList[] surveyLists;
    /**
     * Starts as an empty array, so if the stored text fails to parse the field stays empty and the
     * "no survey" layout is shown.
     */
    private JSONArray surveyListJson = new JSONArray();
    private String list;
    /**
     * Regenerated on every tap, so each new grouped session gets its own ID.
     */
    private String groupID;
    /**
     * Extra key under which the survey version is passed to every target activity.
     */
    private String VERSION = "version";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The same preference key is also read by SyncFragment, which parses it to the same
            // SurveyList type.
            list = AppPreference.getlist("surveyList");
            try{
                surveyListJson = new JSONArray(list);
            } catch (Exception e){
                Log.d("surv",e.toString());;
            }
            // Parsed separately from the JSONArray above; an IOException here leaves surveyLists
            // unset while surveyListJson may already hold entries.
            surveyLists = AppUtil.getObjectViaJson(mActivity, list, SurveyList[].class);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = null;

        // Only an array that parsed but has zero entries selects the empty layout.
        if (surveyListJson != null && surveyListJson.length() == 0) {
            v = inflater.inflate(R.layout.nosurvey, container, false);
        } else {
            v = inflater.inflate(R.layout.fragment_survey, container, false);
        }

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        try{
            ListView listView = view.findViewById(R.id.lv_survey);

            // Repeats the emptiness test from onCreateView so the ListView and adapter are touched
            // only when fragment_survey was inflated.
            if((surveyListJson == null) || (surveyListJson.length() == 0)) {
                Log.d("Error", "Survey List is empty");
                return;
            };

            listView.setAdapter(new SurveyListAdapter(mActivity, surveyLists));
            listView.setOnItemClickListener(this);

            String selectedSuperAdminID = AppPreference.getlist("selectedSuperAdminID");
            // Counts the listed surveys whose super admin matches the selected one, ignoring case.
            // Each survey's admin is stored under "superAdminID" plus its survey ID; for example,
            // with three surveys and two stored under the selected ID, count is 2.
            int count = 0;
            for(SurveyList surveyList: surveyLists) {
                String surveySuperAdminID = AppPreference.getlist("superAdminID" + surveyList.getSurveyID());
                if(surveySuperAdminID.equalsIgnoreCase(selectedSuperAdminID))
                    count++;
            }
            //Code to log analytics Event
            Analytics.Events numSurveyDisplayedEvent = new Analytics.Events();
            Analytics.Properties analyticsProperties = new Analytics.Properties();
            Analytics.Pages pageName = new Analytics.Pages();

            String eventName = numSurveyDisplayedEvent.NUM_SURVEYS_DISPLAYED;
            Bundle eventAttributes = new Bundle();
            eventAttributes.putString(analyticsProperties.ORIGIN_PAGE, pageName.NEW_FORMS);
            // The count is stored under the event name itself as the attribute key.
            eventAttributes.putInt(eventName, count);
            EventHelper.logEvent(getContext(), eventName, eventAttributes);
            //End of the analyticsEvent Logging code



        } catch (Exception e) {

        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        try {
            SurveyListAdapter adapter = (SurveyListAdapter) parent.getAdapter();
            String file = adapter.getItem(position).JS_File;
            String surveyName = adapter.getItem(position).getSurvey_Name();
            String surveyQID = adapter.getItem(position).getSurveyID();
            Boolean isGrouped = adapter.getItem(position).isSurveyGrouped();
            // A fresh UUID per tap gives a new grouped session its ID; the same value is sent as
            // GROUPID and logged below.
            groupID = UUID.randomUUID().toString();
            Boolean isLocked = adapter.getItem(position).getSurveyLocked();
            String version = null;
            SurveyList surveyList = adapter.getItem(position);
            // The version stays null when the adapter has no item at this position, and it is
            // passed on as a null extra.
            if(surveyList!=null)
                version = surveyList.getVersion();
            // Locked surveys open nothing and only show a toast; the analytics event below is
            // logged in both cases.
            if(!isLocked) {
                String geoLocations = adapter.getItem(position).getGeoLocations();
                // An empty geolocation string opens the form directly; any other value goes
                // through SurveyMapsActivity, which receives it as GEOLOCATIONS.
                if (geoLocations.equalsIgnoreCase("")) {
                    if (isGrouped) {
                        String subQIDs = adapter.getItem(position).getSubQIDs();

                        Intent intent = new Intent(mActivity, GroupedFormActivity.class);
                        // CLEAR_TOP brings back an existing GroupedFormActivity from the task
                        // instead of stacking a second copy.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        intent.putExtra("FORM", file);
                        intent.putExtra("NAME", surveyName);
                        intent.putExtra("MASTER_FORM_NAME", surveyName);
                        intent.putExtra("QID", surveyQID);
                        intent.putExtra("ISGROUPED", isGrouped);
                        intent.putExtra("GROUPID", groupID);
                        intent.putExtra("TOTALQUESTIONSINMASTERFORM", adapter.getItem(position).getTotalQuestionInMasterForm());
                        // A new session starts with no master-form questions filled, and FROM
                        // marks it as new rather than resumed.
                        intent.putExtra("TOTALQUESTIONSFILLEDINMASTERFORM", 0);
                        intent.putExtra("SUBQIDS", subQIDs);
                        intent.putExtra("FROM", "new");
                        intent.putExtra(VERSION, version);

                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(mActivity, FormActivity.class);
                        intent.putExtra("FORM", file);
                        intent.putExtra("NAME", surveyName);
                        intent.putExtra("QID", surveyQID);
                        intent.putExtra("ISGROUPED", isGrouped);
                        intent.putExtra(VERSION, version);

                        startActivity(intent);
                    }
                } else {
                    if (isGrouped) {
                        String subQIDs = adapter.getItem(position).getSubQIDs();

                        Intent intent = new Intent(mActivity, SurveyMapsActivity.class);
                        // NO_HISTORY keeps the maps screen off the back stack once the user leaves
                        // it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.putExtra("FORM", file);
                        intent.putExtra("NAME", surveyName);
                        intent.putExtra("QID", surveyQID);
                        intent.putExtra("ISGROUPED", isGrouped);
                        intent.putExtra("GROUPID", groupID);
                        intent.putExtra("TOTALQUESTIONSINMASTERFORM", adapter.getItem(position).getTotalQuestionInMasterForm());
                        intent.putExtra("TOTALQUESTIONSFILLEDINMASTERFORM", 0);
                        intent.putExtra("SUBQIDS", subQIDs);
                        intent.putExtra("GEOLOCATIONS", geoLocations);
                        intent.putExtra("FROM", "new");
                        intent.putExtra(VERSION, version);

                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(mActivity, SurveyMapsActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.putExtra("FORM", file);
                        intent.putExtra("NAME", surveyName);
                        intent.putExtra("QID", surveyQID);
                        intent.putExtra("ISGROUPED", isGrouped);
                        intent.putExtra("GEOLOCATIONS", geoLocations);
                        intent.putExtra(VERSION, version);

                        startActivity(intent);
                    }
                }
            }else{
                String message = getString(R.string.SurveyLocked);
                Toast.makeText(getContext(), message,Toast.LENGTH_LONG).show();
            }
            //Code to log analytics Event
            Analytics.Events selectNewFormEvent = new Analytics.Events();
            Analytics.Properties analyticsProperties = new Analytics.Properties();
            Analytics.Pages pageName = new Analytics.Pages();
            SurveyList surveyItem = null;
            surveyItem = adapter.getItem(position);

            String selectNewFormEventName = selectNewFormEvent.ON_SURVEY_SELECTED;
            Bundle intentForMapsAttributes = new Bundle();
            intentForMapsAttributes.putString(analyticsProperties.ORIGIN_PAGE, pageName.NEW_FORMS);
            intentForMapsAttributes.putString(analyticsProperties.SURVEY_NAME, surveyName);
            intentForMapsAttributes.putString(analyticsProperties.QID, surveyQID);
            intentForMapsAttributes.putBoolean(analyticsProperties.GROUPED_FORM, isGrouped);
            intentForMapsAttributes.putBoolean(analyticsProperties.SURVEY_LOCKED, isLocked);
            // Only grouped surveys add the group ID and sub-QIDs to the event.
            if(isGrouped) {
                intentForMapsAttributes.putString(analyticsProperties.GROUP_ID, groupID);
                String subQID = null;
                if(surveyItem!=null)
                    subQID = surveyItem.getSubQIDs();
                intentForMapsAttributes.putString(analyticsProperties.SUB_QIDS, subQID);
            }
            EventHelper.logEvent(getContext(), selectNewFormEventName, intentForMapsAttributes);
            //End of the analyticsEvent Logging code

        } catch (Exception e) {

        }

    }
}
