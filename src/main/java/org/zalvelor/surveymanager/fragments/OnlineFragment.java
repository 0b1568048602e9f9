/*
 * Lists the synced entries stored for the current survey id (SurveyDetails.qID) in a ListView. The
 * entries are fetched and passed through OfflineFragment.sortByTime in onCreate, which runs before
 * onViewCreated, so the list is ready when the adapter is attached. The screen reuses the drafts
 * layout, and OnlineSurveyAdapter draws the rows.
 */
package org.zalvelor.surveymanager.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zalvelor.surveymanager.R;
import org.zalvelor.surveymanager.SurveyDetails;
import org.zalvelor.surveymanager.adapter.OnlineSurveyAdapter;
import org.zalvelor.surveymanager.model.DataCollect;
import org.zalvelor.surveymanager.utils.Store;

/**
 * Displays the surveys of SurveyDetails.qID that are synced ("Sy").
 */
public class OnlineFragment extends BaseFragment {

    /**
     * Set once in onCreate and read only in onViewCreated.
     */
    private List<Map.Entry<String, DataCollect>> syncedMap;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The store key is "Sy" joined to the survey id, so qID must already be set when this
        // fragment is created.
        syncedMap = OfflineFragment.sortByTime((HashMap<String, DataCollect>) Store.instance().get("Sy" + SurveyDetails.qID));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses fragment_drafts, so this layout must keep a ListView with id lv_survey.
        return inflater.inflate(R.layout.fragment_drafts, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        ListView listView = view.findViewById(R.id.lv_survey);
        listView.setAdapter(new OnlineSurveyAdapter(mActivity, syncedMap));
    }
}
