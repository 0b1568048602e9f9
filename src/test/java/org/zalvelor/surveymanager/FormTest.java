/*
 * Drives the real form screen through Robolectric. Each test fetches the surveys through the
 * loading screen and opens FormActivity from an intent. It then fills rows of the question
 * ListView by typing, spinner choices and radio or checkbox clicks. Finally it presses save-draft
 * or submit and reads back what Store and the disk hold. The `form` field set by open() is shared
 * by every row and answer helper, so those helpers only work after an open call. Each UI step is
 * followed by idling the main looper so list layout and listeners run. Drafts are read under
 * "D"+QID and submissions under "S"+QID, each keyed by the survey name taken from the activity.
 */
package org.zalvelor.surveymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.CheckBox;

import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.zalvelor.surveymanager.adapter.QuestionAdapter;
import org.zalvelor.surveymanager.custom.RepeatDepDialog;
import org.zalvelor.surveymanager.custom.Spinner;
import org.zalvelor.surveymanager.model.DataCollect;
import org.zalvelor.surveymanager.model.DataManager;
import org.zalvelor.surveymanager.model.Questions;
import org.zalvelor.surveymanager.preference.AppPreference;
import org.zalvelor.surveymanager.utils.AppHelper;
import org.zalvelor.surveymanager.utils.DataUtils;
import org.zalvelor.surveymanager.utils.Store;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** Filling surveys of the stand-in's data in the real FormActivity and QuestionAdapter. */
@RunWith(RobolectricTestRunner.class)
public class FormTest {
    /**
     * User id saved as the Cognito token before loading, so the loading screen fetches the surveys
     * for this user.
     */
    static final String SUB = "6f1c2a9e-4b7d-4e2a-9c31-0a8e5d7b1f01";
    /**
     * Activity built by the most recent open(); row(), type(), choose(), tick() and name() all act
     * on it, so a second open() redirects them.
     */
    FormActivity form;

    @Before
    public void setUp() {
        TestSupport.prepareDevice();
        // Every test starts from freshly fetched surveys, so the question positions the tests use
        // match the server's lists.
        loadSurveys();
        Store.init(RuntimeEnvironment.getApplication()); // as HomeActivity does before any form
    }

    /** Sign-in leaves the sub and AppHelper set; Loadingscreen then stores the surveys the server gives. */
    static void loadSurveys() {
        // The token and AppHelper must be set before the loading screen is built, since that
        // screen issues the survey request as it starts.
        AppPreference.saveCognitoUserToken(SUB);
        AppHelper.init(RuntimeEnvironment.getApplication());
        Loadingscreen loading = Robolectric.buildActivity(Loadingscreen.class).setup().get();
        // The loading screen starting its next activity is taken as the sign that the survey list
        // has been stored; the assert fails the test if waitFor times out first.
        assertTrue(TestSupport.waitFor(() -> shadowOf(loading).getNextStartedActivity() != null));
    }

    /**
     * ISGROUPED false opens a stand-alone form, and the version extra is the latest one stored for
     * that QID.
     */
    static Intent surveyIntent(String qID, String name) {
        return new Intent(RuntimeEnvironment.getApplication(), FormActivity.class).putExtra("QID", qID)
                .putExtra("NAME", name).putExtra("ISGROUPED", false).putExtra("version", AppPreference.getlatestVersion(qID));
    }

    /**
     * setup() runs create, start and resume, so the question list is populated when this returns.
     */
    FormActivity open(Intent intent) {
        form = Robolectric.buildActivity(FormActivity.class, intent).setup().get();
        return form;
    }

    /**
     * Advances the main looper's clock by ms, running posted tasks and delayed ones that fall due;
     * no wall-clock time passes.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Real wall-clock wait, for code that measures system time rather than looper time; an
     * interrupt is rethrown unchecked so callers need no throws clause.
     */
    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    View row(int position) {
        return row(form.findViewById(R.id.lv_questions), position);
    }

