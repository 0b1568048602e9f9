/*
 * Robolectric tests that drive the signed-in home screen and the survey details screen over four
 * stored responses of survey 1001. setUp fills the Store with two drafts, one saved record and one
 * synced record before it opens the home activity, so every test starts from those counts.
 * details() goes from the Manage list to SurveyDetails by replaying the intent the home activity
 * started. confirm() presses a dialog's positive button and then drains the main looper, so store
 * changes and list refreshes are done before any assertion. Counts are read back through
 * Store.getSurveyCount, whose keys are the status prefix followed by the survey id, such as
 * "D1001".
 */
package org.zalvelor.surveymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.zalvelor.surveymanager.fragments.AllSurveysFragment;
import org.zalvelor.surveymanager.fragments.DraftsFragment;
import org.zalvelor.surveymanager.fragments.ManageFragment;
import org.zalvelor.surveymanager.fragments.OfflineFragment;
import org.zalvelor.surveymanager.fragments.OnlineFragment;
import org.zalvelor.surveymanager.model.DataCollect;
import org.zalvelor.surveymanager.model.DataManager;
import org.zalvelor.surveymanager.model.SurveyList;
import org.zalvelor.surveymanager.utils.DataUtils;
import org.zalvelor.surveymanager.utils.Store;

import java.util.ArrayList;
import java.util.Arrays;

/** Issue 8: the Manage tab's counts, SurveyDetails' tabs, resuming and deleting drafts, removing synced data. */
@RunWith(RobolectricTestRunner.class)
public class ManageTest {
    /**
     * The application used for sign-in, Store.init and disk lookups, and the place where started
     * activities are recorded for shadowOf(app).getNextStartedActivity().
     */
    private Application app;
    /**
     * Built after the four records are stored, so its lists already count them.
     */
    private HomeActivity home;

    /** Two drafts, one saved and one fully answered synced response of survey 1001, stored as FormActivity does. */
    @Before
    public void setUp() {
        app = (Application) TestSupport.prepareDevice();
        Intent companies = HomeTest.signedInAndLoaded(app);
        // Must run before store(), which reaches the store only through Store.instance().
        Store.init(app);
        // Two drafts with 1 and 2 of 3 mandatory questions answered; draft-2 carries the later
        // time, and the tests below find it at row 0 of the drafts list.
        store("D", "draft-1", "Mon Dec 07 10:00:00 UTC 2026", 3, 1);
        store("D", "draft-2", "Mon Dec 07 11:00:00 UTC 2026", 3, 2);
        // The saved record and the synced record both have all 3 mandatory questions answered.
        store("S", "saved-1", "Mon Dec 07 12:00:00 UTC 2026", 3, 3);
        store("Sy", "synced-1", "Mon Dec 07 13:00:00 UTC 2026", 3, 3);
        home = HomeTest.home(app, companies, HomeTest.COMPANY1);
    }

    /**
     * Builds a matching DataCollect and DataManager pair; val is the status prefix ("D", "S" or
     * "Sy") that later forms the count keys, and name is also the name looked up on disk with
     * DataUtils.getFileFromDisk.
     */
    private static void store(String val, String name, String time, int mandatory, int answered) {
        DataCollect dc = new DataCollect(false, name, "1001", val, "+919876543210", time, 0L);
        dc.setqID("1001");
        // settmq and settma take the mandatory and answered counts passed in, for example 3 and 1
        // for draft-1.
        dc.settmq(mandatory);
        dc.settma(answered);
        // tappingDraftResumesItInForm expects exactly this two-item list back from the form
        // intent.
        ArrayList<Object> answers = new ArrayList<>(Arrays.asList("answer of " + name, "2"));
        Store.instance().addNewSurvey(dc, new DataManager(false, answers, name, "1001", val, "+919876543210", "Asha", "false", 0L));
    }

