/*
 * Lists restorable surveys and restores the chosen versions of a survey. On creation a Gson parse
 * of a JSON array literal fills the list, which a RestoreSurveysListActivityAdapter shows in a
 * vertical RecyclerView; submit prints the ids the adapter reports. When the versions dialog
 * confirms, onRestoreConfirm keeps only the responses of the chosen versions. Then, on a
 * background thread, it has RestoreSurveysProcessor flatten the version questionnaires and process
 * the kept responses against them, ending in a toast of the restored count.
 */
package org.zalvelor.surveymanager;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.zalvelor.surveymanager.adapter.RestoreSurveysListActivityAdapter;
import org.zalvelor.surveymanager.constants.AppConstant;
import org.zalvelor.surveymanager.interfaces.OnRestoreSurveyWithVersionConfirmChanges;
import org.zalvelor.surveymanager.model.RestorableSurveys;
import org.zalvelor.surveymanager.utils.RestoreSurveysProcessor;

/**
 * Shows a list of surveys that can be restored, parsed from a JSON array into RestorableSurveys.
 * It hosts RestoreSurveysWithVersionsDialog, whose "data" holds the questionnaires of the
 * versions ("versions", as RestoreSurveysProcessor.flatMap reads them) and the responses
 * ("data", as RestoreSurveysProcessor.process reads them).
 */
public class RestoreSurveysActivity extends AppCompatActivity implements OnRestoreSurveyWithVersionConfirmChanges {

