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

import java.io.IOException;

import org.zalvelor.surveymanager.R;
import org.zalvelor.surveymanager.SurveyDetails;
import org.zalvelor.surveymanager.adapter.ManageListAdapter;
import org.zalvelor.surveymanager.model.SurveyList;
import org.zalvelor.surveymanager.preference.AppPreference;
import org.zalvelor.surveymanager.utils.AppUtil;

/**
 * The manage tab: lists the surveys stored under the "surveyList" preference with their response
 * totals, and opens SurveyDetails for the survey tapped.
 */
public class ManageFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Static, so HomeActivity can redraw the totals after a sync or a removal of synced data. It
     * is null until this fragment has shown its list.
     */
    public static ManageListAdapter surveyListAdapter;
    /**
     * Read once when the fragment is created. Surveys added later show only after it is created
     * again.
     */
    private SurveyList[] surveyLists;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A parse failure is only logged and leaves the list null, which is handled below.
            surveyLists = AppUtil.getObjectViaJson(mActivity, AppPreference.getlist("surveyList"), SurveyList[].class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Gson gives null for a missing list, which the adapter can't take.
        if (surveyLists == null)
            surveyLists = new SurveyList[0];
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_all_surveys, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        ListView listView = view.findViewById(R.id.lv_survey);
        // Reassigned on every view creation, so the shared adapter is always the latest list.
        surveyListAdapter = new ManageListAdapter(mActivity, surveyLists);
        listView.setAdapter(surveyListAdapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Totals change while other screens are open, and the adapter counts them on each draw.
        if (surveyListAdapter != null)
            surveyListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Takes the item from the adapter, so the position matches what is drawn.
        SurveyList survey = (SurveyList) parent.getAdapter().getItem(position);
        Intent intent = new Intent(mActivity, SurveyDetails.class);
        // These keys must match the extras SurveyDetails reads.
        intent.putExtra("qID", survey.getSurveyID());
        intent.putExtra("NAME", survey.getSurvey_Name());
        startActivity(intent);
    }
}
