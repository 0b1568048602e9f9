/*
 * Lists restorable surveys in a RecyclerView, each row with a name, a response text and a
 * checkbox. The qIDs of rows the user checks are collected in qIDs, which getqIDs hands back.
 * Selection is recorded both on each RestorableSurveys object, so recycled rows rebind to the
 * right state, and in the qID list.
 */
package org.zalvelor.surveymanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.zalvelor.surveymanager.R;
import org.zalvelor.surveymanager.model.RestorableSurveys;

public class RestoreSurveysListActivityAdapter extends RecyclerView.Adapter<RestoreSurveysListActivityAdapter.ViewHolder> {

    private List<RestorableSurveys> surveys;
    private Context context;
    private LayoutInflater mInflater;
    /**
     * The list starts empty. A survey whose selected flag is already true is added only when its
     * box is toggled.
     */
    private ArrayList<String> qIDs;

    /**
     * Constructor
     *
     * @param context   Interface to global information
     * @param _surveys list of RestorableSurveys
     */
    public RestoreSurveysListActivityAdapter(Context context, List<RestorableSurveys> _surveys) {
        this.context = context;
        this.surveys = _surveys;
        this.mInflater = LayoutInflater.from(context);
        qIDs = new ArrayList<>();
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_restore_surveylist_recyclerview, parent, false);
        return new ViewHolder(view);
    }

    // binds the data
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        RestorableSurveys survey = surveys.get(position);
        final String qID = survey.qID;
        String name = survey.survey_name != null?survey.survey_name:"";
        // tot_answers fills the responses view, and null becomes empty text.
        String ver = survey.tot_answers != null?survey.tot_answers:"";
        boolean checked = survey.selected;

        if (holder.survey_name_tv != null)
            holder.survey_name_tv.setText(name);

        if (holder.total_responses_tv != null)
            holder.total_responses_tv.setText(ver);

        if (holder.survey_selected_checkbox != null) {
            // The old listener is removed before setChecked. Otherwise, restoring a recycled row's
            // state would fire the previous row's listener and add or remove that row's qID.
            holder.survey_selected_checkbox.setOnCheckedChangeListener(null);

            holder.survey_selected_checkbox.setChecked(checked);
            holder.survey_selected_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    survey.selected = isChecked;
                    if (isChecked) {
                        // Check and uncheck alternate for a row, so each checked qID appears once.
                        // remove deletes one matching entry by equals.
                        qIDs.add(qID);
                    } else {
                        qIDs.remove(qID);
                    }
                }
            });
        }

    }

    // total number of rows
    @Override
    public int getItemCount() {
        return surveys.size();
    }


    // stores and recycles views as they are scrolled off screen
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView total_responses_tv;
        TextView survey_name_tv;
        CheckBox survey_selected_checkbox;

        ViewHolder(View itemView) {
            super(itemView);
            survey_selected_checkbox = itemView.findViewById(R.id.survey_selected_checkbox);
            survey_name_tv = itemView.findViewById(R.id.version_name_tv);
            total_responses_tv = itemView.findViewById(R.id.total_responses_tv);
        }

    }


    /**
     * The live list is returned, so later toggles change what the caller holds.
     */
    public ArrayList<String> getqIDs() { return qIDs; }

}