    /**
     * A ListView only has child views for visible positions, so the row is scrolled into view and
     * laid out first. Its child index is then relative to the first visible position: position 21
     * with position 18 first visible gives child 3.
     */
    static View row(ListView list, int position) {
        list.setSelection(position);
        idle(100);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    void type(int position, String text) {
        type(row(position), text);
    }

    /**
     * The answer is written by setText, but the adapter acts on the focus change, so the field is
     * focused before the edit and blurred after it.
     */
    static void type(View row, String text) {
        EditText field = row.findViewById(R.id.et_sub);
        field.requestFocus();
        field.setText(text);
        // The adapter ignores a focus change within a second of the last one on the same field.
        sleep(1100);
        // Because of the 1.1 s sleep, this loss of focus falls outside the adapter's one-second
        // window and is handled.
        field.clearFocus();
        idle(100);
    }

    /**
     * The spinner gets a touch before the selection is set. It is then looked up again after
     * idling, because the list may have rebound the row and left the first reference detached.
     */
    void choose(int position, int option) {
        Spinner spinner = row(position).findViewById(R.id.spin_drop);
        spinner.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        idle(100);
        spinner = row(position).findViewById(R.id.spin_drop);
        spinner.setSelection(option);
        idle(100);
    }

    /**
     * Buttons sit at every second child of rg_radio, so option n is child n*2: option 0 is child 0
     * and option 2 is child 4.
     */
    void tick(int position, int option) {
        ViewGroup group = row(position).findViewById(R.id.rg_radio);
        group.getChildAt(option * 2).performClick();
        idle(100);
    }

    /**
     * Returns null both when nothing is stored under the key and when the key's map has no entry
     * for the survey, so assertNull covers either case.
     */
    static DataCollect only(String key, String surveyName) {
        HashMap<String, DataCollect> list = Store.instance().get(key);
        return list == null ? null : list.get(surveyName);
    }

    /**
     * Reads the private surveyName field by reflection; this is the name the activity files its
     * draft or submission under, in Store and on disk.
     */
    String name() throws Exception {
        java.lang.reflect.Field f = FormActivity.class.getDeclaredField("surveyName");
        f.setAccessible(true);
        return (String) f.get(form);
    }

    /**
     * Answers all five Quick Poll questions: two text fields, spinner option 1, the first radio
     * option, and the first and third checkboxes.
     */
    void answerQuickPoll() {
        type(0, "Asha");
        type(1, "34");
        choose(2, 1);
        tick(3, 0);
        tick(4, 0);
        tick(4, 2);
    }

    @Test
    public void draftStoresTheAnswers() throws Exception {
        open(surveyIntent("1002", "Quick Poll"));
        // Quick Poll has five questions.
        assertEquals(5, form.questionAdapter.getCount());
        answerQuickPoll();
        String name = name();
        form.findViewById(R.id.btn_save_draft).performClick();

        DataCollect draft = only("D1002", name);
        assertNotNull(draft);
        // Answers are stored by question position: text as strings, the spinner as its index 1,
        // the radio as its label, and checkboxes as one boolean per option.
        assertEquals(Arrays.asList("Asha", "34", 1, "Yes", Arrays.asList(true, false, true)), draft.getQuestion());
        // The draft in Store and the DataManager written to disk under the same name must carry
        // the same survey time.
        assertEquals(draft.getSurveyTime(), ((DataManager) DataUtils.getFileFromDisk(RuntimeEnvironment.getApplication(), name)).getSurveyTime());
        // Saving a draft closes the form.
        assertTrue(form.isFinishing());
    }

    @Test
    public void resumedDraftRefillsTheAnswers() throws Exception {
        open(surveyIntent("1002", "Quick Poll"));
        answerQuickPoll();
        String name = name();
        form.findViewById(R.id.btn_save_draft).performClick();

        DataCollect draft = only("D1002", name);
        // Resuming needs only the draft as DATA and the on-disk DataManager as DATA2; no QID or
        // NAME extras are passed.
        Intent resume = new Intent(RuntimeEnvironment.getApplication(), FormActivity.class).putExtra("DATA", draft)
                .putExtra("DATA2", (DataManager) DataUtils.getFileFromDisk(RuntimeEnvironment.getApplication(), name));
        open(resume);
        assertEquals("Asha", ((EditText) row(0).findViewById(R.id.et_sub)).getText().toString());
        assertEquals("34", ((EditText) row(1).findViewById(R.id.et_sub)).getText().toString());
        assertEquals(1, ((Spinner) row(2).findViewById(R.id.spin_drop)).getSelectedItemPosition());
        assertTrue(((RadioButton) ((ViewGroup) row(3).findViewById(R.id.rg_radio)).getChildAt(0)).isChecked());
        ViewGroup boxes = row(4).findViewById(R.id.rg_radio);
        // Children 0 and 4 are checkbox options 0 and 2 under the every-second-child layout.
        assertTrue(((CheckBox) boxes.getChildAt(0)).isChecked() && ((CheckBox) boxes.getChildAt(4)).isChecked());
    }

    @Test
    public void submitNeedsTheMandatoryAnswer() throws Exception {
        open(surveyIntent("1002", "Quick Poll"));
        type(1, "34");
        // Submitting with only the second question answered leaves the first, mandatory question
        // empty.
        form.findViewById(R.id.btn_submit).performClick();
        // isError on the first question marks it as failing, and its required label is shown.
        assertEquals(Boolean.TRUE, form.questionAdapter.getItem(0).isError.get(0));
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.tv_required).getVisibility());
        // A blocked submit files nothing under the S key.
        assertNull(only("S1002", name()));

