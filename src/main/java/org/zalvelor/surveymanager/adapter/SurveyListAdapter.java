/*
 * Lists surveys, showing only those whose stored super admin id matches the currently selected one
 * and that are not subforms; every other position renders a blank layout. Each getView call
 * inflates a fresh row with a null parent and ignores the view it is given, so no state carries
 * from one item to the next. A shown row has the survey name, the creation time read from
 * preferences, a lock icon, the question count, the grouped status with its subform count, and the
 * version.
 */
package org.zalvelor.surveymanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import org.zalvelor.surveymanager.R;
import org.zalvelor.surveymanager.model.SurveyList;
import org.zalvelor.surveymanager.preference.AppPreference;

public class SurveyListAdapter extends ArrayAdapter<SurveyList> {
    private final Context context;

    public SurveyListAdapter(Context context, SurveyList[] values) {
        super(context, 0, values);
        this.context = context;
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {

        String sIdSelectedDownload=AppPreference.getlist("selectedSuperAdminID");

        // The comparison ignores case, and the per-survey id is read from the preference key
        // superAdminID followed by the survey id.
        if(AppPreference.getlist("superAdminID"+getItem(position).getSurveyID()).equalsIgnoreCase(sIdSelectedDownload)){

              Holder holder=new Holder();

            String lang = getItem(position).getSurvey_Name();
            String surveyId = getItem(position).getSurveyID();
            Boolean isGrouped = getItem(position).isSurveyGrouped();
            Boolean isLocked = getItem(position).getSurveyLocked();

            rowView = LayoutInflater.from(context).inflate(R.layout.modifiedsurveylist, null);

            holder.tv_language = rowView.findViewById(R.id.text1);
            holder.tv_language.setText(lang);
            TextView createdAtTV = rowView.findViewById(R.id.tv_createdAt);
            createdAtTV.setText(AppPreference.getCreatedAt(surveyId + "createdAt"));
            ImageView lockedImg = rowView.findViewById(R.id.locked);
            // The lock icon is only ever made visible here; unlocked surveys keep the visibility
            // defined in the freshly inflated layout.
            if(isLocked){
                lockedImg.setVisibility(View.VISIBLE);
            }
            TextView surveyQuestionsCount = rowView.findViewById(R.id.questionsCount);
            surveyQuestionsCount.setText(context.getResources().getString(R.string.questions) + ": " + getItem(position).getTotalQuestionsCount());
            TextView groupedText = rowView.findViewById(R.id.status_grouped);
            TextView subFormsCount = rowView.findViewById(R.id.formsCount);
            if(isGrouped) {
                groupedText.setVisibility(View.VISIBLE);
                subFormsCount.setText(context.getResources().getString(R.string.forms) + ": " + getItem(position).getSubFormsCount());
            } else {
                groupedText.setVisibility(View.GONE);
                subFormsCount.setVisibility(View.GONE);
            }

            TextView tv_version = rowView.findViewById(R.id.version_tv);
            SurveyList survey = getItem(position);
            String version = "";
            // A missing survey or version becomes an empty string, which hides the version view.
            if(survey != null && survey.getVersion() != null) {
                version = survey.getVersion();
            }
            int length = version.length();
            if(tv_version != null) {
                tv_version.setVisibility(length > 0 ? View.VISIBLE : View.GONE);
                tv_version.setText(version);
            }

            // Subforms are built like any other row and then replaced by the blank layout, so they
            // take a list slot but show nothing.
            if (getItem(position).getIsASubform()) {
                rowView = LayoutInflater.from(context).inflate(R.layout.blank_layout, null);
            }
        }else
        {rowView = LayoutInflater.from(context).inflate(R.layout.blank_layout, null);
        }
        return rowView;
    }

    /**
     * Holds the name view for one row; getView creates a new one on each call.
     */
    public class Holder {
        TextView tv_language;
    }
}
