/*
 * Shows draft survey records as rows, each with the survey name prefixed by "Survey_" and the
 * stored update time as is. The adapter holds its own list of map entries. getCount and getItem
 * read that list, and addItems swaps its contents in place without notifying the view.
 */
package org.zalvelor.surveymanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.Map;

import org.zalvelor.surveymanager.R;
import org.zalvelor.surveymanager.model.DataCollect;

public class DraftSurveyAdapter extends ArrayAdapter<DataCollect> {

    private final List<Map.Entry<String, DataCollect>> objects;

    public DraftSurveyAdapter(Context context, List<Map.Entry<String, DataCollect>> objects) {
        // The base class storage stays empty, which is why getItem and getCount are overridden.
        super(context, 0);
        this.objects = objects;
    }

    @NonNull
    @Override
    public View getView(int position, View view, @NonNull ViewGroup parent) {
        View rowView = view;
        if (view == null) {
            rowView = LayoutInflater.from(getContext()).inflate(R.layout.list_drafts, parent, false);
        }
        TextView tv_name = rowView.findViewById(R.id.survey_name);
        TextView tv_synced = rowView.findViewById(R.id.last_edit);
        tv_name.setText("Survey_"+getItem(position).getSurveyName());
        // The update time is shown raw, unlike the all-surveys row, which reparses and reformats
        // it.
        tv_synced.setText(getItem(position).getUpdatedTime());

        return rowView;
    }

    @Override
    public DataCollect getItem(int position) {
        return objects.get(position).getValue();
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    public void addItems(List<Map.Entry<String, DataCollect>> objects) {
        this.objects.clear();
        this.objects.addAll(objects);
    }
}
