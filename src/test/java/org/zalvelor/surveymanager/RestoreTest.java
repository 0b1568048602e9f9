/*
 * Robolectric tests of survey restore: selecting a survey in RestoreSurveysActivity's list,
 * restoring only the version ticked in RestoreSurveysWithVersionsDialog, and
 * RestoreSurveysProcessor rebuilding responses into Store with their question and answer totals.
 * Both tests prepare the device, save a sign-in token and initialise Store before anything reads
 * them. Restored responses are found in Store under "Sy" plus the survey id, keyed by response id.
 */
package org.zalvelor.surveymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.zalvelor.surveymanager.adapter.RestoreSurveysListActivityAdapter;
import org.zalvelor.surveymanager.dialogs.RestoreSurveysWithVersionsDialog;
import org.zalvelor.surveymanager.model.DataCollect;
import org.zalvelor.surveymanager.preference.AppPreference;
import org.zalvelor.surveymanager.utils.RestoreSurveysProcessor;
import org.zalvelor.surveymanager.utils.Store;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

/**
 * Job 27: the restore list, the versions dialog and the rebuilt answers in the Store.
 */
@RunWith(RobolectricTestRunner.class)
public class RestoreTest {
    /**
     * Question 1 is a mandatory repeater, question 2 is a mandatory question repeated under it,
     * and question 3 is optional; with the answers in response() the test expects 3 questions, 3
     * answered, 2 mandatory and 2 mandatory answered, so the three repeated names count as one
     * question.
     */
    private static final String QUESTIONS = "[{\"Qn_Num\":1,\"Qn_Type\":\"NaturalNum\",\"Qn\":\"Members\",\"Repeater\":true,\"Is_Mandt\":true},"
            + "{\"Qn_Num\":2,\"Qn_Type\":\"Subjective\",\"Qn\":\"Member name\",\"Parent_Repeat\":1,\"Is_Mandt\":true},"
            + "{\"Qn_Num\":3,\"Qn_Type\":\"Subjective\",\"Qn\":\"Village\"}]";

    /**
     * Builds one stored response of survey restq1 with the given response id and version; its
     * answers are 3, three names for the repeated question, and a village.
     */
    private static String response(String name, String version) {
        return "{\"surveyType\":\"restq1\",\"SurveyID\":\"" + name + "\",\"version\":\"" + version + "\",\"latitude\":0,\"longitude\":0,"
                + "\"profileName\":\"Asha\",\"surveyTime\":5,\"syncTime\":\"10:00 01 Jan 2026\",\"userName\":\"+919876543210\","
                + "\"updatedTime\":\"10:00:00 01-01-2026\",\"question\":[3,[\"Anil\",\"Bina\",\"Chetan\"],\"Rampur\"]}";
    }