    /**
     * Returns the first fragment of the given type held by the activity's support FragmentManager;
     * the AssertionError carries the class's simple name, so a missing fragment shows which one it
     * was.
     */
    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    /**
     * Looks rows up by survey id, so the tests don't depend on the order of the list; an absent id
     * fails with that id.
     */
    private static int position(ListView list, String surveyID) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((SurveyList) list.getAdapter().getItem(i)).getSurveyID().equals(surveyID)) {
                return i;
            }
        }
        throw new AssertionError(surveyID);
    }

    /**
     * Selects the tab at index 1, whose ManageFragment holds the survey list, then clicks the row
     * for survey 1001.
     */
    private SurveyDetails details() {
        ((TabLayout) home.findViewById(R.id.tl_title)).getTabAt(1).select();
        ListView list = fragment(home, ManageFragment.class).getView().findViewById(R.id.lv_survey);
        int row = position(list, "1001");
        // The clicked row view is built fresh from the adapter, and the row index is passed as
        // both position and id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // Clicking only records the SurveyDetails intent, so the test builds that activity itself
        // from the recorded intent.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("1001", intent.getStringExtra("qID"));
        // setup() takes the activity through create, start and resume, so its fragments have views
        // to query.
        return Robolectric.buildActivity(SurveyDetails.class, intent).setup().get();
    }

    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Without idling, the work queued by the dialog button would not have run yet when the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The row's totals come from the four stored records; "4" is all of them.
     */
    @Test
    public void manageRowShowsTotals() {
        ((TabLayout) home.findViewById(R.id.tl_title)).getTabAt(1).select();
        ListView list = fragment(home, ManageFragment.class).getView().findViewById(R.id.lv_survey);
        View row = list.getAdapter().getView(position(list, "1001"), null, list);
        assertEquals("Household Survey", text(row, R.id.text1));
        assertEquals("4", text(row, R.id.totalResponses));
        assertEquals("1", text(row, R.id.inProgress));
        assertEquals("1", text(row, R.id.completed));
    }

    @Test
    public void surveyDetailsShowsTabCounts() {
        SurveyDetails details = details();
        TabLayout tabs = details.findViewById(R.id.tabs);
        // Each tab label shows its count: 2 drafts, 1 saved, 1 synced.
        assertEquals("Drafts(2)", tabs.getTabAt(0).getText().toString());
        assertEquals("Saved(1)", tabs.getTabAt(1).getText().toString());
        assertEquals("Synched(1)", tabs.getTabAt(2).getText().toString());
        // The third tab is selected and the looper idled before the saved and synced fragments are
        // read.
        tabs.getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        // Each row's name is "Survey_" followed by the record's name.
        assertEquals("Survey_saved-1", firstRow(details, OfflineFragment.class));
        assertEquals("Survey_synced-1", firstRow(details, OnlineFragment.class));
        ListView all = fragment(details, AllSurveysFragment.class).getView().findViewById(R.id.lv_survey);
        // AllSurveysFragment lists all four records, whatever their status.
        assertEquals(4, all.getAdapter().getCount());
        // This bind has no assertion; it only must not throw.
        all.getAdapter().getView(0, null, all);
    }

    private static String firstRow(FragmentActivity activity, Class<? extends Fragment> type) {
        ListView list = fragment(activity, type).getView().findViewById(R.id.lv_survey);
        // Also asserts the list holds exactly one row.
        assertEquals(1, list.getAdapter().getCount());
        return text(list.getAdapter().getView(0, null, list), R.id.survey_name);
    }

    @Test
    public void tappingDraftResumesItInForm() {
        ListView drafts = fragment(details(), DraftsFragment.class).getView().findViewById(R.id.lv_survey);
        // Row 0 of the drafts list is draft-2.
        drafts.performItemClick(drafts.getAdapter().getView(0, null, drafts), 0, 0);
        Intent form = shadowOf(app).getNextStartedActivity();
        assertEquals(FormActivity.class.getName(), form.getComponent().getClassName());
        // DATA carries the DataCollect and DATA2 the DataManager, with the answers exactly as
        // stored.
        assertEquals("draft-2", ((DataCollect) form.getSerializableExtra("DATA")).getSurveyName());
        assertEquals(Arrays.asList("answer of draft-2", "2"), ((DataManager) form.getSerializableExtra("DATA2")).getQuestion());
    }

    @Test
    public void longPressDeletesDraft() {
        SurveyDetails details = details();
        ListView drafts = fragment(details, DraftsFragment.class).getView().findViewById(R.id.lv_survey);
        // The long-click listener is called directly for row 0 (draft-2), and it opens a
        // confirmation dialog.
        drafts.getOnItemLongClickListener().onItemLongClick(drafts, drafts.getAdapter().getView(0, null, drafts), 0, 0);
        confirm();
        // The draft count for 1001 drops from 2 to 1, and the list, the file on disk and the tab
        // label all follow.
        assertEquals(1, Store.instance().getSurveyCount("D1001"));
        assertEquals(1, drafts.getAdapter().getCount());
        assertNull(DataUtils.getFileFromDisk(app, "draft-2"));
        assertEquals("Drafts(1)", ((TabLayout) details.findViewById(R.id.tabs)).getTabAt(0).getText().toString());
    }

    @Test
    public void removeSyncedDataKeepsOthers() {
        // The home activity's remove menu item asks for confirmation first, then deletes synced
        // records only.
        shadowOf(home).clickMenuItem(R.id.remove);
        confirm();
        assertEquals(0, Store.instance().getSurveyCount("Sy1001"));
        assertNull(DataUtils.getFileFromDisk(app, "synced-1"));
        // The saved and draft counts and the saved file on disk are left as they were.
        assertEquals(1, Store.instance().getSurveyCount("S1001"));
        assertEquals(2, Store.instance().getSurveyCount("D1001"));
        assertNotNull(DataUtils.getFileFromDisk(app, "saved-1"));
    }
}
