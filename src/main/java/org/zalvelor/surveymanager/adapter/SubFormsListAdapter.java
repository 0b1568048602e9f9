/*
 * Lists the subforms of a survey as rows showing the name, a progress wheel of answered against
 * total questions, a question count, a repeater tag and, when the item has an updated time, the
 * last edit time and a sync status. getView reuses rows through a ViewHolder stored as the row's
 * tag, so the findViewById lookups run once per inflated row. Every value shown is read from the
 * SurveyList item at that position. When the item has no updated time, the sync views are hidden
 * instead of being left as they were.
 */
package org.zalvelor.surveymanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.app.progresviews.ProgressWheel;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.zalvelor.surveymanager.R;
import org.zalvelor.surveymanager.model.SurveyList;

public class SubFormsListAdapter extends ArrayAdapter<SurveyList> {
    /**
     * Visibility constants used to show the repeater tag only for items with a positive maximum
     * repeat.
     */
    int visible = View.VISIBLE;
    int gone = View.GONE;
    private final Context context;

    public SubFormsListAdapter(Context context, SurveyList[] values) {
        super(context, 0, values);
        this.context = context;
    }

    /**
     * Caches the row's child views so recycled rows skip the lookups; any of them may be null if
     * the layout lacks the id, and each use below checks for that.
     */
    private static class ViewHolder {
        private TextView sub_form_name, sub_form_total_questions, syncStatusText, lastEditTime, repeaterTag;
        private ProgressWheel wheelprogress;
        private View subView, syncStatus;
        private LinearLayout sub_sync_layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;
        ViewHolder holder;
        if (rowView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            rowView = inflater.inflate(R.layout.add_sub_form_layout, parent, false);

            holder = new ViewHolder();
            holder.sub_form_name = rowView.findViewById(R.id.sub_form_name);
            holder.wheelprogress = rowView.findViewById(R.id.wheelprogress);
            holder.sub_form_total_questions = rowView.findViewById(R.id.sub_form_total_questions);
            holder.subView = rowView.findViewById(R.id.sub_view);
            holder.sub_sync_layout = rowView.findViewById(R.id.sub_sync_layout);
            holder.lastEditTime = rowView.findViewById(R.id.last_edit);
            holder.syncStatus = rowView.findViewById(R.id.syncStatus);
            holder.syncStatusText = rowView.findViewById(R.id.syncStatusText);
            holder.repeaterTag = rowView.findViewById(R.id.repeater_tag);

            // Storing the holder as the tag lets the else branch get it back when the list hands
            // this row in again.
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        SurveyList item = getItem(position);

        if(item != null && holder != null) {

            String formName = item.getSurvey_Name();
            int totalQuestions = item.getTotalQuestionsCount();
            int answeredQuestions = item.getTotalQuestionsAnsweredInSubform();
            String updatedTime = item.getUpdatedTime();
            item.getMinRepeat();
            int maxRep = item.getMaxRepeat();

            if(holder.sub_form_name != null) {
                holder.sub_form_name.setText(formName);
            }

            double sweepAngle = 0;
            double percentage = 0;
            Integer totalProgress = 0;
            Integer totalCount = totalQuestions;
            Integer totalCountNew = 0;

            totalProgress = answeredQuestions;
            totalCountNew = totalCount;

            // Shown inside the wheel as answered/total, for example 3/12.
            String displayStatus = totalProgress + "/" + totalQuestions;

            percentage = 0;
            // The guard keeps a subform with no questions at 0 instead of dividing by zero.
            if (totalCountNew > 0) {
                percentage = (double) totalProgress / totalCountNew * 100.0;
            }
            // The percentage becomes degrees of a full circle: 3 of 12 answered gives 25.0 percent
            // and a sweep of 90, and that angle, truncated to int, is what setPercentage receives.
            sweepAngle = (percentage / 100) * 360;

            if(holder.wheelprogress != null) {
                holder.wheelprogress.setStepCountText(displayStatus);
                holder.wheelprogress.setPercentage((int) sweepAngle);
            }

            if(holder.sub_form_total_questions != null) {
                String questions = getContext().getResources().getString(R.string.questions);
                // The localized label is joined to the count, so the text reads as the label, a
                // colon, then the total.
                questions = String.format(questions + ": %s", totalQuestions);
                holder.sub_form_total_questions.setText(questions);
            }
            if(holder.repeaterTag != null) {
                // The tag is set in both directions so a reused row does not keep it from a
                // repeating item.
                holder.repeaterTag.setVisibility((maxRep > 0) ? visible : gone);
            }
            // Rows without an updated time hide the sync views that a recycled row may still show.
            if(updatedTime != null) {
                if(holder.subView != null) {
                    holder.subView.setVisibility(View.VISIBLE);
                }
                if(holder.sub_sync_layout != null) {
                    holder.sub_sync_layout.setVisibility(View.VISIBLE);
                }

                if(holder.lastEditTime != null) {
                    try {
                        // The stored time is parsed with the pattern that java.util.Date.toString
                        // produces and shown as day/month/year with a 12-hour clock and an AM/PM
                        // marker, both in Locale.US so month and day names parse whatever the
                        // device language.
                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm a", Locale.US);
                        DateFormat originalFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.US);
                        Date date = originalFormat.parse(updatedTime);
                        String lastEdit = getContext().getResources().getString(R.string.last_updated_on) + " %s";
                        lastEdit = String.format(lastEdit, sdf.format(date));
                        holder.lastEditTime.setText(lastEdit);
                    } catch (ParseException e) {
                        holder.lastEditTime.setText("");
                        e.printStackTrace();
                    }
                }

                if(holder.syncStatus != null && holder.syncStatusText != null) {
                    String status = item.getSyncStatus();
                    if(status != null) {
                        // Only the exact, case-sensitive string Synced gets the synced style;
                        // Unsynced, any other value, and null below all get the unsynced style.
                        switch(status) {
                            case "Synced":
                                holder.syncStatus.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.synced));
                                holder.syncStatusText.setText(R.string.synced);
                                holder.syncStatusText.setTextColor(ContextCompat.getColor(getContext(), R.color.synced));
                                break;
                            case "Unsynced":
                            default:
                                holder.syncStatus.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.unsynced));
                                holder.syncStatusText.setText(R.string.unsynced);
                                holder.syncStatusText.setTextColor(ContextCompat.getColor(getContext(), R.color.unsynced));
                                break;
                        }
                    } else {
                        holder.syncStatus.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.unsynced));
                        holder.syncStatusText.setText(R.string.unsynced);
                        holder.syncStatusText.setTextColor(ContextCompat.getColor(getContext(), R.color.unsynced));
                    }
                }
            } else {
                if(holder.subView != null) {
                    holder.subView.setVisibility(View.GONE);
                }
                if(holder.sub_sync_layout != null) {
                    holder.sub_sync_layout.setVisibility(View.GONE);
                }
            }
        }

        return rowView;
    }
}
