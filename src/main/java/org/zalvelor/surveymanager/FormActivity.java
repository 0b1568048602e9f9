/*
 * Builds the survey screen from the stored question list for the resolved qID and version,
 * optionally refilling a stored response, and lets QuestionAdapter render and edit the Questions
 * objects in place. The adapter calls back into this activity for timestamps, anomaly checks,
 * media capture and records of restored media; each media result lands in the answer slot that
 * tabIndex names and in one of the file-path maps. Saving counts the shown and answered questions,
 * blocks a submit that has missing mandatory answers, builds a DataCollect and a DataManager from
 * the answers, and adds them to the Store. It then hands the captured files to
 * UploadBlobsBeforeSync before the screen finishes.
 */
package org.zalvelor.surveymanager;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewParent;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.gson.internal.LinkedTreeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.zalvelor.surveymanager.adapter.QuestionAdapter;
import org.zalvelor.surveymanager.constants.AppConstant;
import org.zalvelor.surveymanager.dialogs.ImageFullscreenDialog;
import org.zalvelor.surveymanager.interfaces.PermissionCallBack;
import org.zalvelor.surveymanager.model.Anomaly;
import org.zalvelor.surveymanager.model.DataCollect;
import org.zalvelor.surveymanager.model.DataManager;
import org.zalvelor.surveymanager.model.GeoLoc;
import org.zalvelor.surveymanager.model.Profile;
import org.zalvelor.surveymanager.model.Question;
import org.zalvelor.surveymanager.model.Questions;
import org.zalvelor.surveymanager.preference.AppPreference;
import org.zalvelor.surveymanager.utils.AppUtil;
import org.zalvelor.surveymanager.utils.DocumentStorage;
import org.zalvelor.surveymanager.utils.ImageStorage;
import org.zalvelor.surveymanager.utils.LocationHelperV2;
import org.zalvelor.surveymanager.utils.Store;
import org.zalvelor.surveymanager.utils.UploadBlobsBeforeSync;

/**
 * The survey screen. It shows the questions stored under "<qID>_<version>list" with
 * QuestionAdapter, refills a stored response passed as DATA/DATA2, takes the media answers, and
 * saves the response as a draft ("D") or submitted ("S") into the Store.
 */
public class FormActivity extends BaseActivity {
    /**
     * Extra key for the questionnaire version, used both when opening a form and when returning to
     * GroupedFormActivity.
     */
    private static final String VERSION = "version";
    private static final String AUDIO_DIRECTORY_NAME = "SurveyMan/Audio";
    private static final String VIDEO_DIRECTORY_NAME = "SurveyMan/Video";
    /**
     * Request codes for onActivityResult; each one maps to one kind of media answer.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 11;
    private static final int REQUEST_DOCUMENT = 12;
    private static final int REQUEST_VIDEO = 13;

    /**
     * First and last touch time per question position. A repeated question holds a list with one
     * time per repetition instead of a single time.
     */
    private static Object[] iT, fT;

    public QuestionAdapter questionAdapter;
    /**
     * Answer slot of the media question being captured; -1 means slot 0 (not repeated).
     */
    public int tabIndex = -1;
    /**
     * These row views are never assigned in this class, so they are set from outside. refresh and
     * the document size-error lookup read them and tolerate null.
     */
    public LinearLayout documentInfo_layout;
    public LinearLayout videoInfo_layout;
    public ImageView imgView;
    public Button takePicture;
    public View viewImageMedia;
    /**
     * Media maps keyed by media id (question number, plus the repetition for repeated questions),
     * each holding the captured file that UploadBlobsBeforeSync copies to the answer's path.
     */
    public HashMap<String, String> document_filepaths = new HashMap<>();
    /**
     * Captured media files, keyed by media id. save passes all four maps, document_filepaths
     * included, to UploadBlobsBeforeSync.
     */
    private final HashMap<String, String> image_filepaths = new HashMap<>();
    private final HashMap<String, String> audio_filepaths = new HashMap<>();
    private final HashMap<String, String> video_filepaths = new HashMap<>();
    /**
     * Row views kept per id through setMediaView and getMediaView.
     */
    private final HashMap<String, View> mediaViews = new HashMap<>();
    /**
     * Cascade data of the "Button" questions, also read by the repeater QuestionAdapter.
     */
    public HashMap<String, LinkedTreeMap<String, LinkedTreeMap<String, LinkedTreeMap<String, ArrayList<String>>>>> villages;

