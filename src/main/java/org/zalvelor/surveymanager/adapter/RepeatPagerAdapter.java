/*
 * Pages through the repeated entries of a question group, with one RepeatedFormFragment per entry,
 * titled "Entry 1", "Entry 2" and so on. The page count is fixed at construction. Every page gets
 * the same question list and repeat value and differs only by position.
 */
package org.zalvelor.surveymanager.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import org.zalvelor.surveymanager.fragments.RepeatedFormFragment;
import org.zalvelor.surveymanager.model.Questions;

public class RepeatPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<Questions> questions;
    private int repeatDep;
    private int count;

    public RepeatPagerAdapter(FragmentManager fragmentManager, ArrayList<Questions> question, int repeat_dep, int count) {
        super(fragmentManager);
        questions = question;
        repeatDep = repeat_dep;
        this.count = count;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "Entry " + (position + 1);
    }


    @Override
    public Fragment getItem(int position) {
        // FragmentStatePagerAdapter may destroy off-screen pages and keep only their saved state,
        // so this builds a new instance from the position each time it is asked.
        return RepeatedFormFragment.getInstance(position, questions, repeatDep);
    }

    @Override
    public int getCount() {
        return count;
    }
}
