/*
 * Backs a three-page pager of drafts, saved and synced survey fragments, whose tab titles each
 * carry a count. The counts come from Store under keys made of a prefix plus the survey id, so D
 * plus 42 gives D42, and they are read at construction and again in refreshSurveyManagerAdaptor.
 */
package org.zalvelor.surveymanager.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import org.zalvelor.surveymanager.fragments.DraftsFragment;
import org.zalvelor.surveymanager.fragments.OfflineFragment;
import org.zalvelor.surveymanager.fragments.OnlineFragment;
import org.zalvelor.surveymanager.utils.Store;

public class SurveyManagerAdapter extends FragmentPagerAdapter {


    private int draftCount;
    private int savedCount;
    private int syncedCount;

    /**
     * Static, so every instance shares and overwrites the same three titles; its length also fixes
     * the page count at three.
     */
    private static final String[] TITLES = new String[]{"","","",};


    public SurveyManagerAdapter(FragmentManager fm, String surveyId) {
        super(fm);
        draftCount = Store.instance().getSurveyCount("D" + surveyId);
        savedCount = Store.instance().getSurveyCount("S" + surveyId);
        syncedCount = Store.instance().getSurveyCount("Sy" + surveyId);
        TITLES[0] = "Drafts(" + Integer.toString(draftCount) + ")";
        TITLES[1] = "Saved(" + Integer.toString(savedCount) + ")";
        TITLES[2] = "Synched(" + Integer.toString(syncedCount) + ")";
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new DraftsFragment();
            case 1:
                return new OfflineFragment();
            case 2:
                return new OnlineFragment();
        }
        // Reached only for positions outside 0 to 2, which FragmentPagerAdapter does not request
        // while getCount returns 3.
        return null;
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }


    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }

    /**
     * Rereads the three counts and rewrites the shared titles, without notifying the pager of the
     * change.
     */
    public void refreshSurveyManagerAdaptor(String surveyId) {
        draftCount = Store.instance().getSurveyCount("D" + surveyId);
        savedCount = Store.instance().getSurveyCount("S" + surveyId);
        syncedCount = Store.instance().getSurveyCount("Sy" + surveyId);
        TITLES[0] = "Drafts(" + Integer.toString(draftCount) + ")";
        TITLES[1] = "Saved(" + Integer.toString(savedCount) + ")";
        TITLES[2] = "Synched(" + Integer.toString(syncedCount) + ")";
    }
}