    /**
     * Null if the layout lacks the view; both uses check for that.
     */
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private RestoreSurveysListActivityAdapter adapter;
    private Gson gson;
    /**
     * Starts empty in initialize and is replaced only by a successful parse, so a failed parse
     * leaves the adapter with an empty list.
     */
    private List<RestorableSurveys> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restore_surveys);
        initialize();
    }

    /**
     * Must run after setContentView because it looks up the RecyclerView; the layout manager is
     * attached here, before buildSurveysList sets the adapter.
     */
    private void initialize() {
        gson = new Gson();
        list = new ArrayList<>();
        layoutManager = new LinearLayoutManager(this);
        recyclerView = findViewById(R.id.recyclerView);
        if(recyclerView!=null){
            recyclerView.setLayoutManager(layoutManager);
        }
        buildSurveysList();
    }

    private void buildSurveysList() {
        try {
            // The anonymous TypeToken subclass keeps the generic element type that erasure drops,
            // so Gson builds RestorableSurveys objects instead of plain maps.
            Type listType = new TypeToken<List<RestorableSurveys>>() {}.getType();
            // Each object carries qID, survey_name and num_responses, with the counts as strings;
            // several entries share the same qID.
            String surveysJson = "[{\"qID\":\"1234343431\",\"survey_name\":\"Survey-1\",\"num_responses\":\"56\"},{\"qID\":\"1234343432\",\"survey_name\":\"Survey-2\",\"num_responses\":\"156\"},{\"qID\":\"1234343433\",\"survey_name\":\"Survey-11\",\"num_responses\":\"561\"},{\"qID\":\"1234343434\",\"survey_name\":\"Survey-1 Survey-1 Survey-1 Survey-1 Survey-1 Survey-1 Survey-1 Survey-1 Survey-1\",\"num_responses\":\"61\"},{\"qID\":\"123434343\",\"survey_name\":\"Survey-91\",\"num_responses\":\"161\"},{\"qID\":\"123434343\",\"survey_name\":\"Survey-1222222\",\"num_responses\":\"106\"},{\"qID\":\"123434343\",\"survey_name\":\"Survey-56 Survey-56\",\"num_responses\":\"156\"},{\"qID\":\"123434343\",\"survey_name\":\"Survey-1\",\"num_responses\":\"56\"},{\"qID\":\"123434343\",\"survey_name\":\"Survey-2\",\"num_responses\":\"156\"},{\"qID\":\"123434343\",\"survey_name\":\"Survey-11\",\"num_responses\":\"561\"},{\"qID\":\"123434343\",\"survey_name\":\"Survey-1 Survey-1 Survey-1 Survey-1 Survey-1 Survey-1 Survey-1 Survey-1 Survey-1\",\"num_responses\":\"61\"},{\"qID\":\"123434343\",\"survey_name\":\"Survey-91\",\"num_responses\":\"161\"},{\"qID\":\"123434343\",\"survey_name\":\"Survey-1222222\",\"num_responses\":\"106\"},{\"qID\":\"123434343\",\"survey_name\":\"Survey-56 Survey-56\",\"num_responses\":\"156\"},{\"qID\":\"123434343\",\"survey_name\":\"Survey-1\",\"num_responses\":\"56\"},{\"qID\":\"123434343\",\"survey_name\":\"Survey-2\",\"num_responses\":\"156\"},{\"qID\":\"123434343\",\"survey_name\":\"Survey-11\",\"num_responses\":\"561\"},{\"qID\":\"123434343\",\"survey_name\":\"Survey-1 Survey-1 Survey-1 Survey-1 Survey-1 Survey-1 Survey-1 Survey-1 Survey-1\",\"num_responses\":\"61\"},{\"qID\":\"123434343\",\"survey_name\":\"Survey-91\",\"num_responses\":\"161\"},{\"qID\":\"123434343\",\"survey_name\":\"Survey-1222222\",\"num_responses\":\"106\"},{\"qID\":\"123434343\",\"survey_name\":\"Survey-56 Survey-56\",\"num_responses\":\"156\"},{\"qID\":\"123434343\",\"survey_name\":\"Survey-1\",\"num_responses\":\"56\"},{\"qID\":\"123434343\",\"survey_name\":\"Survey-2\",\"num_responses\":\"156\"},{\"qID\":\"123434343\",\"survey_name\":\"Survey-11\",\"num_responses\":\"561\"},{\"qID\":\"123434343\",\"survey_name\":\"Survey-1 Survey-1 Survey-1 Survey-1 Survey-1 Survey-1 Survey-1 Survey-1 Survey-1\",\"num_responses\":\"61\"},{\"qID\":\"123434343\",\"survey_name\":\"Survey-91\",\"num_responses\":\"161\"},{\"qID\":\"123434343\",\"survey_name\":\"Survey-1222222\",\"num_responses\":\"106\"},{\"qID\":\"123434343\",\"survey_name\":\"Survey-56 Survey-56\",\"num_responses\":\"156\"},{\"qID\":\"123434343\",\"survey_name\":\"Survey-1\",\"num_responses\":\"56\"},{\"qID\":\"123434343\",\"survey_name\":\"Survey-2\",\"num_responses\":\"156\"},{\"qID\":\"123434343\",\"survey_name\":\"Survey-11\",\"num_responses\":\"561\"},{\"qID\":\"123434343\",\"survey_name\":\"Survey-1 Survey-1 Survey-1 Survey-1 Survey-1 Survey-1 Survey-1 Survey-1 Survey-1\",\"num_responses\":\"61\"},{\"qID\":\"123434343\",\"survey_name\":\"Survey-91\",\"num_responses\":\"161\"},{\"qID\":\"123434343\",\"survey_name\":\"Survey-1222222\",\"num_responses\":\"106\"},{\"qID\":\"123434343\",\"survey_name\":\"Survey-56 Survey-56\",\"num_responses\":\"156\"},{\"qID\":\"123434343\",\"survey_name\":\"Survey-1\",\"num_responses\":\"56\"},{\"qID\":\"123434343\",\"survey_name\":\"Survey-2\",\"num_responses\":\"156\"},{\"qID\":\"123434343\",\"survey_name\":\"Survey-11\",\"num_responses\":\"561\"},{\"qID\":\"123434343\",\"survey_name\":\"Survey-1 Survey-1 Survey-1 Survey-1 Survey-1 Survey-1 Survey-1 Survey-1 Survey-1\",\"num_responses\":\"61\"},{\"qID\":\"123434343\",\"survey_name\":\"Survey-91\",\"num_responses\":\"161\"},{\"qID\":\"123434343\",\"survey_name\":\"Survey-1222222\",\"num_responses\":\"106\"},{\"qID\":\"123434343\",\"survey_name\":\"Survey-56 Survey-56\",\"num_responses\":\"156\"},{\"qID\":\"123434343\",\"survey_name\":\"Survey-1\",\"num_responses\":\"56\"},{\"qID\":\"123434343\",\"survey_name\":\"Survey-2\",\"num_responses\":\"156\"},{\"qID\":\"123434343\",\"survey_name\":\"Survey-11\",\"num_responses\":\"561\"},{\"qID\":\"123434343\",\"survey_name\":\"Survey-1 Survey-1 Survey-1 Survey-1 Survey-1 Survey-1 Survey-1 Survey-1 Survey-1\",\"num_responses\":\"61\"},{\"qID\":\"123434343\",\"survey_name\":\"Survey-91\",\"num_responses\":\"161\"},{\"qID\":\"123434343\",\"survey_name\":\"Survey-1222222\",\"num_responses\":\"106\"},{\"qID\":\"123434343\",\"survey_name\":\"Survey-56 Survey-56\",\"num_responses\":\"156\"}]";
            list = gson.fromJson(surveysJson,
                    listType);
        } catch (Exception je) {
            je.printStackTrace();
        }
        // Built even when the list is empty, so the view gets an adapter with no rows rather than
        // none.
        adapter = new RestoreSurveysListActivityAdapter(this, list);
        if (recyclerView != null) {
            recyclerView.setAdapter(adapter);
        }
    }


    /**
     * Has the View parameter Android needs for an onClick attribute in a layout; it only writes
     * the adapter's getqIDs result to standard output and restores nothing.
     */
    public void submit(View view) {
        if (adapter != null) {
            System.out.println(adapter.getqIDs());
        }
    }

    /**
     * Restores the responses of the chosen versions ("v3") into the Store, off the UI thread as
     * the processor waits for its tasks, and shows how many were restored.
     */
    @Override
    public void onRestoreConfirm(JSONObject surveyDetails, ArrayList<String> versions) {
        // A missing or non-array "data" gives null, which the loop condition turns into an empty
        // selection.
        JSONArray responses = surveyDetails.optJSONArray(AppConstant.Constant.DATA);
        JSONArray chosen = new JSONArray();
        // Example: with versions ["v2"] and responses whose version fields are v1, v2, v2, chosen
        // gets the two v2 responses in their original order. Matching is exact string equality
        // against the list.
        for (int i = 0; responses != null && i < responses.length(); i++) {
            if (versions.contains(responses.optJSONObject(i).optString(AppConstant.Constant.VERSION)))
                chosen.put(responses.optJSONObject(i));
        }
        // chosen is complete here on the UI thread before the background task starts, so the
        // worker only reads it.
        RestoreSurveysProcessor processor = new RestoreSurveysProcessor(this);
        // AsyncTask.execute runs the runnable on the shared serial executor, so repeated confirms
        // queue one after another. flatMap's callback starts process with the flattened
        // questionnaires and cascade, and process's callback reports the restored and total
        // counts. runOnUiThread moves the toast onto the main thread, because the chain started on
        // the worker.
        AsyncTask.execute(() -> processor.flatMap(surveyDetails.optJSONArray(AppConstant.Constant.VERSIONS),
                (error, questionnaires, cascade, list) -> processor.process(chosen, questionnaires, cascade,
                        (failed, total, restored, restoration) -> runOnUiThread(() ->
                                Toast.makeText(this, getString(R.string.restored_count, restored, total), Toast.LENGTH_SHORT).show()))));
    }

    /**
     * Cancelling leaves the list and adapter as they are; nothing is restored.
     */
    @Override
    public void onRestoreCancel() {
    }
}
