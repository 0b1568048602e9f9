/*
 * Displays survey records as list rows, each with a progress wheel, a sync badge, the survey name,
 * the last-updated time and a version. The records are the values of a list of map entries that
 * the adapter holds itself, because ArrayAdapter's own storage is left empty. getCount and getItem
 * read that list, and getView calls getItem to fill a recycled or newly inflated row. addItems
 * replaces the list's contents in place and does not call notifyDataSetChanged.
 */
package org.zalvelor.surveymanager.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.app.progresviews.ProgressWheel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.zalvelor.surveymanager.R;
import org.zalvelor.surveymanager.model.DataCollect;

public class AllSurveysAdapter extends ArrayAdapter<DataCollect> {

    private final List<Map.Entry<String, DataCollect>> objects;

    public AllSurveysAdapter(Context context, List<Map.Entry<String, DataCollect>> objects) {
        // Resource 0 and no array are passed, so the base class list stays empty; that is why
        // getItem and getCount are overridden to read the entry list instead.
        super(context, 0);
        // The caller's list is stored by reference, so changes the caller makes to it show up in
        // the rows on the next refresh.
        this.objects = objects;
    }

    @NonNull
    @Override
    @SuppressLint({"ViewHolder", "SimpleDateFormat"})
    public View getView(int position, View view, @NonNull ViewGroup parent) {
        View rowView = view;
        // A recycled row is reused as is; a new one is inflated with attachToRoot false so that
        // the ListView adds it itself.
        if (rowView == null) {
            rowView = LayoutInflater.from(getContext()).inflate(R.layout.list_survey_details, parent, false);
        }
        ProgressWheel wheel_progress = rowView.findViewById(R.id.wheelprogress);
        TextView tv_name = rowView.findViewById(R.id.survey_name);
        TextView tv_synced = rowView.findViewById(R.id.last_edit);
        View syncStatus = rowView.findViewById(R.id.syncStatus);
        TextView syncStatusText = rowView.findViewById(R.id.syncStatusText);
        TextView versionTextView = rowView.findViewById(R.id.version_tv);
        DataCollect dataCollect = getItem(position);
        if (dataCollect != null) {

            String progressStatus;
            double rate;
            String version;
            int mandatroy_question_count;
            int input_mapped_status;
            mandatroy_question_count = dataCollect.gettmq();
            input_mapped_status = dataCollect.gettma();
            // For example, 3 of 4 mandatory questions answered gives "3/4" and a rate of 75. A
            // survey with no mandatory questions counts as complete and shows "0/0" at 100.
            if (mandatroy_question_count > 0) {
                progressStatus = String.format(Locale.getDefault(), "%d/%d", input_mapped_status, mandatroy_question_count);
                rate = ((double) input_mapped_status / (double) mandatroy_question_count) * 100;
            } else {
                progressStatus = "0/0";
                rate = 100;
            }
            // The wheel takes degrees, so the percentage is scaled to 360: a rate of 75 becomes
            // 270, and the int cast drops any fraction.
            double completion_percent = (((rate / 100) * 360));
            if (wheel_progress != null) {
                wheel_progress.setStepCountText(progressStatus);
                wheel_progress.setPercentage((int) completion_percent);
            }

            // "Sy" must be tested before "S" because any value containing "Sy" also contains "S".
            // A value with neither leaves the badge as it is.
            if (dataCollect.getSurveyVal().contains("Sy")) {
                syncStatus.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.synced));
                syncStatusText.setText(R.string.synced);
                syncStatusText.setTextColor(ContextCompat.getColor(getContext(), R.color.synced));
            } else if (dataCollect.getSurveyVal().contains("S") || dataCollect.getSurveyVal().contains("D")) {
                syncStatus.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.unsynced));
                syncStatusText.setText(R.string.unsynced);
                syncStatusText.setTextColor(ContextCompat.getColor(getContext(), R.color.unsynced));
            }

            // The name shows as the localized survey label, an underscore, then the survey name.
            String s = getContext().getResources().getString(R.string.survey)+"_%s";
            tv_name.setText(String.format(s, dataCollect.getSurveyName()));
            try {
                // The stored time is read in the Date.toString style pattern and shown as
                // day/month/year on a 12-hour clock, so 14:30 becomes "02:30 PM". Locale.US keeps
                // the English day and month names parseable on any device.
                SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yyyy hh:mm a", Locale.US);
                SimpleDateFormat sdf0 = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.US);
                // A stored time that does not match this pattern is logged, and the row shows no
                // date.
                Date d = sdf0.parse(dataCollect.getUpdatedTime());

                String last_synced = getContext().getResources().getString(R.string.last_updated_on)+" %s";
                tv_synced.setText(String.format(last_synced, sdf1.format(d)));
            } catch (ParseException e) {
                tv_synced.setText("");
                e.printStackTrace();
            }
            // A null version becomes empty so that the length check below can run without a null
            // check.
            if (dataCollect.getVersion()!=null) {
                version = dataCollect.getVersion();
            } else {
                version = "";
            }
            if (versionTextView!= null) {
                // An empty version is hidden but still keeps its space in the row.
                int visibility = View.VISIBLE;
                if (version.length() <= 0) {
                    visibility = View.INVISIBLE;
                }
                versionTextView.setText(version);
                versionTextView.setVisibility(visibility);
            }
        }
        return rowView;
    }

    @Override
    public DataCollect getItem(int position) {
        // Only the entry's value is used; its key plays no part in the display.
        return objects.get(position).getValue();
    }

    @Override
    public int getCount() {
        // A null list gives zero rows instead of throwing.
        return objects != null ? objects.size() : 0;
    }

    public void addItems(List<Map.Entry<String, DataCollect>> objects) {
        // If either list is null nothing changes. Otherwise the held list keeps its identity and
        // only its contents are replaced.
        if (this.objects != null && objects != null) {
            this.objects.clear();
            this.objects.addAll(objects);
        }
    }
}
