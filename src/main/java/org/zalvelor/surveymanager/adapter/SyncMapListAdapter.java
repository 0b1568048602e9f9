/*
 * Lists sync records from a list of map entries, showing each value's survey name, updated time
 * and type in one row.
 */
package org.zalvelor.surveymanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.zalvelor.surveymanager.R;
import org.zalvelor.surveymanager.model.DataCollect;

public class SyncMapListAdapter extends ArrayAdapter<DataCollect> {

    private final List<Map.Entry<String, DataCollect>> objects;

    public SyncMapListAdapter(Context context, List<Map.Entry<String, DataCollect>> objects) {
        // No list is passed to ArrayAdapter, so getCount and getItem below are overridden to read
        // the entries directly; the entry keys are never used.
        super(context, 0);
        this.objects = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its views, and all three text fields are rewritten for the new
        // position.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_sync_item, parent, false);
        }

        TextView tv_name = convertView.findViewById(R.id.tv_name);
        tv_name.setText(getItem(position).getSurveyName());

        TextView tv_time = convertView.findViewById(R.id.tv_time);
        tv_time.setText(getItem(position).getUpdatedTime());

        TextView tv_type = convertView.findViewById(R.id.tv_type);
        tv_type.setText(getItem(position).getSurveyType());

        return convertView;
    }

    @Override
    public DataCollect getItem(int position) {
        // Returns the entry's value, which is the DataCollect the row binds.
        return objects.get(position).getValue();
    }

    @Override
    public int getCount() {
        return objects.size();
    }
}
