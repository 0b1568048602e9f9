package org.zalvelor.surveymanager;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.zalvelor.surveymanager.adapter.SurveyManagerAdapter;
import org.zalvelor.surveymanager.fragments.AllSurveysFragment;

/**
 * The responses of one survey, opened from the manage tab with the survey's "qID" and "NAME":
 * the Drafts/Saved/Synched tabs of SurveyManagerAdapter and, below them, AllSurveysFragment.
 */
public class SurveyDetails extends BaseActivity {

    /**
     * The survey shown. DraftsFragment, OfflineFragment and OnlineFragment read it from here.
     */
    public static String qID;
    /**
     * Static, so refreshSurveyDetails works on any instance; the fragments call it on a new one.
     */
    private static SurveyManagerAdapter surveyManagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tab fragments read this static field rather than an argument, so it is set before
        // the adapter that builds them.
        qID = getIntent().getStringExtra("qID");
        setContentView(R.layout.activity_survey_details);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar exists once setSupportActionBar has run. The title is the "NAME" extra.
        getSupportActionBar().setTitle(getIntent().getStringExtra("NAME"));

        ViewPager viewPager = findViewById(R.id.pager);
        // Replaces the shared adapter, so a refresh from any instance updates the tabs of the
        // latest screen.
        surveyManagerAdapter = new SurveyManagerAdapter(getSupportFragmentManager(), qID);
        viewPager.setAdapter(surveyManagerAdapter);
        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // After recreation the fragment manager restores AllSurveysFragment itself; another
        // replace would throw that one away.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putString("qID", qID);
            AllSurveysFragment allSurveysFragment = new AllSurveysFragment();
            allSurveysFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.all_surveys, allSurveysFragment).commit();
        }
    }

    /**
     * Recounts the drafts, saved and synced responses of qID into the tab titles.
     */
    public void refreshSurveyDetails() {
        // There is no adapter until an instance has run onCreate.
        if (surveyManagerAdapter == null)
            return;
        surveyManagerAdapter.refreshSurveyManagerAdaptor(qID);
        surveyManagerAdapter.notifyDataSetChanged();
    }
}
