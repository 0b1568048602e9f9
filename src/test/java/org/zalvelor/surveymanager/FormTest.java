package org.zalvelor.surveymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.zalvelor.surveymanager.custom.Spinner;
import org.zalvelor.surveymanager.model.DataCollect;
import org.zalvelor.surveymanager.model.DataManager;
import org.zalvelor.surveymanager.preference.AppPreference;
import org.zalvelor.surveymanager.utils.AppHelper;
import org.zalvelor.surveymanager.utils.DataUtils;
import org.zalvelor.surveymanager.utils.Store;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** Filling surveys of the stand-in's data in the real FormActivity and QuestionAdapter. */
@RunWith(RobolectricTestRunner.class)
public class FormTest {
    static final String SUB = "6f1c2a9e-4b7d-4e2a-9c31-0a8e5d7b1f01";
    FormActivity form;

    @Before
    public void setUp() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        TestSupport.prepareDevice();
        loadSurveys();
        Store.init(RuntimeEnvironment.getApplication()); // as HomeActivity does before any form
    }

    /** Sign-in leaves the sub and AppHelper set; Loadingscreen then stores the surveys the server gives. */
    static void loadSurveys() {
        AppPreference.saveCognitoUserToken(SUB);
        AppHelper.init(RuntimeEnvironment.getApplication());
        Loadingscreen loading = Robolectric.buildActivity(Loadingscreen.class).setup().get();
        assertTrue(TestSupport.waitFor(() -> shadowOf(loading).getNextStartedActivity() != null));
    }

    static Intent surveyIntent(String qID, String name) {
        return new Intent(RuntimeEnvironment.getApplication(), FormActivity.class).putExtra("QID", qID)
                .putExtra("NAME", name).putExtra("ISGROUPED", false).putExtra("version", AppPreference.getlatestVersion(qID));
    }

    FormActivity open(Intent intent) {
        form = Robolectric.buildActivity(FormActivity.class, intent).setup().get();
        return form;
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    View row(int position) {
        ListView list = form.findViewById(R.id.lv_questions);
        list.setSelection(position);
        idle(100);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    void type(int position, String text) {
        EditText field = row(position).findViewById(R.id.et_sub);
        field.requestFocus();
        field.setText(text);
        // The adapter ignores a focus change within a second of the last one on the same field.
        sleep(1100);
        field.clearFocus();
        idle(100);
    }

    void choose(int position, int option) {
        Spinner spinner = row(position).findViewById(R.id.spin_drop);
        spinner.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        idle(100);
        spinner = row(position).findViewById(R.id.spin_drop);
        spinner.setSelection(option);
        idle(100);
    }

    void tick(int position, int option) {
        ViewGroup group = row(position).findViewById(R.id.rg_radio);
        group.getChildAt(option * 2).performClick();
        idle(100);
    }

    DataCollect stored(String key) {
        HashMap<String, DataCollect> list = Store.instance().get(key);
        return list == null ? null : list.get(form.getIntent().getStringExtra("saved"));
    }

    static DataCollect only(String key, String surveyName) {
        HashMap<String, DataCollect> list = Store.instance().get(key);
        return list == null ? null : list.get(surveyName);
    }

    String name() throws Exception {
        java.lang.reflect.Field f = FormActivity.class.getDeclaredField("surveyName");
        f.setAccessible(true);
        return (String) f.get(form);
    }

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
        assertEquals(5, form.questionAdapter.getCount());
        answerQuickPoll();
        String name = name();
        form.findViewById(R.id.btn_save_draft).performClick();

        DataCollect draft = only("D1002", name);
        assertNotNull(draft);
        assertEquals(Arrays.asList("Asha", "34", 1, "Yes", Arrays.asList(true, false, true)), draft.getQuestion());
        assertTrue(form.isFinishing());
    }

    @Test
    public void resumedDraftRefillsTheAnswers() throws Exception {
        open(surveyIntent("1002", "Quick Poll"));
        answerQuickPoll();
        String name = name();
        form.findViewById(R.id.btn_save_draft).performClick();

        DataCollect draft = only("D1002", name);
        Intent resume = new Intent(RuntimeEnvironment.getApplication(), FormActivity.class).putExtra("DATA", draft)
                .putExtra("DATA2", (DataManager) DataUtils.getFileFromDisk(RuntimeEnvironment.getApplication(), name));
        open(resume);
        assertEquals("Asha", ((EditText) row(0).findViewById(R.id.et_sub)).getText().toString());
        assertEquals("34", ((EditText) row(1).findViewById(R.id.et_sub)).getText().toString());
        assertEquals(1, ((Spinner) row(2).findViewById(R.id.spin_drop)).getSelectedItemPosition());
        assertTrue(((RadioButton) ((ViewGroup) row(3).findViewById(R.id.rg_radio)).getChildAt(0)).isChecked());
        ViewGroup boxes = row(4).findViewById(R.id.rg_radio);
        assertTrue(((CheckBox) boxes.getChildAt(0)).isChecked() && ((CheckBox) boxes.getChildAt(4)).isChecked());
    }
}
