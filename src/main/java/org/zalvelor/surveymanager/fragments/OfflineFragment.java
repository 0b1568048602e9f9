package org.zalvelor.surveymanager.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.zalvelor.surveymanager.R;
import org.zalvelor.surveymanager.SurveyDetails;
import org.zalvelor.surveymanager.adapter.OfflineSurveyAdapter;
import org.zalvelor.surveymanager.model.DataCollect;
import org.zalvelor.surveymanager.utils.Store;

/**
 * Displays the surveys of SurveyDetails.qID that are saved ("S") but not yet synced.
 */
public class OfflineFragment extends BaseFragment {

    /**
     * Static, so refresh works from any instance, as DraftsFragment calls it on a new one.
     */
    private static OfflineSurveyAdapter surveyListAdapter;
    private List<Map.Entry<String, DataCollect>> savedMap;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved responses are stored under "S" followed by the survey ID, as a map. This is read
        // once, at creation.
        savedMap = sortByTime((HashMap<String, DataCollect>) Store.instance().get("S" + SurveyDetails.qID));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_drafts, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        ListView listView = view.findViewById(R.id.lv_survey);
        // Reassigned on every view creation, so refresh updates the most recent list.
        surveyListAdapter = new OfflineSurveyAdapter(mActivity, savedMap);
        listView.setAdapter(surveyListAdapter);
    }

    /**
     * Sorts entries newest first by comparing updated-time strings as text. A missing map gives
     * an empty list. OnlineFragment sorts its list with it too.
     */
    static List<Map.Entry<String, DataCollect>> sortByTime(HashMap<String, DataCollect> hMap) {
        // The entries are copied into a list so sorting leaves the stored map untouched.
        List<Map.Entry<String, DataCollect>> list = new LinkedList<Map.Entry<String, DataCollect>>();
        if (hMap != null)
            list.addAll(hMap.entrySet());
        Collections.sort(list, new Comparator<Map.Entry<String, DataCollect>>() {

            @Override
            public int compare(Map.Entry<String, DataCollect> o1, Map.Entry<String, DataCollect> o2) {
                // The negation gives newest first. Each entry needs a non-null updated time.
                // Comparing the times as text only follows time order when the fields have fixed
                // width: "10:05" sorts after "09:30", but before "9:30".
                return -o1.getValue().getUpdatedTime().compareTo(o2.getValue().getUpdatedTime());
            }
        });
        return list;
    }

    /**
     * Reloads the saved list from the store into the shared adapter. The argument is not read;
     * DraftsFragment passes 1.
     */
    public void refresh(int i) {
        // Nothing to refresh until a view has been created.
        if (surveyListAdapter == null)
            return;
        // Reads the store again, so responses saved since creation are included.
        surveyListAdapter.addItems(sortByTime((HashMap<String, DataCollect>) Store.instance().get("S" + SurveyDetails.qID)));
        surveyListAdapter.notifyDataSetChanged();
    }
}
