/*
 * Shows synced survey records as rows, each with the survey name prefixed by "Survey_" and the
 * stored sync time. The adapter reads its own list of map entries in getCount and getItem, not
 * ArrayAdapter storage. addItems replaces that list's contents in place without notifying the
 * view.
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

public class OnlineSurveyAdapter extends ArrayAdapter<DataCollect> {

    private List<Map.Entry<String, DataCollect>> objects;

    public OnlineSurveyAdapter(Context context, List<Map.Entry<String, DataCollect>> objects) {
        // With an empty base list, every read has to go through the overridden getItem and
        // getCount.
        super(context, 0);
        this.objects = objects;
    }

    @NonNull
    @Override
    public View getView(int position, View view, @NonNull ViewGroup parent) {
        View rowView = view;
        if (view == null) {
            rowView = LayoutInflater.from(getContext()).inflate(R.layout.list_online, parent, false);
        }
        TextView tv_name = rowView.findViewById(R.id.survey_name);
        TextView tv_synced = rowView.findViewById(R.id.last_synced);
        tv_name.setText("Survey_"+getItem(position).getSurveyName());
        // The sync time is shown exactly as stored, without reformatting.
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