    @Test
    public void selectedVersionIsRestoredWithItsTotals() throws Exception {
        Context context = TestSupport.prepareDevice();
        AppPreference.saveCognitoUserToken(FormTest.SUB); // the stored sign-in HomeActivity has
        // Store must be ready before the activity is built and before Store.instance() is read
        // below.
        Store.init(context);
        RestoreSurveysActivity activity = Robolectric.buildActivity(RestoreSurveysActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Measuring and laying out the RecyclerView makes it bind its rows, so getChildAt(0)
        // exists when the test clicks it.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        ((ViewGroup) list.getChildAt(0)).findViewById(R.id.survey_selected_checkbox).performClick();
        // Ticking the first row adds that survey's id to the adapter's selected ids.
        assertEquals(Collections.singletonList("1234343431"), ((RestoreSurveysListActivityAdapter) list.getAdapter()).getqIDs());

        // Two versions, 3 and 2, share the same questions; each has one response, restform3 and
        // restform2.
        JSONObject data = new JSONObject("{\"versions\":[{\"version\":3,\"questionaire\":[" + QUESTIONS + "],\"cascade\":[{}],\"qIDs\":[\"restq1\"]},"
                + "{\"version\":2,\"questionaire\":[" + QUESTIONS + "],\"cascade\":[{}],\"qIDs\":[\"restq1\"]}],"
                + "\"data\":[" + response("restform3", "v3") + "," + response("restform2", "v2") + "]}");
        Bundle args = new Bundle();
        args.putString("Formname", "Household");
        args.putString("data", data.toString());
        // versions_list gives each version with its count of responses, one each.
        args.putString("versions_list", new Gson().toJson(Arrays.asList(new JSONObject("{\"version\":3,\"count\":1}"),
                new JSONObject("{\"version\":2,\"count\":1}"))));
        RestoreSurveysWithVersionsDialog dialog = RestoreSurveysWithVersionsDialog.newInstance();
        dialog.setArguments(args);
        dialog.show(activity.getSupportFragmentManager(), "restore");
        // The dialog's view is created after show returns, so the test waits for it before
        // touching the list.
        TestSupport.waitFor(() -> dialog.getView() != null);
        RecyclerView versions = dialog.getView().findViewById(R.id.recyclerView);
        versions.measure(0, 0);
        versions.layout(0, 0, 480, 800);
        // The first row is version 3, so only restform3 should be restored, which the "Restored 1
        // of 1" toast reports.
        versions.getChildAt(0).findViewById(R.id.survey_selected_checkbox).performClick();
        dialog.getView().findViewById(R.id.restore_btn).performClick();

        assertTrue(TestSupport.waitFor(() -> "Restored 1 of 1".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(TestSupport.waitFor(() -> Store.instance().get("Syrestq1") != null && Store.instance().get("Syrestq1").containsKey("restform3")));
        // The response of the unticked version 2 must not be restored.
        assertFalse(Store.instance().get("Syrestq1").containsKey("restform2"));
        DataCollect restored = Store.instance().get("Syrestq1").get("restform3");
        assertEquals(3, restored.gettq());
        assertEquals(3, restored.getta());
        assertEquals(2, restored.gettmq());
        assertEquals(2, restored.gettma());
    }

    /** In a device language with its own digits, a conditional mandatory question that shows counts once. */
    @Test
    public void conditionalMandatoryQuestionCountsOnceInAnyLanguage() throws Exception {
        Context context = TestSupport.prepareDevice();
        AppPreference.saveCognitoUserToken(FormTest.SUB);
        Store.init(context);
        // Question 2 is mandatory only when option 0 of question 1 is chosen; the answers "Yes"
        // and "2" choose it and fill question 2, so one mandatory question and one mandatory
        // answer are expected.
        String questions = "[{\"Qn_Num\":1,\"Qn_Type\":\"Radio\",\"Qn\":\"Owns land\",\"Opt_Name\":[\"Yes\",\"No\"]},"
                + "{\"Qn_Num\":2,\"Qn_Type\":\"Subjective\",\"Qn\":\"Acres\",\"Is_Mandt\":true,\"Is_Cond\":true,\"Parent_Dep\":1,\"Opt_Dep\":[0]}]";
        JSONArray versions = new JSONArray("[{\"version\":3,\"questionaire\":[" + questions + "],\"cascade\":[{}],\"qIDs\":[\"restq1\"]}]");
        JSONArray data = new JSONArray().put(new JSONObject(response("restform4", "v3")).put("question", new JSONArray("[\"Yes\",\"2\"]")));
        // The default locale is switched to "mr" only while the processor runs and is restored in
        // finally, so later tests keep theirs.
        Locale before = Locale.getDefault();
        Locale.setDefault(new Locale("mr"));
        try {
            RestoreSurveysProcessor processor = new RestoreSurveysProcessor(context);
            // flatMap builds the questionnaires and cascades from the versions, and its callback
            // hands them to process with the data; the callbacks' outcomes are ignored because the
            // result is checked in Store.
            processor.flatMap(versions, (error, questionnaires, cascade, list) ->
                    processor.process(data, questionnaires, cascade, (failed, total, restored, restoration) -> { }));
        } finally {
            Locale.setDefault(before);
        }
        // Processing may finish after this call returns, so the test waits for the restored
        // response to appear.
        assertTrue(TestSupport.waitFor(() -> FormTest.only("Syrestq1", "restform4") != null));
        assertEquals(1, FormTest.only("Syrestq1", "restform4").gettmq());
        assertEquals(1, FormTest.only("Syrestq1", "restform4").gettma());
    }
}
