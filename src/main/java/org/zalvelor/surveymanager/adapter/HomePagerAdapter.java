/*
 * Supplies the home screen's tabs. getItem creates a fresh fragment for a position, and the tab
 * titles come from string resources that are resolved once, in the constructor.
 */
package org.zalvelor.surveymanager.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import org.zalvelor.surveymanager.R;
import org.zalvelor.surveymanager.fragments.ManageFragment;
import org.zalvelor.surveymanager.fragments.SurveyFragment;
import org.zalvelor.surveymanager.fragments.SyncFragment;

/**
 * Fixed three-tab pager: tab 0 is new surveys, tab 1 is manage and tab 2 is the sync screen.
 */
public class HomePagerAdapter extends FragmentPagerAdapter {

    private String TITLES[];
    Context context;

    public HomePagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
        // The titles are read at construction, so a later language change only takes effect when a
        // new adapter is built.
        TITLES = new String[3];
        TITLES[0] = context.getResources().getString(R.string.new_survey);
        TITLES[1] = context.getResources().getString(R.string.manage_text);
        TITLES[2] = context.getResources().getString(R.string.sync_tab);
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when its manager holds no fragment for the position
        // yet, so each tab's fragment is built once and then kept.
        switch (position) {
            case 0:
                return new SurveyFragment();
            case 1:
                return new ManageFragment();
            case 2:
                return new SyncFragment();
        }
        // Only reached for a position outside 0 to 2, which getCount never allows.
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A position outside 0 to 2 throws ArrayIndexOutOfBoundsException.
        return TITLES[position];
    }

    @Override
    public int getCount() {
        return 3;
    }
}
