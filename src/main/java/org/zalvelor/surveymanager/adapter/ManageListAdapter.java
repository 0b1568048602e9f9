/*
 * Builds one summary row for each survey on the manage screen, with response counts taken from the
 * shared Store. A row is filled only when the survey's stored super-admin ID matches the selected
 * one and the survey is not a subform. Otherwise, and on any exception, a blank layout is
 * returned. The counts come from merging the draft, saved and synced maps that Store keeps under
 * "D", "S" and "Sy" followed by the survey ID. Each call inflates a new view, and the view passed
 * in is never reused.
 */
package org.zalvelor.surveymanager.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

import org.zalvelor.surveymanager.R;
import org.zalvelor.surveymanager.model.DataCollect;
import org.zalvelor.surveymanager.model.SurveyList;
import org.zalvelor.surveymanager.preference.AppPreference;
import org.zalvelor.surveymanager.utils.Store;

public class ManageListAdapter extends ArrayAdapter<SurveyList> {

    private final Context context;

    public ManageListAdapter(Context context, SurveyList[] surveys) {
        // The surveys array goes to the base ArrayAdapter, so getItem and getCount come from the
        // base class here, unlike in the entry-list adapters.
        super(context, 0, surveys);
        this.context = context;
    }

    @Override
    @NonNull
    public View getView(int position, @Nullable View view, @NonNull ViewGroup parent) {
        try {
            HashMap<String, DataCollect> deployed_coll, offline_coll, synced_coll;
            int total_records;
            View rowView;
            String selectedAdmin = AppPreference.getlist("selectedSuperAdminID");
            // The per-survey key is "superAdminID" followed by the survey ID.
            String assignedAdmin = AppPreference.getlist("superAdminID"+getItem(position).getSurveyID());
            // Both preference values are compared case-insensitively, and a null assignedAdmin
            // throws. That exception is caught below and the method returns a blank row.
            if (assignedAdmin.equalsIgnoreCase(selectedAdmin)) {
                String surveyTitle = getItem(position).getSurvey_Name();
                String surveyId = getItem(position).getSurveyID();
                Holder holder = new Holder();

                // With a null parent, the layout parameters of the XML root are not applied to the
                // row.
                rowView = LayoutInflater.from(context).inflate(R.layout.fragment_manage, null);
                Integer drafts = Store.instance().getSurveyCount("D" + surveyId);
                Integer offline = Store.instance().getSurveyCount("S" + surveyId);
                Integer synced = Store.instance().getSurveyCount("Sy" + surveyId);
                String lastsyncon = AppPreference.getLastSyncedOn("Sy" + surveyId);
                // If any of the three counts is null, unboxing throws and the catch below returns
                // a blank row.
                total_records = drafts + offline + synced;

                // These are unchecked casts: a stored value that is not a HashMap throws
                // ClassCastException, which is also caught below.
                deployed_coll = (HashMap<String, DataCollect>) Store.instance().get("D" + surveyId);
                offline_coll = (HashMap<String, DataCollect>) Store.instance().get("S" + surveyId);
                synced_coll = (HashMap<String, DataCollect>) Store.instance().get("Sy" + surveyId);
                // Combine all the data collects
                Map<String, DataCollect> map = new HashMap<>();

                // The maps are merged in the order draft, saved, synced, and a later put wins on a
                // duplicate key. A record present in several maps is therefore counted once, in
                // its synced form.
                if (deployed_coll != null) {
                    map.putAll(deployed_coll);
                }
                if (offline_coll != null) {
                    map.putAll(offline_coll);
                }
                if (synced_coll != null) {
                    map.putAll(synced_coll);
                }

                int inProgress = 0, completed = 0;
                for (String key : map.keySet()) {
                    DataCollect dc = map.get(key);
                    String status = dc.getSurveyVal();
                    int required_question_answers = dc.gettma();
                    int required_questions = dc.gettmq();
                    String status_flag;
                    // "Sy" is tested first because any value containing "Sy" also contains "S".
                    if (status.contains("Sy")) {
                        status_flag = "Sy";
                    } else if (status.contains("S") || status.contains("D")) {
                        status_flag = "S";
                    } else {
                        status_flag = "";
                    }
                    double completion_rate = 0;
                    // Zero required questions leaves the rate at 0, whereas AllSurveysAdapter
                    // treats that case as 100.
                    if (required_questions > 0) {
                        completion_rate = ((double) required_question_answers / (double) required_questions) * 100;
                    }
                    // Only synced and fully answered records count as completed; above 99.99
                    // rather than 100 absorbs floating rounding. A partial synced record, or any
                    // "S" record, counts as in progress. For example, 4/4 synced is completed, and
                    // 2/4 synced or 4/4 saved is in progress. Records with no flag are counted in
                    // neither.
                    if (completion_rate > 99.99 && status_flag.equalsIgnoreCase("Sy")) {
                        completed++;
                    } else if (completion_rate < 100 && (status_flag.equalsIgnoreCase("Sy") || status_flag.equalsIgnoreCase("S"))
                            || (completion_rate > 99.99 && status_flag.equalsIgnoreCase("S"))) {
                        inProgress++;
                    }
                }
                // The earlier total is replaced, so records without a flag are left out of the
                // total shown.
                total_records = inProgress + completed;
                // The middle field shows the number of synced records, not the in-progress count,
                // and it is labelled with the synced string below.
                int total = 0;
                if (synced_coll != null) {
                    total = synced_coll.size();
                }
                holder.tv_language = rowView.findViewById(R.id.text1);
                holder.totalResponses = rowView.findViewById(R.id.totalResponses);
                holder.totalResponsesText = rowView.findViewById(R.id.totalResponsesText);
                holder.inProgress = rowView.findViewById(R.id.inProgress);
                holder.inProgressText = rowView.findViewById(R.id.inProgressText);
                holder.completed = rowView.findViewById(R.id.completed);
                holder.completedText = rowView.findViewById(R.id.completedText);

                holder.tv_language.setText(getItem(position).getSurvey_Name());
                Resources resources = context.getResources();

                holder.totalResponsesText.setText(resources.getString(R.string.total_responses));
                holder.inProgressText.setText(resources.getString(R.string.synced));
                holder.completedText.setText(resources.getString(R.string.completed));

                holder.totalResponses.setText(String.format("%s", total_records));
                holder.inProgress.setText(String.format("%s", total));
                holder.completed.setText(String.format("%s", completed));

                Boolean is_grouped = getItem(position).isSurveyGrouped();
                holder.is_grouped = rowView.findViewById(R.id.status_grouped);

                // A null grouped flag throws on unboxing, which gives a blank row.
                if (is_grouped){
                    holder.is_grouped.setVisibility(View.VISIBLE);
                }else {
                    holder.is_grouped.setVisibility(View.INVISIBLE);
                }
                // A subform still goes through all the work above but gets the blank layout.
                if (getItem(position).getIsASubform()){
                    rowView = LayoutInflater.from(context).inflate(R.layout.blank_layout,null);
                    return rowView;
                }
            } else {
                rowView = LayoutInflater.from(context).inflate(R.layout.blank_layout, null);
                return rowView;
            }


            return rowView;
        } catch (Exception e) {
            // Failures such as a null preference value or missing Store data are logged, and a
            // blank row is returned instead of crashing the list.
            Log.e("s", String.valueOf(e.getMessage()));
            return LayoutInflater.from(context).inflate(R.layout.blank_layout, null);
        }
    }

    /**
     * Holder only groups the view lookups for one call; it is never set as the row's tag, so
     * nothing is reused later.
     */
    private static class Holder {
        TextView completed, inProgress, totalResponses, completedText, inProgressText, totalResponsesText;
        TextView tv_language, is_grouped;
    }
}
