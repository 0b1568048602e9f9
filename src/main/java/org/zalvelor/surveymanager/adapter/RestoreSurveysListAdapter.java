/*
 * Lists the versions of a survey available for restore as checkboxes labelled with the version and
 * its response count. Labels such as "v3" for the checked versions are gathered in versions, which
 * getVersions returns. The constructor converts each JSON object into a
 * RestorableSurveysWithVersions. Binding reads from these, and the checked flag kept on each model
 * lets recycled rows show the right state.
 */
package org.zalvelor.surveymanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.zalvelor.surveymanager.R;
import org.zalvelor.surveymanager.model.RestorableSurveysWithVersions;

public class RestoreSurveysListAdapter extends RecyclerView.Adapter<RestoreSurveysListAdapter.ViewHolder> {

    private static final String VERSION = "version";
    private static final String COUNT = "count";

    private Context context;
    private LayoutInflater mInflater;
    private ArrayList<String> versions;
    private List<RestorableSurveysWithVersions> surveysWithVersions;


    /**
     * Constructor
     *
     * @param context         Interface to global information
     * @param surveysWithVersions list of RestorableSurveys with versions
     */
    public RestoreSurveysListAdapter(Context context, List<JSONObject> surveysWithVersions) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        versions = new ArrayList<>();
        this.surveysWithVersions = new ArrayList<>();
        int size = surveysWithVersions.size();
        // An object without an int "version" or "count" throws, is logged and is skipped. The row
        // list can therefore be shorter than the input, and positions refer to the converted list.
        for (int i=0;i<size;i++) {
            try {
                JSONObject json = surveysWithVersions.get(i);
                int version = json.getInt(VERSION);
                int count = json.getInt(COUNT);
                this.surveysWithVersions.add(new RestorableSurveysWithVersions(version, count));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_restore_surveylist_with_versions_recyclerview, parent, false);
        return new ViewHolder(view);
    }

    // binds the data
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final RestorableSurveysWithVersions survey = surveysWithVersions.get(position);
        final int version = survey.getVersion();
        int count = survey.getCount();
        boolean checked = survey.getChecked();

        if (holder.survey_selected_checkbox != null) {
            // The format receives the version first and the count second, for example version 3
            // with 12 responses. It uses the default locale, unlike the "v" label below.
            String versionWithCount = String.format(context.getResources().getString(R.string.version_with_count) ,version, count);
            holder.survey_selected_checkbox.setText(versionWithCount);
            // The listener is cleared before setChecked so that restoring a recycled row's state
            // cannot fire the previous row's listener and change versions.
            holder.survey_selected_checkbox.setOnCheckedChangeListener(null);
            holder.survey_selected_checkbox.setChecked(checked);
            holder.survey_selected_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    survey.setChecked(isChecked);
                    // The label is built the same way on check and uncheck, so remove finds the
                    // matching entry, for example "v3", in ASCII digits like the responses' versions.
                    String ver = String.format(Locale.ROOT,"v%d",version);
                    if (isChecked) {
                        versions.add(ver);
                    } else {
                        versions.remove(ver);
                    }
                }
            });
        }

    }

    // total number of rows
    @Override
    public int getItemCount() {
        return surveysWithVersions.size();
    }


    // stores and recycles views as they are scrolled off screen
    class ViewHolder extends RecyclerView.ViewHolder {
        CheckBox survey_selected_checkbox;

        ViewHolder(View itemView) {
            super(itemView);
            survey_selected_checkbox = itemView.findViewById(R.id.survey_selected_checkbox);
        }

    }


    /**
     * The live list is returned, so later toggles change what the caller holds.
     */
    public ArrayList<String> getVersions() {
        return versions;
    }

}
