package org.zalvelor.surveymanager.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import org.zalvelor.surveymanager.R;
import org.zalvelor.surveymanager.adapter.QuestionAdapter;
import org.zalvelor.surveymanager.model.Questions;

/**
 * One repetition of a repeater: the form's questions, of which the adapter shows only those that
 * depend on the repeater, reading and writing answer slot `position`.
 */
public class RepeatedFormFragment extends Fragment {
    private ArrayList<Questions> questions;
    private int position;
    private int repeatDep;

    /**
     * The fields are set directly, not through fragment arguments. A fragment the system recreates
     * therefore has null questions, position 0 and repeatDep 0.
     */
    public static Fragment getInstance(int position, ArrayList<Questions> questions, int repeatDep) {
        RepeatedFormFragment fragment = new RepeatedFormFragment();
        fragment.position = position;
        fragment.questions = questions;
        fragment.repeatDep = repeatDep;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_repeated_form, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A recreated instance has no questions, so its list is left empty instead of getting an
        // adapter.
        if (questions == null)
            return;
        ListView listView = view.findViewById(R.id.lv_repeated);
        // The activity is the adapter's context, since the rows call back into FormActivity.
        listView.setAdapter(new QuestionAdapter(getActivity(), questions, questions, listView, repeatDep, position));
    }
}