        answerQuickPoll();
        form.findViewById(R.id.btn_submit).performClick();
        DataCollect saved = only("S1002", name());
        assertEquals("S", saved.getSurveyVal());
        // With all five answered and one question mandatory, gettq, getta, gettmq and gettma give
        // 5, 5, 1 and 1.
        assertEquals(Arrays.asList(5, 5, 1, 1), Arrays.asList(saved.gettq(), saved.getta(), saved.gettmq(), saved.gettma()));
    }

    @Test
    public void questionHiddenByItsRuleDoesNotCount() throws Exception {
        open(surveyIntent("1001", "Household Survey"));
        // Answering Yes at position 6 shows the question at position 7; answering No hides it
        // again.
        tick(6, 0);
        assertEquals(View.VISIBLE, row(7).findViewById(R.id.et_sub).getVisibility());
        type(7, "2.5");
        tick(6, 1);
        assertEquals(View.GONE, row(7).findViewById(R.id.et_sub).getVisibility());
        form.findViewById(R.id.btn_save_draft).performClick();

        DataCollect draft = only("D1001", name());
        // The value typed while the question was visible is dropped once its rule hides it,
        // leaving null at its position.
        assertNull(draft.getQuestion().get(7));
        assertEquals("No", draft.getQuestion().get(6));
        assertEquals(25, draft.gettq()); // 29 less the section, Q8 and the repeater's two
    }

    /** Q21 asks for the member count, then RepeatDepDialog shows one page per member. */
    List<ListView> repeat(String count) {
        type(20, count);
        row(20).findViewById(R.id.btn_proceed).performClick();
        idle(500);
        // Takes the first fragment of the activity's manager, so the repeat dialog must be the
        // only fragment there.
        Fragment dialog = form.getSupportFragmentManager().getFragments().get(0);
        assertTrue(dialog instanceof RepeatDepDialog);
        List<ListView> pages = new ArrayList<>();
        for (Fragment page : dialog.getChildFragmentManager().getFragments())
            pages.add(page.getView().findViewById(R.id.lv_repeated));
        return pages;
    }

    @Test
    public void repeaterStoresOneAnswerPerEntry() throws Exception {
        open(surveyIntent("1001", "Household Survey"));
        List<ListView> pages = repeat("2");
        assertEquals(2, pages.size());
        // Each page lists the repeated questions at their form positions, 21 and 22.
        type(row(pages.get(0), 21), "Asha");
        type(row(pages.get(0), 22), "40");
        type(row(pages.get(1), 21), "Ravi");
        type(row(pages.get(1), 22), "12");
        form.findViewById(R.id.btn_save_draft).performClick();

        DataCollect draft = only("D1001", name());
        // The count question keeps the typed text as its answer.
        assertEquals("2", draft.getQuestion().get(20));
        // A repeated question stores a list holding one answer per entry, in page order.
        assertEquals(Arrays.asList("Asha", "Ravi"), draft.getQuestion().get(21));
        assertEquals(Arrays.asList("40", "12"), draft.getQuestion().get(22));
    }

    @Test
    public void answerBreakingAnAnomalyRuleIsFlagged() throws Exception {
        open(surveyIntent("1001", "Household Survey"));
        List<ListView> pages = repeat("1");
        type(row(pages.get(0), 22), "110");
        // An alert appears as soon as the field loses focus with a value that breaks the rule.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("above 100"));
        form.findViewById(R.id.btn_save_draft).performClick();

        // The anomaly array is indexed by question position; the flagged question holds the list
        // ["0"].
        assertEquals(Arrays.asList("0"), only("D1001", name()).getAnomoly()[22]);
    }

    @Test
    public void anomalyRuleAlsoHoldsOutsideRepeaters() throws Exception {
        open(surveyIntent("1001", "Household Survey"));
        type(3, "25");
        // 25 breaks the rooms question's rule, and its alert text names the limit.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("20 rooms"));
        form.findViewById(R.id.btn_save_draft).performClick();

        assertEquals(Arrays.asList("0"), only("D1001", name()).getAnomoly()[3]);
    }

    /**
     * Linear scan of the stored survey list JSON by SurveyID; returns null when no entry matches.
     */
    static JSONObject entry(String qID) throws Exception {
        JSONArray list = new JSONArray(AppPreference.getlist("surveyList"));
        for (int i = 0; i < list.length(); i++)
            if (list.getJSONObject(i).getString("SurveyID").equals(qID))
                return list.getJSONObject(i);
        return null;
    }

    @Test
    public void groupedFormShowsMasterAndSubformProgress() throws Exception {
        // The master form's question total and the sub-form IDs come from the stored survey entry,
        // as the home screen would pass them.
        JSONObject survey = entry("1003");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), GroupedFormActivity.class)
                .putExtra("NAME", "School Survey").putExtra("MASTER_FORM_NAME", "School Survey").putExtra("QID", "1003")
                .putExtra("ISGROUPED", true).putExtra("GROUPID", "group-form-test")
                .putExtra("TOTALQUESTIONSINMASTERFORM", survey.getInt("TotalQuestionInMasterForm"))
                .putExtra("TOTALQUESTIONSFILLEDINMASTERFORM", 0).putExtra("SUBQIDS", survey.getString("SubQIDs"))
                .putExtra("FROM", "new").putExtra("version", survey.getString("version"));
        // fillMasterForm(null) makes the grouped activity start the master FormActivity, whose
        // intent is then opened.
        GroupedFormActivity grouped = Robolectric.buildActivity(GroupedFormActivity.class, start).setup().get();
        grouped.fillMasterForm(null);
        open(shadowOf(grouped).getNextStartedActivity());
        type(0, "Govt School");
        // Each submit inside a group starts GroupedFormActivity again, so the next grouped screen
        // is built from the form's started intent.
        form.findViewById(R.id.btn_submit).performClick();

        grouped = Robolectric.buildActivity(GroupedFormActivity.class, shadowOf(form).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, grouped.findViewById(R.id.master_view).getVisibility());
        ListView subforms = grouped.findViewById(R.id.sublv);
        // The grouped survey has two sub-forms.
        assertEquals(2, subforms.getCount());
        // Opening the first sub-form starts a FormActivity showing its questions.
        subforms.performItemClick(row(subforms, 0), 0, 0);
        open(shadowOf(grouped).getNextStartedActivity());
        assertEquals("Number of classrooms", form.questionAdapter.getItem(0).Question);
        type(0, "8");
        form.findViewById(R.id.btn_submit).performClick();

        grouped = Robolectric.buildActivity(GroupedFormActivity.class, shadowOf(form).getNextStartedActivity()).setup().get();
        View first = row(grouped.findViewById(R.id.sublv), 0);
        // The sub-form just submitted shows its sync views with the unsynced label.
        assertEquals(View.VISIBLE, first.findViewById(R.id.sub_sync_layout).getVisibility());
        assertEquals(grouped.getString(R.string.unsynced), ((TextView) first.findViewById(R.id.syncStatusText)).getText().toString());
        // One of its questions was answered, and surveyLists[0] counts that one.
        assertEquals(1, grouped.surveyLists[0].TotalQuestionsAnswered.intValue());
        // the edited sub-form's row, recycled for the unedited one, hides its sync views
        ListView list = grouped.findViewById(R.id.sublv);
        assertEquals(View.GONE, list.getAdapter().getView(1, first, list).findViewById(R.id.sub_sync_layout).getVisibility());
    }

    @Test
    public void surveyMapProceedsToTheForm() throws Exception {
        JSONObject survey = entry("2001");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), SurveyMapsActivity.class)
                .putExtra("NAME", "Water Point Mapping").putExtra("QID", "2001").putExtra("ISGROUPED", false)
                .putExtra("GEOLOCATIONS", survey.getString("GeoLocations")).putExtra("version", survey.getString("version"));
        SurveyMapsActivity maps = Robolectric.buildActivity(SurveyMapsActivity.class, start).setup().get();
        ViewGroup screen = (ViewGroup) ((ViewGroup) maps.findViewById(android.R.id.content)).getChildAt(0);
        // The button is reached by its place in the layout, as the second child of the content
        // root.
        screen.getChildAt(1).performClick(); // the proceed button

        Intent next = shadowOf(maps).getNextStartedActivity();
        assertEquals(FormActivity.class.getName(), next.getComponent().getClassName());
        open(next);
        // The map survey's form has three questions, the third of type Map.
        assertEquals(3, form.questionAdapter.getCount());
        assertEquals("Map", form.questionAdapter.getItem(2).QuestionType);
    }

    /** A question as the survey list gives it, added at the end of the open form. */
    Questions append(String json) {
        Questions question = new Gson().fromJson(json, Questions.class);
        form.questionAdapter.add(question);
        return question;
    }

    @Test
    public void signatureQuestionShowsAField() {
        open(surveyIntent("1002", "Quick Poll"));
        append("{\"Qn_Num\": 6, \"Qn_In\": \"6\", \"Qn_Type\": \"Signature\", \"Qn\": \"Sign here\", \"Opt_Name\": [], \"S_Opt_Name\": []}");
        type(5, "Asha");
        // A signature question takes typed text as its answer, stored in answer slot 0.
        assertEquals("Asha", form.questionAdapter.getItem(5).answer.get(0));
    }

    @Test
    public void numberFieldsCheckTheTextAsItWillRead() {
        open(surveyIntent("1001", "Household Survey"));
        EditText mobile = row(2).findViewById(R.id.et_sub);
        mobile.setText("98765");
        // A leading plus is allowed on the mobile field.
        mobile.getText().insert(0, "+");
        assertEquals("+98765", mobile.getText().toString());
        EditText rooms = row(3).findViewById(R.id.et_sub); // at most 50
        rooms.setText("1");
        // Inserting 6 before 1 would make 61, over the limit of 50, so the edit is rejected and
        // "1" stays.
        rooms.getText().insert(0, "6");
        assertEquals("1", rooms.getText().toString());
        EditText children = row(4).findViewById(R.id.et_sub); // at most 20
        children.setText("5");
        // Inserting 1 before 5 makes 15, within 20, so it is kept.
        children.getText().insert(0, "1");
        assertEquals("15", children.getText().toString());
        // Replacing the whole text with 99 exceeds 20, so "15" stays.
        children.getText().replace(0, 2, "99");
        assertEquals("15", children.getText().toString());
    }

    @Test
    public void recycledRangeRowServesOnlyItsNewQuestion() {
        open(surveyIntent("1001", "Household Survey"));
        // Household Survey has 29 questions, so this range question lands at index 29.
        Questions other = append("{\"Qn_Num\": 30, \"Qn_In\": \"30\", \"Qn_Type\": \"WholeNum\", \"Qn\": \"Age range of the children\", \"Opt_Name\": [], \"S_Opt_Name\": [], \"Is_Range\": true, \"Max_Char\": 20}");
        View range = row(5);
        ((EditText) range.findViewById(R.id.et_sub_start)).setText("3");
        // A range start alone is stored as "3 - ", with the end still empty.
        assertEquals("3 - ", form.questionAdapter.getItem(5).answer.get(0));

        // The range row is rebound to the new question. Its start field must come up empty and its
        // edits must reach only the new question, while the old question keeps "3 - ".
        form.questionAdapter.getView(29, range, form.findViewById(R.id.lv_questions));
        EditText start = range.findViewById(R.id.et_sub_start);
        assertEquals("", start.getText().toString());
        start.setText("7");
        assertEquals("7 - ", other.answer.get(0));
        assertEquals("3 - ", form.questionAdapter.getItem(5).answer.get(0));
    }

    @Test
    public void recycledRowsTakeTheLayoutOfTheirNewQuestion() {
        open(surveyIntent("1001", "Household Survey"));
        ListView list = form.findViewById(R.id.lv_questions);
        QuestionAdapter adapter = form.questionAdapter;
        // A range row reused for a single whole-number question must gain et_sub, and the reverse
        // must bring back et_sub_start.
        View single = adapter.getView(4, adapter.getView(5, null, list), list); // range row to a single whole number
        assertNotNull(single.findViewById(R.id.et_sub));
        assertNotNull(adapter.getView(5, single, list).findViewById(R.id.et_sub_start));
        append("{\"Qn_Num\": 30, \"Qn_In\": \"30\", \"Qn_Type\": \"NaturalNum\", \"Qn\": \"Rooms per floor\", \"Opt_Name\": [], \"S_Opt_Name\": [], \"Is_Range\": true, \"Max_Char\": 20}");
        // This appended NaturalNum question with Is_Range still gets the single et_sub field.
        assertNotNull(adapter.getView(29, null, list).findViewById(R.id.et_sub));
        // a time row recycled for a time question with no saved time
        append("{\"Qn_Num\": 31, \"Qn_In\": \"31\", \"Qn_Type\": \"Time\", \"Qn\": \"Time the visit ended\", \"Opt_Name\": [], \"S_Opt_Name\": []}");
        // The time row is first bound to a question holding 10:30, then reused for one with no
        // time; its label must be empty.
        adapter.getItem(12).answer.put(0, "10:30");
        TextView time = adapter.getView(30, adapter.getView(12, null, list), list).findViewById(R.id.tv_select_time);
        assertEquals("", time.getText().toString());
    }

    /**
     * %<d reuses the previous argument, so Qn_Num and Qn_In share the first number and the second
     * fills Parent_Repeat: format(RANK, 6, 0) gives question 6 with Qn_In "6" and Parent_Repeat 0.
     */
    static final String RANK = "{\"Qn_Num\": %d, \"Qn_In\": \"%<d\", \"Qn_Type\": \"Rank\", \"Qn\": \"Rank the sources\", \"Opt_Name\": [\"Well\", \"Tap\", \"River\"], \"S_Opt_Name\": [], \"Parent_Repeat\": %d}";

    @Test
    public void rankPicksAreSavedToTheirOwnQuestion() {
        open(surveyIntent("1002", "Quick Poll"));
        Questions first = append(String.format(RANK, 6, 0));
        Questions second = append(String.format(RANK, 7, 0));
        second.answer.put(0, "{\"2\":\"Tap\"}");
        ListView list = form.findViewById(R.id.lv_questions);
        View firstRow = row(5);
        // Binding a second rank question after the first must not take over the first row's
        // listeners.
        form.questionAdapter.getView(6, null, list);
        ((android.widget.Spinner) firstRow.findViewById(1)).setSelection(1);
        idle(100);
        assertEquals("{\"1\":\"Well\"}", first.answer.get(0));
        // an option numbered past the form's question count
        Questions crops = append("{\"Qn_Num\": 8, \"Qn_In\": \"8\", \"Qn_Type\": \"Rank\", \"Qn\": \"Rank the crops\", \"Opt_Name\": [\"A\", \"B\", \"C\", \"D\", \"E\", \"F\", \"G\", \"H\"], \"S_Opt_Name\": []}");
        android.widget.Spinner eighth = form.questionAdapter.getView(7, null, list).findViewById(8);
        // Position 8 picks the eighth option, H, even though the form has fewer questions than
        // that.
        eighth.getOnItemSelectedListener().onItemSelected(eighth, null, 8, 8);
        assertEquals("{\"8\":\"H\"}", crops.answer.get(0));

        // a rank question inside a repeater, whose list has an adapter of its own
        Questions repeated = new Gson().fromJson(String.format(RANK, 8, 21), Questions.class);
        ArrayList<Questions> questions = new ArrayList<>(Arrays.asList(repeated));
        // A separate adapter over a one-question list, bound to the form's ListView; its pick must
        // land in that question.
        QuestionAdapter repeater = new QuestionAdapter(form, questions, questions, list, 21, 0);
        android.widget.Spinner pick = repeater.getView(0, null, list).findViewById(1);
        // Position 2 on rank spinner 1 selects Tap, stored as {"1":"Tap"}.
        pick.getOnItemSelectedListener().onItemSelected(pick, null, 2, 2);
        assertEquals("{\"1\":\"Tap\"}", repeated.answer.get(0));
    }
}

