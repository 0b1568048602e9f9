/*
 * Shows a question's options in a spinner, one row per entry of questions.OptionNames, with
 * optional Hindi and Urdu lines under each. The ArrayAdapter is built over OptionNames, so its
 * count and positions follow that list, while the two language lists are read at the same
 * position. getView draws the closed spinner and getDropDownView draws the open list, and both use
 * the same layout and the same binding steps.
 */
package org.zalvelor.surveymanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.zalvelor.surveymanager.R;
import org.zalvelor.surveymanager.model.Questions;
import org.zalvelor.surveymanager.utils.AppUtil;

public class SpinnerAdapter extends ArrayAdapter<String> {

    /**
     * Kept so the binding methods can reach the language lists, which the ArrayAdapter itself does
     * not hold.
     */
    private Questions questions;

    public SpinnerAdapter(Context context, Questions questions) {
        super(context, 0, questions.OptionNames);
        this.questions = questions;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is, and every view in it is reset below, so no old text or
        // visibility carries over.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_langu, parent, false);
        }

        TextView tv_text = convertView.findViewById(R.id.tv_text);
        tv_text.setText(questions.OptionNames.get(position));

        TextView tv_hText = convertView.findViewById(R.id.tv_hText);
        // The size check keeps a shorter list from being read past its end: with four option names
        // and two Hindi entries, positions 2 and 3 hide the Hindi line.
        if(!AppUtil.isEmpty(questions.Hindi_Options) && questions.Hindi_Options.size() > position) {
            tv_hText.setVisibility(View.VISIBLE);
            tv_hText.setText(questions.Hindi_Options.get(position));
        } else {
            // GONE is set explicitly because a recycled row may have shown this line for an
            // earlier position.
            tv_hText.setVisibility(View.GONE);
        }
        
        TextView tv_uText = convertView.findViewById(R.id.tv_uText);
        if(!AppUtil.isEmpty(questions.Urdu_Options) && questions.Urdu_Options.size() > position) {
            tv_uText.setVisibility(View.VISIBLE);
            tv_uText.setText(questions.Urdu_Options.get(position));
        } else {
            tv_uText.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_langu, parent, false);
        }

        TextView tv_text = convertView.findViewById(R.id.tv_text);
        tv_text.setText(questions.OptionNames.get(position));

        TextView tv_hText = convertView.findViewById(R.id.tv_hText);
        if(!AppUtil.isEmpty(questions.Hindi_Options) && questions.Hindi_Options.size() > position) {
            tv_hText.setVisibility(View.VISIBLE);
            tv_hText.setText(questions.Hindi_Options.get(position));
        } else {
            tv_hText.setVisibility(View.GONE);
        }

        TextView tv_uText = convertView.findViewById(R.id.tv_uText);
        if(!AppUtil.isEmpty(questions.Urdu_Options) && questions.Urdu_Options.size() > position) {
            tv_uText.setVisibility(View.VISIBLE);
            tv_uText.setText(questions.Urdu_Options.get(position));
        } else {
            tv_uText.setVisibility(View.GONE);
        }

        return convertView;
    }
}