    private ArrayList<Questions> questions;
    private ArrayList<Anomaly> anomalies;
    private ListView listView;
    private String qID, version, surveyName;
    private DataCollect data;
    private long surveyTime;
    /**
     * count holds the stored per-question counters, or 1000 zeros for a new response. aN holds the
     * anomaly flags for each question position.
     */
    private Object[] count, aN;
    /**
     * The file the camera or video recorder writes to. It is set before launching and read back in
     * onActivityResult.
     */
    private File pendingFile;
    private LocationHelperV2 locationHelper;
    /**
     * Both stay 0.0 when no location fix arrives before save.
     */
    private double latitude, longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            if (getIntent().getStringExtra("NAME") != null)
                getSupportActionBar().setTitle(getIntent().getStringExtra("NAME"));
        }

        // DATA is a stored response being reopened. When it is present, the qID, version, name,
        // times and answers come from the response instead of from the extras.
        data = (DataCollect) getIntent().getSerializableExtra("DATA");
        DataManager dataManager = (DataManager) getIntent().getSerializableExtra("DATA2");
        qID = data != null ? data.getSurveyType() : getIntent().getStringExtra("QID");
        // The version is taken in this order: the response's own version, then the version extra,
        // then the latest version stored for the qID.
        version = data != null && data.getVersion() != null ? data.getVersion() : getIntent().getStringExtra(VERSION);
        if (version == null)
            version = AppPreference.getlatestVersion(qID);
        try {
            // The questions are read from the stored JSON under a key such as Q1_3list for qID Q1
            // and version 3. Any failure shows a toast and closes the form before the fields below
            // are set.
            Questions[] list = AppUtil.getObjectViaJson(this, AppPreference.getlist(getqIDWithVersion() + "list"), Questions[].class);
            questions = new ArrayList<>(Arrays.asList(list));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.failed_to_load, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        try {
            // Missing or unreadable cascade data becomes an empty map, so the adapter never
            // receives null.
            villages = AppUtil.getObjectFromJson(this, AppPreference.getcascade(getqIDWithVersion() + "cascade"), HashMap.class);
        } catch (Exception e) {
            villages = null;
        }
        if (villages == null)
            villages = new HashMap<>();
        try {
            // Anomaly rules are stored per qID without the version. A null list here turns
            // checkAnamoly off.
            anomalies = AppUtil.getAnomalyListFromJson(this, AppPreference.getanomaly(qID + "anomaly"));
        } catch (Exception e) {
            anomalies = null;
        }

        int n = questions.size();
        if (data != null) {
            surveyName = data.getSurveyName();
            surveyTime = data.getSurveyTime();
            // copyOf fits the stored arrays to the current question count. For example, 3 stored
            // times for 5 questions gives 5 entries with the last two null, and extra entries are
            // dropped.
            iT = Arrays.copyOf(data.getItime() != null ? data.getItime() : new Object[n], n);
            fT = Arrays.copyOf(data.getFtime() != null ? data.getFtime() : new Object[n], n);
            aN = Arrays.copyOf(data.getAnomoly() != null ? data.getAnomoly() : new Object[n], n);
            count = data.getCount();
            // The answer list in DATA2 is preferred over the one inside DATA when both are given.
            fillAnswers(dataManager != null ? dataManager.getQuestion() : data.getQuestion());
        } else {
            surveyName = AppConstant.getSurveyName();
            surveyTime = System.currentTimeMillis();
            iT = new Object[n];
            fT = new Object[n];
            aN = new Object[n];
        }
        if (count == null) {
            // Always 1000 counters starting at 0, whatever the question count.
            count = new Object[1000];
            Arrays.fill(count, 0);
        }

        listView = findViewById(R.id.lv_questions);
        // questions is passed twice. The adapter edits these Questions objects directly, so the
        // answers that save reads are the ones the user sees.
        questionAdapter = new QuestionAdapter(this, questions, questions, listView, villages, this);
        listView.setAdapter(questionAdapter);
        // A draft (DRAFT) saves without checks; a submit (SAVED) must first pass the mandatory
        // check in save.
        findViewById(R.id.btn_save_draft).setOnClickListener(v -> save(AppConstant.SURVEY_VAL.DRAFT));
        findViewById(R.id.btn_submit).setOnClickListener(v -> save(AppConstant.SURVEY_VAL.SAVED));

        // A new response records where it is taken, when location is allowed; a resumed one
        // keeps its own.
        if (data == null && (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            // Location is only fetched for new responses whose location permission is already
            // granted; no permission is requested here.
            locationHelper = new LocationHelperV2(getApplicationContext());
            locationHelper.getLocation(new LocationHelperV2.Listener() {
                @Override
                public void onLocationFound(Location location) {
                    // Each fix overwrites the previous one. Errors and a disabled provider leave
                    // the 0.0 values.
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                }

                @Override
                public void onLocationError() {
                }

                @Override
                public void onLocationProviderDisabled() {
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the location request so the listener does not outlive the screen.
        if (locationHelper != null)
            locationHelper.cancel();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Records the first and last touch of a question that is not repeated, by list position.
     */
    public static void timestamp(int position, int repeatDependence, int rCount, int questionNumber, boolean repeater, int[] questionRepeat) {
        // Does nothing before a form has created the arrays, or for a position outside them. The
        // other parameters are not used.
        if (iT == null || position < 0 || position >= iT.length)
            return;
        String now = AppConstant.getCurrentTime();
        // Only the first touch sets iT, while every touch moves fT, so fT is never earlier than
        // iT.
        if (iT[position] == null)
            iT[position] = now;
        fT[position] = now;
    }

    /**
     * Records the first and last touch of one repetition (index) of a repeated question.
     */
    public static void timestamp1(int index, int questionNumber) {
        // Question numbers are 1-based, so question 4 uses position 3.
        int position = questionNumber - 1;
        if (iT == null || index < 0 || position < 0 || position >= iT.length)
            return;
        String now = AppConstant.getCurrentTime();
        // Both arrays get a list at this position, each padded up to index, even when only the
        // first-touch slot was empty.
        List<Object> first = slots(iT, position, index);
        if (first.get(index) == null)
            first.set(index, now);
        slots(fT, position, index).set(index, now);
    }

    @SuppressWarnings("unchecked")
    private static List<Object> slots(Object[] times, int position, int index) {
        // A non-list entry, such as a plain time, is replaced by a new list. Index 2 on an empty
        // list yields [null, null, null].
        List<Object> list = times[position] instanceof List ? (List<Object>) times[position] : new ArrayList<>();
        while (list.size() <= index)
            list.add(null);
        times[position] = list;
        return list;
    }

    public String getqIDWithVersion() {
        return qID + "_" + version;
    }

    /**
     * Refills the questions from a stored answer list, the way RestoreSurveysProcessor maps a
     * restored survey back onto its questionnaire.
     */
    @SuppressWarnings("unchecked")
    private void fillAnswers(List<Object> answers) {
        if (answers == null)
            return;
        // The loop stops at the shorter of the two lists, so answers beyond the questionnaire are
        // ignored.
        for (int p = 0; p < answers.size() && p < questions.size(); p++) {
            Object value = answers.get(p);
            Questions question = questions.get(p);
            if (value == null)
                continue;
            // A dependent question reads its repeater's rCount, so it is only filled when its
            // repeater sits earlier in the list and has already been handled by this loop.
            if (question.Repeater) {
                // A repeater's answer is its repetition count.
                question.isVisible.put(0, true);
                question.answer.put(0, String.valueOf(value));
                try {
                    // A JSON number may arrive as 3.0; parsing it as a float and casting gives 3.
                    // A value that is not a number leaves rCount unchanged.
                    question.rCount = (int) Float.parseFloat(String.valueOf(value));
                } catch (NumberFormatException ignore) {
                }
            } else if (question.RepeatDependence > 0) {
                if (value instanceof List) {
                    List<Object> list = (List<Object>) value;
                    // RepeatDependence is the repeater's question number. Only as many slots as
                    // its rCount are filled; for example, rCount 2 with a three-item list fills
                    // slots 0 and 1.
                    int repeats = questions.get(question.RepeatDependence - 1).rCount;
                    for (int i = 0; i < repeats && i < list.size(); i++)
                        fillAnswer(question, list.get(i), i);
                }
            } else
                fillAnswer(question, value, 0);
        }
    }

    @SuppressWarnings("unchecked")
    private void fillAnswer(Questions question, Object value, int index) {
        if (value == null)
            return;
        question.isVisible.put(index, true);
        switch (question.QuestionType) {
            case "Selected Dropdown":
                // Stored answers come back from JSON as numbers like 2.0.
                question.isConnected.put(index, true);
                // For example, 2.0 becomes option 2.
                question.add(index, (int) Double.parseDouble(value.toString()));
                break;
            case "Radio":
                // An answer that is not among OptionNames gives -1.
                question.add(index, question.OptionNames.indexOf(value));
                break;
            case "Checkbox":
                // "none" stands for the exclusive last option; a list holds one flag per option.
                if (value instanceof String) {
                    // A string answer selects the last option.
                    question.add(index, question.OptionNames.size() - 1);
                } else if (value instanceof List) {
                    List<Object> flags = (List<Object>) value;
                    // Option i is passed to add for each true flag; for example, [false, true,
                    // true] adds options 1 and 2.
                    for (int i = 0; i < flags.size(); i++)
                        if (Boolean.TRUE.equals(flags.get(i)))
                            question.add(index, i);
                }
                break;
            case "Button":
                // Cascade answers fill one slot per level.
                if (value instanceof List) {
                    // The connected flag goes on slot 0 even when index is not 0, while answer
                    // slots 0 to n-1 take the cascade levels.
                    question.isConnected.put(0, true);
                    List<Object> names = (List<Object>) value;
                    for (int i = 0; i < names.size(); i++)
                        question.answer.put(i, names.get(i) == null ? null : names.get(i).toString());
                }
                break;
            case "Map": {
                if (value instanceof Map) {
                    Map<String, Object> map = (Map<String, Object>) value;
                    // A map answer is rebuilt as a GeoLoc string from its numeric lat and lng. Any
                    // other value is taken to be that string already.
                    question.geoLoc = new GeoLoc(((Number) map.get("lat")).doubleValue(), ((Number) map.get("lng")).doubleValue()).toString();
                } else
                    question.geoLoc = value.toString();
                // The answer shown is built from the parsed GeoLoc, while geoLoc keeps the raw
                // form.
                GeoLoc geoLoc = AppUtil.parseJson(question.geoLoc, GeoLoc.class);
                String address = "";
                if (geoLoc != null) {
                    address = "Lat: " + geoLoc.getLat() + "  Lng: " + geoLoc.getLng();
                    try {
                        // The address is looked up synchronously, for the first match only. A
                        // failure keeps just the plain coordinates.
                        List<Address> addresses = new Geocoder(this, Locale.getDefault()).getFromLocation(geoLoc.getLat(), geoLoc.getLng(), 1);
                        if (addresses != null && !addresses.isEmpty())
                            address = address + "  Address: " + addresses.get(0).getAddressLine(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // An unparseable location leaves an empty answer, which isAnswered treats as
                // unanswered.
                question.answer.put(index, address);
                break;
            }
            default:
                // Every other type stores the value's text as given.
                question.answer.put(index, String.valueOf(value));
                break;
        }
    }

    /**
     * Saves the response under val ("D" or "S"). Submitting with a shown mandatory question
     * unanswered marks it (isError) and saves nothing.
     */
    private void save(String val) {
        // A text answer is stored when its field loses focus.
        View focused = getCurrentFocus();
        if (focused != null)
            focused.clearFocus();
        boolean submit = AppConstant.SURVEY_VAL.SAVED.equals(val);
        // Errors are marked only on a submit, so saving a draft never shows error marks.
        int[] totals = countAnswers(submit);
        // totals[3] < totals[2] means at least one shown mandatory question is unanswered.
        if (submit && totals[3] < totals[2]) {
            questionAdapter.notifyDataSetChanged();
            // totals[4] holds the position plus 1 of the first missing question, so this scrolls
            // to that question.
            listView.setSelection(totals[4] - 1);
            Toast.makeText(this, R.string.form_mandatory_missing, Toast.LENGTH_LONG).show();
            return;
        }

        // The answers are read after the count, which has also set isVisible for the questions
        // that are not repeated.
        ArrayList<Object> answers = new Question(questions).getAnswers();
        // These are shallow copies of the time arrays: later timestamps do not change the saved
        // arrays, but the inner lists of repeated questions are shared.
        Object[] itime = iT.clone(), ftime = fT.clone();
        ArrayList<Object> initialtime = new ArrayList<>(Arrays.asList(itime));
        ArrayList<Object> finaltime = new ArrayList<>(Arrays.asList(ftime));
        Profile profile = AppPreference.getUserProfile();
        String userName = profile != null ? profile.getMobileNumber() : "";
        String profileName = profile != null ? profile.getName() : "";
        String updatedTime = AppConstant.getCurrentTime();
        // An extra, even one with a null value, wins over the resumed response. A new response
        // without the extra gets null.
        String groupID = getIntent().hasExtra("GROUPID") ? getIntent().getStringExtra("GROUPID") : data != null ? data.getGroupID() : null;
        String formType = getIntent().hasExtra("FORMTYPE") ? getIntent().getStringExtra("FORMTYPE") : data != null ? data.getFormType() : null;

        // Both records get the same times, counts and status. DataCollect receives its answers,
        // version, anomalies and totals through the setters below.
        DataCollect dataCollect = new DataCollect(false, surveyName, qID, val, userName, updatedTime, surveyTime,
                initialtime, finaltime, count, itime, ftime, profileName);
        DataManager dataManager = new DataManager(false, answers, surveyName, qID, val, userName, updatedTime, "false",
                surveyTime, initialtime, finaltime, count, itime, ftime, new Object[]{}, profileName);
        dataCollect.setqID(qID);
        dataCollect.setVersion(version);
        dataCollect.setQuestion(answers);
        dataCollect.setAnomoly(aN.clone());
        dataCollect.setGroupID(groupID);
        dataCollect.setFormType(formType);
        // tq, ta, tmq and tma are totals[0] to totals[3]: shown, answered, mandatory, and
        // mandatory answered.
        dataCollect.settq(totals[0]);
        dataCollect.setta(totals[1]);
        dataCollect.settmq(totals[2]);
        dataCollect.settma(totals[3]);
        // A resumed response keeps its original location; only a new response uses the fix taken
        // on this screen.
        if (data != null) {
            dataCollect.setLatitude(data.getLatitude());
            dataCollect.setLongitude(data.getLongitude());
            // A resumed response leaves its old list, e.g. a draft that is now submitted.
            if (!val.equals(data.getSurveyVal()))
                Store.instance().clearDraft(data.getSurveyVal() + qID, surveyName);
        } else {
            dataCollect.setLatitude(latitude);
            dataCollect.setLongitude(longitude);
        }
        // A response submitted for the first time counts on the survey's map.
        if (submit && (data == null || AppConstant.SURVEY_VAL.DRAFT.equals(data.getSurveyVal())))
            addGeoResponse(dataCollect);
        Store.instance().addNewSurvey(dataCollect, dataManager);
        // Copies the captured files to their answers' paths and records them in "Blobs<sub>",
        // where the sync from HomeActivity finds them (online, they are uploaded here already).
        new UploadBlobsBeforeSync(this).uploadBlobsBeforeSync(dataCollect, questions, document_filepaths,
                image_filepaths, audio_filepaths, video_filepaths, result -> { });
        data = dataCollect;

        // A form opened from GroupedFormActivity goes back to it, which rebuilds its progress.
        String parentQID = getIntent().getStringExtra("PARENTQID");
        if (parentQID != null) {
            Intent intent = new Intent(this, GroupedFormActivity.class);
            // All of this form's extras are copied first, then NAME, QID and version are
            // overridden for the parent form.
            intent.putExtras(getIntent());
            // CLEAR_TOP returns to the existing GroupedFormActivity, closing the screens above it,
            // instead of stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("NAME", getIntent().getStringExtra("MASTER_FORM_NAME"));
            intent.putExtra("QID", parentQID);
            intent.putExtra(VERSION, AppPreference.getlatestVersion(parentQID));
            // The master form's totals are sent back only on a submit; a draft sends none.
            if (submit && "master".equals(formType)) {
                intent.putExtra("TOTALQUESTIONSINMASTERFORM", dataCollect.gettmq());
                intent.putExtra("TOTALQUESTIONSFILLEDINMASTERFORM", dataCollect.gettma());
            }
            startActivity(intent);
        }
        // RESULT_OK tells the caller that a save happened, whether a draft or a submit.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Adds the response's location under its qID to "geoResponses", the stored answers whose
     * locations SurveyMapsActivity counts in each area.
     */
    private void addGeoResponse(DataCollect response) {
        // Reads, appends to and writes back the whole geoResponses object, shaped as {qID:
        // [{latitude, longitude}, ...]}. With no stored value it starts empty; a corrupt value is
        // only logged, and nothing is added.
        try {
            String stored = AppPreference.getlist("geoResponses");
            JSONObject geoResponses = stored != null ? new JSONObject(stored) : new JSONObject();
            JSONArray answers = geoResponses.has(qID) ? geoResponses.getJSONArray(qID) : new JSONArray();
            // A response saved without a location fix adds 0.0, 0.0.
            answers.put(new JSONObject().put("latitude", response.getLatitude()).put("longitude", response.getLongitude()));
            AppPreference.savelist(geoResponses.put(qID, answers).toString(), "geoResponses");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts the shown questions (section breaks and questions hidden by their rules do not
     * count): {total, answered, mandatory, mandatory answered, first unanswered mandatory
     * position + 1}. A repeated question counts as answered when every shown repetition is. With
     * markErrors, unanswered mandatory slots get isError (and their repeater too).
     */
    private int[] countAnswers(boolean markErrors) {
        // For example: position 0 answered, position 1 a Break, position 2 mandatory and answered,
        // position 3 mandatory and empty give {3, 2, 2, 1, 4}.
        int[] totals = new int[5];
        for (int p = 0; p < questions.size(); p++) {
            Questions question = questions.get(p);
            if ("Break".equalsIgnoreCase(question.QuestionType))
                continue;
            Questions repeater = question.RepeatDependence > 0 ? questions.get(question.RepeatDependence - 1) : null;
            // A repeated question has one slot per repetition of its repeater. An rCount of 0
            // means it is never shown and is not counted.
            int slots = repeater != null ? repeater.rCount : 1;
            // answered starts true, so a question stays answered as long as every shown slot is
            // filled.
            boolean shown = false, answered = true;
            for (int i = 0; i < slots; i++) {
                if (!isShown(question, i))
                    continue;
                shown = true;
                boolean missing = !isAnswered(question, i);
                answered &= !missing;
                if (markErrors) {
                    // This clears the flag of a slot that is now answered, as well as setting the
                    // flag of a missing one.
                    question.isError.put(i, question.IsMandatory && missing);
                    // The repeater's flag is only set here, never cleared.
                    if (question.IsMandatory && missing && repeater != null)
                        repeater.isError.put(0, true);
                }
            }
            // Keeps the saved answers in step with the rules even for rows never shown.
            if (repeater == null)
                question.isVisible.put(0, shown);
            // Hidden questions are left out of every total, mandatory or not.
            if (!shown)
                continue;
            totals[0]++;
            if (answered)
                totals[1]++;
            if (question.IsMandatory) {
                totals[2]++;
                // Only the first missing mandatory position is kept.
                if (answered)
                    totals[3]++;
                else if (totals[4] == 0)
                    totals[4] = p + 1;
            }
        }
        return totals;
    }

    /**
     * The show/hide rules QuestionAdapter applies: a conditional question shows only when its
     * parent is shown and has one of OptionDependent chosen, and its age parent's answer is in
     * AgeRange.
     */
    private boolean isShown(Questions question, int index) {
        if (!question.IsConditional)
            return true;
        try {
            // QuestionParent and Parent_Age are 1-based question numbers; 0 or less means there is
            // none.
            Questions parent = question.QuestionParent > 0 ? questions.get(question.QuestionParent - 1) : null;
            Questions ageParent = question.Parent_Age > 0 ? questions.get(question.Parent_Age - 1) : null;
            // The parent is checked at the same slot index and recursively, so every condition in
            // a chain must hold.
            if (parent != null && (!isShown(parent, index) || !parent.contains(index, question.OptionDependent)))
                return false;
            return ageParent == null || (isShown(ageParent, index) && ageParent.inRangeBetween(index, question.AgeRange));
        } catch (Exception e) {
            // A bad parent number, or any other failure, hides the question.
            return false;
        }
    }

    private boolean isAnswered(Questions question, int index) {
        HashSet<Integer> chosen = question.answers.get(index);
        if (chosen != null && !chosen.isEmpty())
            return true;
        // An empty text or {} counts as unanswered; whitespace alone counts as answered.
        String value = question.answer.get(index);
        return !TextUtils.isEmpty(value) && !value.trim().equals("{}");
    }

    /**
     * Applies the stored anomaly rules of this question to the answer in slot index. A rule
     * ("Rule") is a comparison the answer must meet, like "<=count" or ">0", where "count" is the
     * repeat count of the question's repeater. A numeric answer is compared as a number, an
     * option answer by its option index. A broken rule flags the slot in the response's anomaly
     * list (aN, one list of slot indexes per question) and shows the rule's message.
     */
    @SuppressWarnings("unchecked")
    public void checkAnamoly(Questions item, int index, int repeatCount) {
        int position = item.QuestionNumber - 1;
        // With no rules, no anomaly array, or a question number outside it, nothing is checked.
        if (anomalies == null || aN == null || position < 0 || position >= aN.length)
            return;
        Double value = answerValue(item, index);
        Anomaly broken = null;
        // Only the first broken rule for this question is used. A slot with no value breaks no
        // rule, which clears its flag.
        for (Anomaly anomaly : anomalies) {
            if (anomaly.getQuestionNumber() != null && anomaly.getQuestionNumber() == item.QuestionNumber
                    && value != null && !meetsRule(anomaly.getDependenceRule(), value, repeatCount)) {
                broken = anomaly;
                break;
            }
        }
        List<Object> flagged = aN[position] instanceof List ? (List<Object>) aN[position] : new ArrayList<>();
        // The slot's earlier flag is removed by its string value, so checking a corrected answer
        // again clears the flag.
        flagged.remove(String.valueOf(index));
        if (broken != null) {
            flagged.add(String.valueOf(index));
            String message = broken.getAnomalyMessage();
            if (!TextUtils.isEmpty(broken.getAnomalyMessageHindi()))
                message = message + "\n" + broken.getAnomalyMessageHindi();
            // With no Hindi text the dialog shows the message alone; otherwise it shows both
            // messages on separate lines.
            new AlertDialog.Builder(this).setTitle(broken.getPopupHeader()).setMessage(message)
                    .setPositiveButton(android.R.string.ok, null).show();
        }
        // When no slot is flagged, null is stored rather than an empty list.
        aN[position] = flagged.isEmpty() ? null : flagged;
    }

    private static Double answerValue(Questions item, int index) {
        String text = item.answer.get(index);
        try {
            // A text answer that parses as a number wins. Otherwise the first chosen option index
            // is used; for example, a chosen Radio option 2 gives 2.0.
            if (text != null)
                return Double.parseDouble(text.trim());
        } catch (NumberFormatException ignore) {
        }
        HashSet<Integer> chosen = item.answers.get(index);
        // When several options are chosen, which one comes first follows HashSet order.
        return chosen != null && !chosen.isEmpty() ? (double) chosen.iterator().next() : null;
    }

    private static boolean meetsRule(String rule, double value, int repeatCount) {
        // The two-character operators come first in the pattern, so <=5 is read as <= with 5, not
        // as < with =5.
        Matcher matcher = Pattern.compile("\\s*(<=|>=|==|!=|<|>)\\s*(\\S+)\\s*").matcher(rule == null ? "" : rule);
        // A rule that does not parse counts as met, and so does a limit that is neither count nor
        // a number.
        if (!matcher.matches())
            return true;
        double limit;
        try {
            // For example, <=count with repeatCount 3 and an answer of 4 is not met, so the slot
            // is flagged.
            limit = matcher.group(2).equalsIgnoreCase("count") ? repeatCount : Double.parseDouble(matcher.group(2));
        } catch (NumberFormatException e) {
            return true;
        }
        switch (matcher.group(1)) {
            case "<":
                return value < limit;
            case "<=":
                return value <= limit;
            case ">":
                return value > limit;
            case ">=":
                return value >= limit;
            case "==":
                return value == limit;
            default:
                // Only != reaches the default case.
                return value != limit;
        }
    }

    public void launchCamera() {
        // Camera and storage must both be granted. The output file is created only after the
        // grant, so a denial changes nothing.
        requestCameraWritePermission(granted -> {
            if (!granted) {
                Toast.makeText(this, R.string.permission_denied_message, Toast.LENGTH_SHORT).show();
                return;
            }
            File dir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), AppConstant.Constant.TEMP_PICTURES);
            dir.mkdirs();
            // The file is named after the current time in milliseconds.
            pendingFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
            startForOutput(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_IMAGE_CAPTURE);
        });
    }

    /**
     * Accepts any file type from a content picker. The choice comes back as a uri under
     * REQUEST_DOCUMENT.
     */
    public void launchFilePicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, REQUEST_DOCUMENT);
    }

    /**
     * Records into "VID_temp<media id>" in the video folder; the answer names the file that the
     * sync later copies it to.
     */
    public void launchVideoRecorder() {
        // The video is written to a fixed folder on shared storage and named from the media id, so
        // a retake of the same slot reuses the same file name.
        File dir = new File(Environment.getExternalStorageDirectory(), VIDEO_DIRECTORY_NAME);
        dir.mkdirs();
        pendingFile = new File(dir, "VID_temp" + mediaId(questionAdapter.videoItem) + ".mp3");
        startForOutput(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_VIDEO);
    }

    private void startForOutput(Intent intent, int requestCode) {
        // The output file is shared through the FileProvider with read and write grants, so the
        // capture app can write to it.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, AppConstant.Constant.FILEPROVIDER_AUTHORITY, pendingFile));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, requestCode);
    }

    public void requestMicrophonePermission(PermissionCallBack callBack) {
        // The same flow as the camera request, under its own request code.
        requestPermissions(callBack, AppConstant.PERMISSION_REQ_CODE.AUDIO,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled capture or pick leaves the answer as it was.
        if (resultCode != RESULT_OK)
            return;
        int slot = tabIndex > -1 ? tabIndex : 0;
        try {
            switch (requestCode) {
                case REQUEST_IMAGE_CAPTURE: {
                    Questions item = questionAdapter.picItem;
                    // The photo is read back from pendingFile, because the capture intent writes
                    // there instead of returning the image in the result.
                    Bitmap bitmap = pendingFile != null ? BitmapFactory.decodeFile(pendingFile.getPath()) : null;
                    if (item == null || bitmap == null)
                        return;
                    if (AppConstant.QueType.GEOIMAGE.equals(item.QuestionType)) {
                        // A geo image is kept in slot 0 as Base64.
                        item.answer.put(0, questionAdapter.BitMapToString(ThumbnailUtils.extractThumbnail(bitmap,
                                AppConstant.Constant.IMAGE_THUMBNAIL_WIDTH, AppConstant.Constant.IMAGE_THUMBNAIL_HEIGHT)));
                    } else {
                        // IMG_<ms>.jpg becomes IMG_<ms>. The answer names ImageStorage's
                        // directory, that name and WEBP_EXT, while the map keeps the original JPEG
                        // for the blobs step.
                        String name = AppUtil.stripExtension(pendingFile.getName());
                        new ImageStorage(this);
                        ImageStorage.saveFormPictures(bitmap, name);
                        image_filepaths.put(mediaId(item), pendingFile.getPath());
                        item.answer.put(slot, ImageStorage.getDirectoryPath() + File.separator + name + AppConstant.Constant.WEBP_EXT);
                    }
                    refresh(imgView);
                    break;
                }
                case REQUEST_DOCUMENT: {
                    Questions item = questionAdapter.documentItem;
                    Uri uri = intent != null ? intent.getData() : null;
                    if (item == null || uri == null)
                        return;
                    // The picked content is copied into the cache as DOCUMENT_QT_PREFIX, an
                    // underscore and its display name, so a later pick with the same name
                    // overwrites the copy.
                    File copy = new File(getCacheDir(), AppConstant.Constant.DOCUMENT_QT_PREFIX + "_" + displayName(uri));
                    copyUri(uri, copy);
                    // An oversized copy is deleted and the answer is left unchanged.
                    if (copy.length() > AppConstant.Constant.MAX_DOCUMENT_FILESIZE) {
                        copy.delete();
                        // The row hides it again when it is next bound.
                        View sizeError = documentInfo_layout != null ? documentInfo_layout.findViewById(R.id.file_size_exceeded_tv) : null;
                        if (sizeError != null)
                            sizeError.setVisibility(View.VISIBLE);
                        return;
                    }
                    new DocumentStorage(this);
                    document_filepaths.put(mediaId(item), copy.getPath());
                    // The answer is the path that copyDocument returns, while the map keeps the
                    // cache copy.
                    item.answer.put(slot, DocumentStorage.copyDocument(copy.getPath(), copy.getName()));
                    refresh(documentInfo_layout);
                    break;
                }
                case REQUEST_VIDEO: {
                    Questions item = questionAdapter.videoItem;
                    if (item == null || pendingFile == null)
                        return;
                    // Some recorders ignore EXTRA_OUTPUT and return the video's uri instead.
                    if (pendingFile.length() == 0 && intent != null && intent.getData() != null)
                        copyUri(intent.getData(), pendingFile);
                    // No file means nothing was recorded, and the answer stays as it was.
                    if (!pendingFile.exists())
                        return;
                    video_filepaths.put(mediaId(item), pendingFile.getPath());
                    // The answer names a new VID_<ms>.mp4 beside the temp file; only the temp path
                    // goes into the map.
                    item.answer.put(slot, new File(pendingFile.getParentFile(), "VID_" + System.currentTimeMillis() + ".mp4").getPath());
                    refresh(videoInfo_layout);
                    break;
                }
            }
        } catch (Exception e) {
            // Any failure, such as an unreadable uri, ends in a toast instead of a crash.
            e.printStackTrace();
            Toast.makeText(this, R.string.try_again, Toast.LENGTH_SHORT).show();
        }
    }

    private String mediaId(Questions item) {
        // The repetition is appended to the question number with no separator: question 12 in tab
        // 3 gives 123, and outside a repeater it is just 12.
        return tabIndex > -1 ? item.QuestionNumber + "" + tabIndex : String.valueOf(item.QuestionNumber);
    }

    /**
     * Rebinds the list that holds the given row view (a repeater page's list) and the form's list.
     */
    private void refresh(View view) {
        // Walks up from the row to the nearest ListView and rebinds its adapter. For a view that
        // is not in a list, only the form's list is refreshed.
        for (ViewParent parent = view != null ? view.getParent() : null; parent != null; parent = parent.getParent()) {
            if (parent instanceof ListView) {
                ((BaseAdapter) ((ListView) parent).getAdapter()).notifyDataSetChanged();
                break;
            }
        }
        questionAdapter.notifyDataSetChanged();
    }

    private String displayName(Uri uri) {
        String name = uri.getLastPathSegment();
        try (Cursor cursor = getContentResolver().query(uri, null, null, null, null)) {
            // The provider's display name is preferred over the uri's last path segment.
            if (cursor != null && cursor.moveToFirst() && cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME) >= 0)
                name = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
        } catch (Exception ignore) {
        }
        // getName keeps only the last part of a name that holds slashes; with no name at all,
        // document is used.
        return new File(name != null ? name : "document").getName();
    }

    private void copyUri(Uri uri, File target) throws Exception {
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            // A null stream from the resolver throws here, and the exception reaches the catch in
            // onActivityResult.
            while ((read = in.read(buffer)) > 0)
                out.write(buffer, 0, read);
        }
    }

    public void openFileWithActionView(File file, String ext) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            // The MIME type comes from the extension. If no app can open it, or the file lies
            // outside the FileProvider paths, a toast is shown instead.
            intent.setDataAndType(FileProvider.getUriForFile(this, AppConstant.Constant.FILEPROVIDER_AUTHORITY, file),
                    MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } catch (ActivityNotFoundException | IllegalArgumentException e) {
            Toast.makeText(this, R.string.form_no_app_to_open, Toast.LENGTH_SHORT).show();
        }
    }

    public String getformattedFileSize(File file) {
        return AppUtil.getformattedFileSize(this, file);
    }

    public View getMediaView(String id) {
        return mediaViews.get(id);
    }

    public void setMediaView(View view, String id) {
        mediaViews.put(id, view);
    }

    /**
     * Writes the record of a media answer restored from its URL into "Blobs<sub>", in the form
     * UploadBlobsBeforeSync keeps: {surveyName: {id: {mime, filename, publicURL, s3SyncTime,
     * lastUpdatedOn}}}, so the sync sends the URL again instead of uploading the file.
     */
    public void restoreSavedMediaMap(String id, String fileName, String url, String type) {
        // Images keep a bare name plus WEBP_EXT, audio and video get a full path in their fixed
        // folder, and every other type is stored as given.
        switch (type) {
            case AppConstant.Mime.IMAGE:
                fileName = fileName + AppConstant.Constant.WEBP_EXT;
                break;
            case AppConstant.Mime.AUDIO:
            case AppConstant.Mime.VIDEO:
                String dir = AppConstant.Mime.AUDIO.equals(type) ? AUDIO_DIRECTORY_NAME : VIDEO_DIRECTORY_NAME;
                fileName = new File(new File(Environment.getExternalStorageDirectory(), dir), fileName).getPath();
                break;
        }
        // Blob records are kept per Cognito user token and, inside that, per survey name.
        String key = AppConstant.Constant.BLOB_APP_PREF_NAME + AppPreference.getCognitoUserToken();
        try {
            String stored = AppPreference.getlist(key);
            JSONObject all = !TextUtils.isEmpty(stored) ? new JSONObject(stored) : new JSONObject();
            JSONObject blobs = all.optJSONObject(surveyName) != null ? all.getJSONObject(surveyName) : new JSONObject();
            long now = System.currentTimeMillis();
            JSONObject record = new JSONObject();
            record.put(AppConstant.Constant.MIME, type);
            record.put(AppConstant.Constant.FILENAME, fileName);
            record.put(AppConstant.Constant.PUBLIC_URL, url);
            record.put(AppConstant.Constant.S3_SYNC_TIME, now);
            record.put(AppConstant.Constant.LAST_UPDATED_ON, now);
            // A record for an id that is already present is replaced.
            blobs.put(id, record);
            all.put(surveyName, blobs);
            AppPreference.savelist(all.toString(), key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void openImageFullscreen(String photoURL) {
        ImageFullscreenDialog dialog = new ImageFullscreenDialog();
        Bundle args = new Bundle();
        args.putString(AppConstant.Constant.PHOTO_URL_KEY, photoURL);
        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager(), ImageFullscreenDialog.TAG);
    }

    /**
     * Stores the recorded audio's path (null when cleared) as the answer in slot index.
     */
    public void AudioParams(String path, Questions item, int index) {
        item.answer.put(index, path);
    }

    public void setAudio_filepaths(String id, String path) {
        // A null path removes the file from the upload map.
        if (path == null)
            audio_filepaths.remove(id);
        else
            audio_filepaths.put(id, path);
    }

    public String getVideo_filepaths(String id) {
        return video_filepaths.get(id);
    }

    public HashMap<String, String> getImage_filepaths() {
        return image_filepaths;
    }

    /**
     * Called by the restore downloads, possibly off the UI thread, so the rows show the file.
     */
    public void notifyOnMediaDownload() {
        // Posted to the UI thread because the adapter's views may only be touched there.
        runOnUiThread(() -> questionAdapter.notifyDataSetChanged());
    }
}
