/*
 * Renders each survey question as a list row and keeps its answers. getView picks a row kind by
 * matching the question's QuestionType against the type table, decides whether the row is hidden
 * (repeat membership or an unmet parent condition), and calls bindView to fill and wire the
 * widgets. Input comes back through listener callbacks that recover the question from the view's
 * tag and store answers through add and put, keyed by a repeat slot, with anomaly checks on
 * FormActivity. Several fields (date, recorder buttons, cascade lists, picItem, videoItem,
 * documentItem) point at the row bound or clicked last, and FormActivity reads some of them when a
 * camera, recorder or file picker returns.
 */
package org.zalvelor.surveymanager.adapter;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Formatter;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.Space;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.github.abdularis.buttonprogress.DownloadButtonProgress;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.zalvelor.surveymanager.BaseActivity;
import org.zalvelor.surveymanager.FormActivity;
import org.zalvelor.surveymanager.R;
import org.zalvelor.surveymanager.custom.CustomEditText;
import org.zalvelor.surveymanager.custom.RepeatDepDialog;
import org.zalvelor.surveymanager.custom.Spinner;
import org.zalvelor.surveymanager.custom.UncheckableRadioButton;
import org.zalvelor.surveymanager.dialogs.MapVerifyDialog;
import org.zalvelor.surveymanager.filters.MobileNumberFilter;
import org.zalvelor.surveymanager.filters.NaturalFilter;
import org.zalvelor.surveymanager.filters.WholeNumberFilter;
import org.zalvelor.surveymanager.fragments.CalenderDialogFragment;
import org.zalvelor.surveymanager.interfaces.PermissionCallBack;
import org.zalvelor.surveymanager.model.GeoLoc;
import org.zalvelor.surveymanager.model.Questions;
import org.zalvelor.surveymanager.preference.AppPreference;
import org.zalvelor.surveymanager.restoreMedia.RestoreAudioVideo;
import org.zalvelor.surveymanager.restoreMedia.RestoreDocument;
import org.zalvelor.surveymanager.restoreMedia.RestoreImage;
import org.zalvelor.surveymanager.utils.AppUtil;
import org.zalvelor.surveymanager.utils.DocumentStorage;
import org.zalvelor.surveymanager.utils.ImageStorage;
import org.zalvelor.surveymanager.utils.LocationHandler;
import org.zalvelor.surveymanager.utils.SingleShotLocationProvider;

/**
 * One adapter instance is the shared listener for checkboxes, spinners, edit-text focus, radio
 * groups, buttons, location results, spinner connection and the custom calendar dialog. Each
 * callback gets its question back from the tag that bindView put on the widget, so every widget
 * wired to `this` must be tagged with its Questions object.
 */
public class QuestionAdapter extends ArrayAdapter<Questions> implements CompoundButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener, View.OnFocusChangeListener, RadioGroup.OnCheckedChangeListener, View.OnClickListener, SingleShotLocationProvider.LocationCallback, Spinner.OnAdapterConnected, DatePickerDialog.OnDateSetListener, CalenderDialogFragment.OnClickListener {


    /**
     * onFocusChange ignores a second event from the same view within this many milliseconds. A
     * quick loss and regain of focus therefore saves the text once, not twice.
     */
    public static final int DELAY_IN_FOCUS = 1000;
    /**
     * getItemViewType returns the index of the first entry that QuestionType starts with, so the
     * order of entries matters and the first match wins. Any unmatched type falls back to index 0.
     * The value type.length (25) is outside this table and marks a row that a child adapter hides.
     */
    public static final String[] type = {
            "Selected Dropdown",//0
            "Subjective", //1
            "NaturalNum", //2
            "WholeNum", //3
            "Decimal", //4
            "Map", //5
            "Picture Input", //6
            "Button", //7
            "Radio", //8
            "Checkbox", //9
            "MobileNumMAX10", //10
            "Break", //11
            "Calendar", //12
            "CalendarWithDate", //13
            "TextArea", //14
            "Signature", //15
            "Rating", //16
            "Emoji", //17
            "Rank", //18
            "geoImage", //19
            "Document", //20
            "Audio", //21
            "Video",  //22
            "Time",  //23
            "Repeater_QT" //24
    };
    /**
     * Audio and video folders are relative to the external storage root. getMediaDirectory,
     * checkIfMediaExists and the audio file builders all resolve names against these two paths.
     */
    private static final String AUDIO_DIRECTORY_NAME = "SurveyMan/Audio";
    private static final String VIDEO_DIRECTORY_NAME = "SurveyMan/Video";
    /**
     * Log tag for the recorder and for a few other debug lines in this adapter.
     */
    private static final String TAG = "media_recorder";
    /**
     * Visibility constants kept as fields, so the range watcher and the media branches can set
     * visibility without naming View.
     */
    public int gone = View.GONE;
    public int visible = View.VISIBLE;
    public int invisible = View.INVISIBLE;
    /**
     * Fallback list: getItem reads it for positions outside questions, and the radio-group
     * callback looks a question up here first by its QuestionNumber - 1.
     */
    public ArrayList<Questions> arrayList;
    /**
     * Decoded geoImage bitmap. The geoImage bind reuses it while it is not recycled, then sets it
     * back to null, so each later bind decodes the stored Base64 again.
     */
    public Bitmap bitmap;
    /**
     * Copy of the repeat slot, set only by the first constructor.
     */
    public int check;
    /**
     * Question whose camera was launched last. It is set on this adapter and on
     * FormActivity.questionAdapter, which need not be this instance (for example, when this
     * adapter lists a repeater's children).
     */
    public Questions picItem;
    /**
     * Question whose video recorder was launched last; set before launchVideoRecorder, in the same
     * way as picItem.
     */
    public Questions videoItem;
    /**
     * Question whose file picker was launched last; it is set only on
     * FormActivity.questionAdapter, before launchFilePicker.
     */
    public Questions documentItem;
    /**
     * Date text of the single-date row bound most recently. The btn_date callback and onDateSet
     * write into this view, so they show on the row that was bound last.
     */
    TextView date;
    /**
     * JSON of the rank map last saved by a rank spinner; the same text is stored as the question's
     * answer.
     */
    String responseToSendToServer;
    /**
     * Rank number to chosen option text for the rank row bound last. A bind replaces it with a
     * fresh map that the row's spinner listeners also hold, then fills it from the saved JSON.
     */
    HashMap<Integer, String> alreadySelectedResponses;
    /**
     * Error line of the rank spinner that last reported a duplicate. A later valid pick or a reset
     * to the placeholder hides it again.
     */
    TextView lastSelectedErrorTextView;
    /**
     * Option lists behind the fourth and fifth cascade spinners; onItemSelected refills them when
     * the level above changes.
     */
    ArrayList<String> cascadeDropdown4Elements, cascadeDropdown5Elements;
    /**
     * Cascade JSON from preferences, parsed when the next level is the last one and its values are
     * plain lists (two-, three- and four-level forms).
     */
    HashMap<String, ArrayList<String>> vill2;
    HashMap<String, LinkedTreeMap<String, ArrayList<String>>> vill3;
    HashMap<String, LinkedTreeMap<String, LinkedTreeMap<String, ArrayList<String>>>> vill4;
    /**
     * Answer value of the audio row bound last; it is a local path or an https address.
     */
    String audioPath;
    /**
     * File the recorder writes to, or the file the last audio bind found. Setting it to null makes
     * onAudioPermissionGrantedStartRecorder build the temporary file name again from questionNo.
     */
    File CurrentAudioFile;
    /**
     * True between the start of a recording and the stop button's click; the stop handler acts
     * only when this is set.
     */
    boolean isRecording = false;
    /**
     * Recorder buttons of the row whose record button was tapped last;
     * onAudioPermissionGrantedStartRecorder switches their visibility.
     */
    ImageButton audioRecorderButton;
    ImageButton audioAbortRecording;
    Map<Integer, Integer> imageButtonMap = new HashMap<Integer, Integer>();
    /**
     * Extra spinners for cascade levels four and five, created by the city-dropdown bind. They get
     * ids 1 and 2, which route their selections to the matching cases in onItemSelected.
     */
    android.widget.Spinner cascadingSpinner[] = new android.widget.Spinner[2];
    /**
     * Last selected positions of the two extra cascade spinners, compared with new picks to decide
     * whether the level below resets to 0.
     */
    int cascadeSelection[] = new int[2];
    /**
     * Cleared while a rank bind restores saved spinner selections, so the rank listeners ignore
     * those programmatic picks; set again once the restore loop ends.
     */
    boolean callItemSelectListener;
    ImageButton lastClickedButton;
    /**
     * gson and typeOfHashmap turn a rank answer into a HashMap<Integer, String> and back to JSON.
     */
    Gson gson;
    Type typeOfHashmap;
    private Context mContext;
    private ArrayList<Questions> questions;
    private ListView mList;
    private SimpleDateFormat dateformat;
    /**
     * Nested cascade map: top-level name, then sub, then sub-sub, then fourth level, with a list
     * of fifth-level names at the bottom.
     */
    private HashMap<String, LinkedTreeMap<String, LinkedTreeMap<String, LinkedTreeMap<String, ArrayList<String>>>>> villages;
    // name of location
    private ArrayList<String> mainVillage;
    private ArrayList<String> subVillages;
    private ArrayList<String> subSubVillages;
    /**
     * Last restored or chosen positions of the first three cascade spinners. onItemSelected
     * compares new picks against them to decide whether the level below resets to 0.
     */
    private int mainVillageSelection;
    public int subvillageselection;
    private int subsubvillageselection;
    /**
     * Third cascade spinner of the city row bound last; the sub-level handler sets its selection
     * through this field.
     */
    private android.widget.Spinner subSubVillage;
    /**
     * Depth of the saved cascade JSON, computed by getCascadinglevels and copied into numDropdown
     * of the city question.
     */
    private int cslevel = 0;
    /**
     * Start date for the btn_date picker. It is taken once at construction, so the picker opens on
     * that day, not on a saved answer.
     */
    Calendar newCalendar;
    private DatePickerDialog datepick;
    /**
     * Repeat slot this adapter renders: -1 for the top-level list, which most readers map to slot
     * 0.
     */
    private int index = -1;
    private Activity formActivity;
    /**
     * lastV and lastms hold the view and time of the last accepted focus event, for the
     * DELAY_IN_FOCUS debounce.
     */
    private View lastV;
    private long lastms;
    /**
     * Set by the listener callbacks to QuestionNumber - 1, then used with getItem. This assumes
     * question numbers run 1, 2, 3… in list order.
     */
    private int position;
    /**
     * Number of the repeater whose children this adapter shows; 0 for the top-level list. getView
     * and getItemViewType hide rows whose RepeatDependence differs.
     */
    private int parentQuestionNumber;
    /**
     * Texts stored as emoji answers. An emoji radio button's tag is the index into this array, for
     * example tag "2" stores "Satisfied".
     */
    String[] emojiResponse = {"Highly dissatisfied", "Content", "Satisfied", "Happy", "Highly satisfied"};
    /**
     * Toggled by the replay button. A tap while false builds a new player and starts it; a tap
     * while true pauses.
     */
    private boolean isPlaying = false;
    MediaPlayer mPlayer = new MediaPlayer();
    private MediaRecorder mediaRecorder;
    /**
     * Audio file key: the question number, with the repeat slot appended for repeat questions. It
     * names the temporary recording and keys FormActivity's audio path map.
     */
    private String questionNo;

    /**
     * Constructor for a repeater's child list: it carries the parent question number and the
     * repeat slot. It takes the cascade map from FormActivity when the context is one.
     */
    public QuestionAdapter(Context context, ArrayList<Questions> questions, ArrayList<Questions> arrayList, ListView mList, int parentQuestionNumber, int index) {
        super(context, 0, questions);

        this.mContext = context;
        this.questions = questions;
        this.arrayList = arrayList;
        this.mList = mList;
        this.parentQuestionNumber = parentQuestionNumber;
        this.index = index;
        this.dateformat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        newCalendar = Calendar.getInstance();
        this.check = index;
        callItemSelectListener = true;
        gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic type, so Gson can rebuild a
        // HashMap<Integer, String> from a rank answer.
        typeOfHashmap = new TypeToken<HashMap<Integer, String>>() {
        }.getType();
        if (context instanceof FormActivity)
            this.villages = ((FormActivity) context).villages;
        // mainVillage is built only when a cascade map exists; the city-dropdown bind feeds it
        // straight to an ArrayAdapter.
        if (villages != null)
            this.mainVillage = new ArrayList(villages.keySet());
    }


    /**
     * Constructor for the top-level list. parentQuestionNumber stays 0 and index stays -1, so
     * answers go to slot 0, and the cascade map is passed in directly.
     */
    public QuestionAdapter(Context context, ArrayList<Questions> questions, ArrayList<Questions> arrayList, ListView mList, HashMap<String, LinkedTreeMap<String, LinkedTreeMap<String, LinkedTreeMap<String, ArrayList<String>>>>> villages, Activity formActivity) {
        super(context, 0, questions);

        this.mContext = context;
        this.questions = questions;
        this.arrayList = arrayList;
        this.mList = mList;
        this.villages = villages;
        this.dateformat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        newCalendar = Calendar.getInstance();
        if (villages != null)
            this.mainVillage = new ArrayList(villages.keySet());
        callItemSelectListener = true;
        lastClickedButton = null;
        gson = new Gson();
        typeOfHashmap = new TypeToken<HashMap<Integer, String>>() {
        }.getType();
    }

    /**
     * Returns true as soon as one value is seen a second time, using a set of the values already
     * seen. For ["A","B","A"] the third element is found in the set and the loop stops. An empty
     * array gives false, and two nulls count as a duplicate.
     */
    boolean check_for_duplicates(String[] arr) {
        boolean hasDuplicate = false;
        // Create an empty Set
        Set<String> set = new HashSet<>();

        // Process each element in the array
        for (String elem : arr) {
            // If the Set already contains the element,
            // it's a duplicate
            if (set.contains(elem)) {
                hasDuplicate = true;
                break;
            }
            // Add the element to the Set
            set.add(elem);
        }
        return hasDuplicate;
    }

    /**
     * Builds a row: it re-inflates when a recycled range or single layout does not fit, inflates
     * by view type, returns an empty Space for foreign repeat rows, and decides visibility before
     * binding. isVisible is written here for each slot, and later rows read it in their own
     * conditions.
     */
    @Override
    public View getView(final int position, View view, final ViewGroup parent) {
        int t = type.length;
        final Questions item = getItem(position);
        // In a child list, a question that belongs to another repeater, or to none, is not shown.
        // For example, with parentQuestionNumber 5, a question with RepeatDependence 0 or 7 is an
        // inner-repeat row.
        boolean isInnerRepeat = (parentQuestionNumber != 0 &&
                parentQuestionNumber !=
                        item.RepeatDependence);

        // Range and single questions of one view type have their own layouts, so a recycled row
        // made for the other kind is inflated anew.
        int rowType = getItemViewType(position);
        // The range test checks for ids found only in range layouts. A range time question given a
        // recycled single-time row (no tv_select_time_start) therefore gets a new layout.
        if ((rowType == 3 || rowType == 12 || rowType == 23) && view != null && item.IsRange != (view.findViewById(R.id.et_sub_start) != null
                || view.findViewById(R.id.calendar_start_et) != null || view.findViewById(R.id.tv_select_time_start) != null))
            view = null;
        // Inflation happens only for a fresh row; any other recycled row already has the layout
        // of its view type.
        if (view == null && item != null) {
            int type = getItemViewType(position);
            // Some types are inflated against parent with attachToRoot false and the others with a
            // null parent. The hidden type (25) matches no case and leaves view null.
            switch (type) {
                case 0:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.layout_item_dropdown, null);
                    break;
                case 8:
                case 9:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.layout_item_multiple_choice, null);
                    break;
                case 5:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.layout_item_map, null);
                    break;
                case 12:
                    view = LayoutInflater.from(getContext()).inflate(item.IsRange ? R.layout.layout_item_calendar_range : R.layout.layout_item_calendar, parent, false);
                    break;
                case 6:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.layout_item_picture, null);
                    break;
                case 7:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.layout_item_city_dropdown, null);
                    break;
                case 13:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.layout_item_calendar, parent, false);
                    break;
                case 10:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.layout_item_mobile, parent, false);
                    break;
                case 11:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.layout_item_section, parent, false);
                    break;
                case 1:
                case 15:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.layout_item_subjective, null);
                    break;
                case 14:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.layout_item_textarea, null);
                    break;
                case 2:
                case 3:
                case 4:
                    // Whole-number questions with IsRange get two fields (start and end) instead of
                    // one; bindView reads a range of whole numbers only.
                    int resource = item.IsRange && type == 3 ? R.layout.layout_item_numeric_range
                            : R.layout.layout_item_numeric;
                    view = LayoutInflater.from(getContext()).inflate(resource, null);
                    break;
                case 16:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.layout_item_rating, null);
                    break;
                case 17:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.layout_item_emoji, null);
                    break;
                case 18:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.layout_item_ranking, null);
                    break;
                case 19:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.layout_item_geoimage, null);
                    break;
                case 20:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.layout_item_document, null);
                    break;
                case 21:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.layout_item_audio_recorder, null);
                    break;
                case 22:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.layout_item_video_recorder, null);
                    break;
                case 24:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.layout_item_repeater, null);
                    break;
                case 23:
                    int resource2 = item.IsRange ? R.layout.layout_item_time_range
                            : R.layout.layout_item_time;
                    view = LayoutInflater.from(getContext()).inflate(resource2, null);
                    break;

            }
        }

        // Foreign repeat rows get an empty Space instead of a layout. This runs after the
        // inflation switch, which did not inflate anything for that type.
        if (getItemViewType(position) == t)
            return new Space(getContext());

        // Slot used for all answer and flag reads in this row: -1 (top-level) becomes 0.
        int index = this.index == -1 ? 0 : this.index;

        // Three condition shapes. Age parent only: hidden when that parent is hidden at this slot
        // or its answer is outside AgeRange. Both parents: hidden when the option parent is
        // hidden, lacks OptionDependent, or the age parent is out of range. Option parent only:
        // hidden when it is hidden or lacks OptionDependent. Parents are looked up at number - 1,
        // so QuestionParent 3 with OptionDependent 2 shows the row only while position 2 is
        // visible and has option 2 chosen.
        boolean isChildCondition = (item.Parent_Age != 0 && item.QuestionParent == 0) ? item.IsConditional && (!getItem(item.Parent_Age - 1).isVisible.get(index, false) || !getItem(item.Parent_Age - 1).inRangeBetween(index, item.AgeRange)) && item.Parent_Age >= parentQuestionNumber :
                (item.Parent_Age != 0 && item.QuestionParent != 0) ?
                        item.IsConditional && (!getItem(item.QuestionParent - 1).isVisible.get(index, false) || !getItem(item.QuestionParent - 1).contains(index, item.OptionDependent) || !getItem(item.Parent_Age - 1).inRangeBetween(index, item.AgeRange))
                        : item.IsConditional && item.QuestionParent != 0 && (!getItem(item.QuestionParent - 1).isVisible.get(index, false) || !getItem(item.QuestionParent - 1).contains(index, item.OptionDependent)) && item.QuestionParent >= parentQuestionNumber;

        // In the top-level list, repeat children are hidden; they appear inside their repeater's
        // child list instead.
        boolean outsideRepeater = (parentQuestionNumber == 0 &&
                item.RepeatDependence >
                        0);

        // Only a top-level, non-repeat question hidden by its condition is marked invisible, which
        // in turn hides its own dependents. Rows hidden only because they belong to a repeater
        // stay marked visible, so their children's conditions are not blocked here.
        if (isInnerRepeat || isChildCondition || outsideRepeater) {
            if (isInnerRepeat == false && item.RepeatDependence == 0) {
                item.isVisible.put(index, false);
            } else {
                item.isVisible.put(index, true);
            }

            // The hidden row is collapsed through all nested children and returned without
            // binding, so it shows no stale data.
            hideUnhide(view, View.GONE);
            return view;
        }

        // The visible flag is set before binding, so dependent rows further down the list see it
        // when their own condition is evaluated.
        item.isVisible.put(index, true);
        hideUnhide(view, View.VISIBLE);
        bindView(position, view, item, index);
        return view;
    }

    /**
     * Positions inside questions read from it; any other position is read from arrayList at the
     * same index.
     */
    @Override
    public Questions getItem(int position) {
        if (position > -1 && position < questions.size())
            return questions.get(position);
        return arrayList.get(position);
    }

    /**
     * Fills the header (error marker, translations, numbered question text with a mandatory star,
     * length notes), then switches on the row kind to restore the saved answer and wire the
     * listeners. Top-level questions read their answers from slot 0 and repeat children from
     * index.
     */
    private void bindView(final int position, View view, final Questions item, final int index) {
        // Break rows use the section layout, which has no header widgets.
        if (item.QuestionType.toLowerCase().equalsIgnoreCase("Break") == false) {

            // The required marker shows only when validation flagged this question at this slot.
            if (item.isError.get(index, false) == true) {
                view.findViewById(R.id.tv_required).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.tv_required).setVisibility(View.GONE);
            }
            TextView textView = view.findViewById(R.id.tv_questionText);
            textView.setText(item.hQuestion);
            if (TextUtils.isEmpty(item.hQuestion)) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setVisibility(View.VISIBLE);
            }

            TextView uText = view.findViewById(R.id.tv_uText);
            uText.setText(item.uQuestion);
            if (TextUtils.isEmpty(item.uQuestion)) {
                uText.setVisibility(View.GONE);
            } else {
                uText.setVisibility(View.VISIBLE);
            }

            // tv_hText shows "QuestionIndex. Question", with a red "*" first for mandatory
            // questions, so the star keeps its colour while the rest is appended.
            textView = view.findViewById(R.id.tv_hText);
            String question = item.QuestionIndex + ". " + item.Question;
            if (item.IsMandatory) {
                SpannableString spannable = new SpannableString("*");
                spannable.setSpan(
                        new ForegroundColorSpan(Color.RED),
                        0,
                        spannable.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );
                textView.setText(spannable);
                textView.append(question);
            } else
                textView.setText(question);

            Linkify.addLinks(textView, Linkify.ALL);

            final int type = getItemViewType(position);
            // type.length - 1 is Repeater_QT. Its note shows MaximumChoiceCharacters capped at 50,
            // so a value of 80 shows 50, matching the cap used by its input filters.
            if (type == QuestionAdapter.type.length - 1) {
                int leng = item.MaximumChoiceCharacters;
                leng = leng > 50 ? 50 : leng;
                textView.append(" " + mContext.getResources().getString(R.string.max_choice_chars, leng));
            }
            // Numeric questions get a length note unless they are Repeater questions; for those,
            // ty becomes -1 and matches no type.
            int ty = item.Repeater ? -1 : type;
            if (ty == 2 || ty == 3 || ty == 4)

                textView.append(" " + mContext.getResources().getString(R.string.max_choice_chars, item.MaximumChoiceCharacters));
            if (TextUtils.isEmpty(item.Question)) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setVisibility(View.VISIBLE);
            }

        }

        // Whole numbers without IsRange are sent to default (9999 matches no case), where single
        // numeric fields are bound. Only range whole numbers take case 3.
        int viewType = getItemViewType(position);
        if (viewType == 3 && item.IsRange == false)
            viewType = 9999;
        switch (viewType) {
            case 12:
                if (item.IsRange == false) {
                    date = view.findViewById(R.id.tv_date);

                    // Existence is checked at the row's slot, and the value is read at 0 for the
                    // top-level list, where that slot is 0 anyway.
                    if (item.answer.indexOfKey(index) != -1) {
                        String ans = item.answer.get(parentQuestionNumber == 0 ? 0 : index);
                        date.setText(ans);
                    } else {
                        date.setText("");
                    }

                    // The button is tagged with the question, so onClick can find it; the date
                    // result goes to the date field, which points at this row.
                    Button btn = view.findViewById(R.id.btn_date);
                    btn.setOnClickListener(this);
                    btn.setTag(item);
                    break;
                } else {
                    final Resources resources = getContext().getResources();
                    // A saved range is "start - end". The dates themselves use "/", so the dash
                    // appears only as the separator; split with limit 2 keeps any later dashes in
                    // the end part.
                    final String delimiter = "-";
                    final String format = String.format("dd%sMM%syyyy", "/", "/");
                    EditText mCalendarStartEt = view.findViewById(R.id.calendar_start_et);
                    EditText mCalendarEndEt = view.findViewById(R.id.calendar_end_et);
                    // Repeat children store at their slot; top-level questions (-1) store at 0.
                    final int repeatSlot = item.RepeatDependence == 0 ? -1
                            : index;

                    String val = (item.answer.indexOfKey(index) != -1) ? item.answer.get(parentQuestionNumber == 0 ? 0 : index) : null;

                    String start = null, end = null;
                    if (val != null && val.length() > 0) {
                        String[] parts = val.split(delimiter, 2);
                        if (parts.length > 0)
                            start = parts[0].trim();
                        if (parts.length > 1)
                            end = parts[1].trim();

                    }
                    if (mCalendarStartEt != null) {
                        // No saved start clears what a recycled row showed.
                        mCalendarStartEt.setText(start);
                        mCalendarStartEt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The answer is read again at click time, because it may have
                                // changed since the row was bound.
                                String val = (item.answer.indexOfKey(index) != -1) ? item.answer.get(parentQuestionNumber == 0 ? 0 : index) : null;

                                final Calendar calendar = Calendar.getInstance();
                                int day = calendar.get(Calendar.DAY_OF_MONTH);
                                int month = calendar.get(Calendar.MONTH);
                                int year = calendar.get(Calendar.YEAR);
                                if (val != null && val.length() > 0) {
                                    String[] parts = val.split(delimiter, 2);
                                    // The start date is taken only when the answer has both parts.
                                    // A value with no dash leaves the picker on today.
                                    String date_ = parts.length > 1 ? parts[0] : "";
                                    if ((date_ = date_.trim()).length() > 0) {
                                        parts = date_.split("/");
                                        if (parts.length > 2) {
                                            // The text month is 1-based and Calendar months are
                                            // 0-based, so "15/03/…" opens on day 15, month index
                                            // 2.
                                            day = Integer.parseInt(parts[0]);
                                            month = Integer.parseInt(parts[1]) - 1;
                                            year = Integer.parseInt(parts[2]);
                                        }
                                    }
                                }
                                DatePickerDialog datePickerDialog = new DatePickerDialog(
                                        getContext(),
                                        new DatePickerDialog.OnDateSetListener() {
                                            @Override
                                            public void onDateSet(DatePicker view, int year,
                                                                  int monthOfYear, int dayOfMonth) {
                                                calendar.set(Calendar.YEAR, year);
                                                calendar.set(Calendar.MONTH, monthOfYear);
                                                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                                String startDate = new SimpleDateFormat(format,
                                                        Locale.getDefault()).format(calendar.getTime());
                                                String endDate;
                                                if (mCalendarEndEt.getText() != null)
                                                    endDate = mCalendarEndEt.getText().toString();
                                                else
                                                    endDate = "";
                                                if (endDate.length() > 0) {
                                                    // A result of -1 or 0 rejects the pick with a toast
                                                    // and keeps the old answer; any other result accepts
                                                    // it.
                                                    int dateCompareResult =
                                                            AppUtil.compareDates(startDate, endDate,
                                                                    format);
                                                    if (dateCompareResult == -1) {
                                                        AppUtil.showCustomToast(resources.
                                                                        getString(R.string.server_error),
                                                                Toast.LENGTH_LONG, R.color.error,
                                                                R.color.white, getContext());
                                                        return;
                                                    } else if (dateCompareResult == 0) {
                                                        AppUtil.showCustomToast(resources.
                                                                        getString(R.string.start_date_greater),
                                                                Toast.LENGTH_LONG, R.color.error,
                                                                R.color.white, getContext());
                                                        return;
                                                    }
                                                }

                                                mCalendarStartEt.setText(startDate);
                                                String currDate = new SimpleDateFormat(format,
                                                        Locale.getDefault()).format(calendar.
                                                        getTime()).trim();
                                                // The answer is "start - end" with spaces, which the
                                                // bind trims after splitting. With no end chosen yet
                                                // it is "start - ".
                                                String result = String.
                                                        format("%s %s %s", currDate, delimiter,
                                                                endDate.trim());
                                                if (repeatSlot > -1) {
                                                    item.answer.put(repeatSlot, result);
                                                } else {
                                                    item.answer.put(0, result);
                                                }
                                            }
                                        }, year, month, day);
                                datePickerDialog.show();
                            }
                        });
                    }
                    if (mCalendarEndEt != null) {
                        mCalendarEndEt.setText(end);
                        mCalendarEndEt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String val = (item.answer.indexOfKey(index) != -1) ? item.answer.get(parentQuestionNumber == 0 ? 0 : index) : null;

                                final Calendar calendar = Calendar.getInstance();
                                int day = calendar.get(Calendar.DAY_OF_MONTH);
                                int month = calendar.get(Calendar.MONTH);
                                int year = calendar.get(Calendar.YEAR);
                                if (val != null && val.length() > 0) {
                                    String[] parts = val.split(delimiter, 2);
                                    // For the end field the second part is used, again only when a
                                    // dash is present.
                                    String date_ = parts.length > 1 ? parts[1] : "";
                                    if ((date_ = date_.trim()).length() > 0) {
                                        parts = date_.split("/");
                                        if (parts.length > 2) {
                                            day = Integer.parseInt(parts[0]);
                                            month = Integer.parseInt(parts[1]) - 1;
                                            year = Integer.parseInt(parts[2]);
                                        }
                                    }
                                }
                                DatePickerDialog datePickerDialog = new DatePickerDialog(
                                        getContext(),
                                        new DatePickerDialog.OnDateSetListener() {
                                            @Override
                                            public void onDateSet(DatePicker view, int year,
                                                                  int monthOfYear, int dayOfMonth) {
                                                calendar.set(Calendar.YEAR, year);
                                                calendar.set(Calendar.MONTH, monthOfYear);
                                                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                                String endDate = new SimpleDateFormat(format,
                                                        Locale.getDefault()).format(calendar.getTime());
                                                String startDate;
                                                if (mCalendarStartEt.getText() != null)
                                                    startDate = mCalendarStartEt.getText().toString();
                                                else
                                                    startDate = "";
                                                if (startDate.length() > 0) {
                                                    int dateCompareResult =
                                                            AppUtil.compareDates(startDate, endDate,
                                                                    format);
                                                    if (dateCompareResult == -1) {
                                                        AppUtil.showCustomToast(resources.
                                                                        getString(R.string.server_error),
                                                                Toast.LENGTH_LONG, R.color.error,
                                                                R.color.white, getContext());
                                                        return;
                                                    } else if (dateCompareResult == 0) {
                                                        AppUtil.showCustomToast(resources.
                                                                        getString(R.string.start_date_greater),
                                                                Toast.LENGTH_LONG, R.color.error,
                                                                R.color.white, getContext());
                                                        return;
                                                    }
                                                }

                                                mCalendarEndEt.setText(endDate);
                                                String currDate = new SimpleDateFormat(format,
                                                        Locale.getDefault()).format(calendar.
                                                        getTime()).trim();
                                                // The start text is taken from the start field as
                                                // shown, so the stored answer pairs it with the new
                                                // end.
                                                String result = String.
                                                        format("%s %s %s", startDate, delimiter,
                                                                currDate);
                                                if (repeatSlot > -1) {
                                                    item.answer.put(repeatSlot, result);
                                                } else {
                                                    item.answer.put(0, result);
                                                }
                                            }
                                        }, year, month, day);
                                datePickerDialog.show();
                            }
                        });
                    }
                    break;
                }
            // CalendarWithDate rows: the saved text is shown and the button goes through onClick
            // like single Calendar rows.
            case 13:
                date = view.findViewById(R.id.tv_date);
                if (item.answer.indexOfKey(index) != -1) {
                    String ans = item.answer.get(parentQuestionNumber == 0 ? 0 : index);
                    Log.d("TAG", index + " >> " + ans);
                    date.setText(ans);
                } else {
                    date.setText("");
                }
                Button btn = view.findViewById(R.id.btn_date);
                btn.setOnClickListener(this);
                btn.setTag(item);
                break;

            case 19:
                // The layout is rebuilt on each bind with children in a fixed order: image at 0,
                // button at 1, text at 2. onNewLocationAvailable and addText find the text by
                // child index 2, so this order must stay.
                LinearLayout geolayout = view.findViewById(R.id.geopictureLayout);
                geolayout.removeAllViews();

                ImageView imageView = new ImageView(getContext());
                imageView.setBackgroundColor(getContext().getResources().getColor(R.color.cardview_dark_background));
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                imageView.setLayoutParams(lp);

                Button takePictureButton = new Button(getContext());
                takePictureButton.setText("Take Picture");

                TextView textView1 = new TextView(getContext());
                textView1.setLayoutParams(lp);

                geolayout.addView(imageView);
                geolayout.addView(takePictureButton);
                geolayout.addView(textView1);


                takePictureButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Top-level questions record the edit time with their list position and
                        // repeat data; repeat children record it by slot and question number.
                        if (item.RepeatDependence == 0) {
                            FormActivity.timestamp(item.QuestionNumber - 1, getItem(position).RepeatDependence,
                                    getItem(position).rCount,
                                    getItem(position).QuestionNumber,
                                    getItem(position).Repeater, getItem(position).QuestionRepeat);
                        } else {
                            FormActivity.timestamp1(index, item.QuestionNumber);
                        }

                        // The row's layout is passed to the location request, so the callback can
                        // write the coordinates into child 2 of this row.
                        final ViewGroup viewGroup = (ViewGroup) v.getParent();
                        ((BaseActivity) mContext).requestLocationPermission((granted -> {
                            if (granted) {
                                LocationHandler.requestSingleUpdate(mContext, QuestionAdapter.this, viewGroup, item);
                                picItem = item;
                                ((FormActivity) getContext()).launchCamera();
                            } else
                                Toast.makeText(getContext(), getContext().getResources().getString(R.string.location_permission_required_this_question), Toast.LENGTH_SHORT).show();
                        }));
                    }
                });

                // The picture is read from slot 0 as Base64 text.
                String s1 = item.answer.get(0);
                if (!TextUtils.isEmpty(s1)) {
                    ImageView imageView2 = (ImageView) geolayout.getChildAt(0);
                    // The cached bitmap is reused if still valid; otherwise the Base64 text is
                    // decoded. The cache is then dropped, so another row cannot reuse this
                    // picture.
                    if (bitmap != null && bitmap.isRecycled() == false) {
                        imageView2.setImageBitmap(bitmap);
                    } else {
                        byte[] decodedString = Base64.decode(s1, Base64.DEFAULT);
                        imageView2.setImageBitmap(bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length));
                    }
                    if (bitmap != null)
                        bitmap = null;

                }
                // The stored location text is shown with braces and quotes removed.
                if (!TextUtils.isEmpty(item.geoLoc)) {
                    TextView latlng = (TextView) geolayout.getChildAt(2);
                    latlng.setText(item.geoLoc.replace("{", "").replace("}", "")
                            .replace("\"", ""));
                }


                break;
            case 8:
                if (item.OptionNames != null && item.OptionNames.size() > 0) {
                    // Radio button ids are the option indexes, so onCheckedChanged(RadioGroup,
                    // int) receives the option index directly. Each button is followed by its
                    // translation view, so the group's children alternate.
                    RadioGroup radioGroup = view.findViewById(R.id.rg_radio);
                    radioGroup.setTag(item);

                    RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                            RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);

                    List<String> options = item.OptionNames;

                    radioGroup.removeAllViews();
                    // The listener is removed while buttons are rebuilt and checked from the saved
                    // answer, so restoring a choice does not save it again.
                    radioGroup.setOnCheckedChangeListener(null);
                    for (int option = 0; option < options.size(); option++) {
                        RadioButton radioButton = new RadioButton(getContext());
                        radioButton.setText(options.get(option));
                        radioButton.setId(option);
                        radioButton.setChecked(item.contains(index, option));
                        radioGroup.addView(radioButton, params);
                        radioGroup.addView(getLangView(item, option, radioGroup));
                    }

                    radioGroup.setOnCheckedChangeListener(this);
                }
                break;
            case 9:
                if (item.OptionNames != null && item.OptionNames.size() > 0) {
                    RadioGroup radioGroup = view.findViewById(R.id.rg_radio);

                    RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                            RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);

                    List<String> options = item.OptionNames;
                    radioGroup.removeAllViews();
                    for (int option = 0, optionCount = options.size(); option < optionCount; option++) {
                        CheckBox checkBox = new CheckBox(getContext());
                        checkBox.setText(options.get(option));
                        checkBox.setId(option);
                        // The listener is detached around setChecked, so restoring a saved box
                        // does not store or clear anything. The id is the option index and the tag
                        // is the question, for onCheckedChanged.
                        checkBox.setOnCheckedChangeListener(null);
                        checkBox.setChecked(item.contains(index, option));
                        checkBox.setOnCheckedChangeListener(this);
                        checkBox.setTag(item);
                        radioGroup.addView(checkBox, params);
                        radioGroup.addView(getLangView(item, option, radioGroup));
                    }
                }
                break;
            case 0:
                if (item.OptionNames != null && item.OptionNames.size() > 0) {
                    Spinner spinner = view.findViewById(R.id.spin_drop);

                    SpinnerAdapter adapter = new SpinnerAdapter(getContext(), item);

                    // The spinner gets this slot's isConnected flag; onAdapterConnect sets the
                    // flag to true when the spinner reports back through this adapter.
                    spinner.setAdapterConnected(item.isConnected.get(index, false));
                    spinner.setOnAdapterConnected(this);
                    spinner.setAdapter(adapter);
                    spinner.setTag(item);
                    // The first stored choice at this slot becomes the selection. The listener is
                    // set afterwards, and onItemSelected ignores a pick the question already
                    // holds.
                    Iterator<Integer> iterator = item.getIterator(index);
                    if (iterator.hasNext())
                        spinner.setSelection(iterator.next());
                    spinner.setOnItemSelectedListener(this);


                }
                break;
            case 3:
                if (item.IsRange) {
                    final CustomEditText etSubStart = (view != null) ?
                            view.findViewById(R.id.et_sub_start) : null;
                    final CustomEditText etSubEnd = (view != null) ?
                            view.findViewById(R.id.et_sub_end) : null;
                    final TextView maxRangeError = (view != null) ?
                            view.findViewById(R.id.maxRangeError) : null;
                    // MaximumChoiceCharacters is passed to both the whole-number filter and the
                    // length filter of the two fields.
                    int limit = item.MaximumChoiceCharacters;
                    String start = null, end = null;
                    if (item.answer.indexOfKey(index) != -1) {
                        String val;
                        val = item.answer.get(parentQuestionNumber == 0 ? 0 : index);
                        if (val != null) {
                            String parts[] = val.split("-", 2);
                            if (parts.length > 0) {
                                if (parts[0] != null) {
                                    start = parts[0].trim();
                                }
                            }
                            if (parts.length > 1) {
                                if (parts[1] != null) {
                                    end = parts[1].trim();
                                }
                            }
                        }
                    }
                    if (etSubStart != null && etSubEnd != null) {
                        InputFilter[] filters = new InputFilter[]{
                                new WholeNumberFilter(limit),
                                new InputFilter.LengthFilter(limit)
                        };
                        etSubStart.setFilters(filters);
                        etSubEnd.setFilters(filters);
                        etSubStart.setInputType(InputType.TYPE_CLASS_NUMBER);
                        etSubEnd.setInputType(InputType.TYPE_CLASS_NUMBER);
                        // A recycled row still has the watchers of the question it showed before.
                        etSubStart.removeTextChangedListener((TextWatcher) etSubStart.getTag(R.id.et_sub_start));
                        etSubEnd.removeTextChangedListener((TextWatcher) etSubEnd.getTag(R.id.et_sub_end));
                        // a non-null tag keeps the range watchers from reacting to restored text; a
                        // missing value clears what a recycled row showed
                        etSubStart.setTag("etSubStart");
                        etSubStart.setText(start);
                        etSubStart.setTag(null);
                        etSubEnd.setTag("etSubEnd");
                        etSubEnd.setText(end);
                        etSubEnd.setTag(null);
                        // The end field is enabled only when a start exists. A start with no end
                        // shows the invalid-range message until an end is typed.
                        Editable startText = etSubStart.getEditableText();
                        if (startText != null && startText.toString().length() > 0) {
                            etSubEnd.setEnabled(true);
                            Editable endText = etSubEnd.getEditableText();
                            if (maxRangeError != null) {
                                if (endText.toString().length() > 0) {
                                    maxRangeError.setVisibility(gone);
                                } else {
                                    maxRangeError.setText(getContext().getResources().
                                            getString(R.string.invaid_range));
                                    maxRangeError.setVisibility(visible);
                                }
                            }
                        } else {
                            etSubEnd.setEnabled(false);
                            if (maxRangeError != null)
                                maxRangeError.setVisibility(gone);
                        }
                        final int repeatSlot = item.RepeatDependence == 0 ? -1
                                : index;
                        // Each watcher is given the field it watches as view. afterTextChanged
                        // branches on that field's id, and both write the combined answer to the
                        // same slot.
                        TextWatcher startWatcher = new NumericRangeTextWatcher(etSubStart,
                                item, etSubStart, etSubEnd, maxRangeError, repeatSlot);
                        TextWatcher endWatcher = new NumericRangeTextWatcher(etSubEnd, item, etSubStart, etSubEnd, maxRangeError, repeatSlot);
                        etSubStart.addTextChangedListener(startWatcher);
                        etSubEnd.addTextChangedListener(endWatcher);
                        // Kept on the fields, so a later bind of this row can remove them.
                        etSubStart.setTag(R.id.et_sub_start, startWatcher);
                        etSubEnd.setTag(R.id.et_sub_end, endWatcher);
                    }
                }
                break;
            default:
                // Single-field questions: Subjective, Signature, MobileNumMAX10, NaturalNum,
                // Decimal and whole numbers without a range.
                CustomEditText editText = view.findViewById(R.id.et_sub);

                ImageButton iconProceed = view.findViewById(R.id.icon_proceed);
                // The watcher only records the edit time; the text itself is saved when focus
                // leaves the field or when the proceed button is pressed. Exceptions from the
                // timestamp calls are swallowed.
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        try {
                            if (getItem(position).RepeatDependence == 0) {
                                FormActivity.timestamp(getItem(position).QuestionNumber - 1, getItem(position).RepeatDependence, getItem(position).rCount,
                                        getItem(position).QuestionNumber, getItem(position).Repeater,
                                        getItem(position).QuestionRepeat);
                            } else {
                                FormActivity.timestamp1(index, getItem(position).QuestionNumber);
                            }
                        } catch (Exception e) {
                        }
                    }
                });
                String q = item.QuestionType.toLowerCase();
                // Subjective, signature and mobile fields keep their own input rules; all other
                // types in this branch are numeric.
                if (q.equalsIgnoreCase("Subjective") == false && q.equalsIgnoreCase("Signature") == false && q.equalsIgnoreCase("MobileNumMAX10") == false) {
                    int limit = item.MaximumChoiceCharacters;
                    // Filters are cleared before the type's own filters are set, so a recycled
                    // field keeps none of the previous question's filters.
                    editText.setFilters(new InputFilter[]{});

                    if (q.startsWith("NaturalNum".toLowerCase())) {
                        editText.setFilters(new InputFilter[]{
                                new NaturalFilter(limit),
                                new InputFilter.LengthFilter(item.MaximumChoiceCharacters)
                        });
                        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                boolean handled = false;
                                // Enter or Done clears focus, which makes onFocusChange save the
                                // number.
                                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
                                    editText.clearFocus();
                                    handled = true;
                                }
                                return handled;
                            }
                        });


                    } else if (q.startsWith("WholeNum".toLowerCase())) {
                        editText.setFilters(new InputFilter[]{
                                new WholeNumberFilter(limit),
                                new InputFilter.LengthFilter(item.MaximumChoiceCharacters)
                        });
                        editText.setInputType(InputType.TYPE_CLASS_NUMBER);


                    } else {
                        // Decimal fields accept a value up to MaximumChoiceCharacters with at most
                        // two decimals; see DecimalDigitsInputFilter.
                        editText.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(limit, 2)});
                        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    }
                }
                // Mobile numbers switch to the phone keypad, and the filter list is replaced by
                // MobileNumberFilter alone.
                if (q.startsWith("MobileNumMAX10".toLowerCase())) {
                    editText.setFilters(new InputFilter[]{});
                    editText.setInputType(InputType.TYPE_CLASS_PHONE);
                    editText.setFilters(new InputFilter[]{new MobileNumberFilter()});
                }
                if (item.answer.indexOfKey(index) != -1) {
                    editText.setText(item.answer.get(parentQuestionNumber == 0 ? 0 : index));
                } else {
                    editText.setText("");
                }
                // The question tag lets onFocusChange and onClick find which question to save.
                editText.setTag(item);
                Button proceedButton = view.findViewById(R.id.btn_proceed);
                // Repeater questions show a proceed button or icon. A tap goes to onClick, which
                // checks the count and opens the repeat dialog.
                if (item.Repeater) {
                    if (proceedButton != null) {
                        proceedButton.setVisibility(View.VISIBLE);
                        editText.setOnFocusChangeListener(this);
                        proceedButton.setOnClickListener(this);
                        proceedButton.setTag(item);
                    }
                    if (iconProceed != null) {
                        iconProceed.setVisibility(View.VISIBLE);
                        editText.setOnFocusChangeListener(this);
                        iconProceed.setOnClickListener(this);
                        iconProceed.setTag(item);
                    }
                } else {
                    if (proceedButton != null)
                        proceedButton.setVisibility(View.GONE);
                    if (iconProceed != null)
                        iconProceed.setVisibility(View.GONE);
                }
                // For non-repeaters the adapter is set as focus listener only if the field has
                // none yet.
                if (editText.getOnFocusChangeListener() == null && !item.Repeater) {
                    editText.setOnFocusChangeListener(this);
                }
                break;
            case 14:


                CustomEditText editTextArea = view.findViewById(R.id.textaarea);
                // Text areas follow the single-field pattern: edits record the time, and the text
                // is saved by onFocusChange.
                editTextArea.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        try {
                            if (getItem(position).RepeatDependence == 0) {
                                FormActivity.timestamp(getItem(position).QuestionNumber - 1, getItem(position).RepeatDependence, getItem(position).rCount,
                                        getItem(position).QuestionNumber, getItem(position).Repeater,
                                        getItem(position).QuestionRepeat);
                            } else {
                                FormActivity.timestamp1(index, getItem(position).QuestionNumber);
                            }
                        } catch (Exception e) {

                        }
                    }
                });
                if (item.answer.indexOfKey(index) != -1) {
                    String s;
                    s = item.answer.get(parentQuestionNumber == 0 ? 0 : index);

                    Log.d("TAG", index + " >> " + s);
                    editTextArea.setText(s);
                } else {
                    editTextArea.setText("");
                }

                editTextArea.setTag(item);

                if (editTextArea.getOnFocusChangeListener() == null && !item.Repeater) {
                    editTextArea.setOnFocusChangeListener(this);
                }
                break;
            case 16:

                RatingBar ratingBar = view.findViewById(R.id.rBar);
                ratingBar.setTag(item);
                Log.d("rateme", item.answer.toString());

                // The rating is rounded and stored as text, so 3.5 stars store "4". The listener
                // is set before the saved rating is restored, so the restore writes the same value
                // back.
                ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                    @Override
                    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

                        put(item, parentQuestionNumber == 0 ? 0 : index, "" + Math.round(rating));
                    }
                });
                if (item.answer.indexOfKey(index) != -1) {
                    String ans = item.answer.get(parentQuestionNumber == 0 ? 0 : index);
                    Log.d("TAG", index + " >> " + ans);
                    try {
                        // A saved value that is not an integer is logged and the bar keeps its
                        // previous rating.
                        ratingBar.setRating(Integer.parseInt(ans));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 17:
                RadioGroup emoji_rbg = view.findViewById(R.id.emoji_rbg);
                EditText emojiText = view.findViewById(R.id.emojiText);
                if (emoji_rbg != null) {
                    // A checked button's tag is read as an index into emojiResponse. If a button's
                    // tag is not a number in range, an empty answer is stored and shown.
                    emoji_rbg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            RadioButton checkedRadioButton = group.findViewById(checkedId);
                            if (checkedRadioButton != null) {
                                String response = "";
                                if (checkedRadioButton.isChecked() == true) {
                                    try {
                                        if (checkedRadioButton.getTag() instanceof String) {
                                            int i = Integer.parseInt(checkedRadioButton.getTag().toString());
                                            if (i < emojiResponse.length)
                                                response = emojiResponse[i];
                                        }
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }

                                }
                                put(item, parentQuestionNumber == 0 ? 0 : index, response);
                                emojiText.setText(response);
                            }
                        }
                    });


                    if (item.answer.indexOfKey(index) != -1) {
                        String ans = item.answer.get(parentQuestionNumber == 0 ? 0 : index);
                        emojiText.setText(ans);
                        int pos = -1;
                        for (int i = 0, length = emojiResponse.length; i < length; i++) {
                            if (ans.equalsIgnoreCase(emojiResponse[i])) {
                                pos = i;
                                break;
                            }
                        }
                        // each emoji button is followed by its label view
                        int childIndex = (pos * 2) + 1;
                        View viewRB = emoji_rbg.getChildAt(childIndex);
                        if (viewRB != null && viewRB instanceof UncheckableRadioButton) {
                            ((UncheckableRadioButton) viewRB).setChecked(true);
                        }

                    }
                }
                break;
            case 18:
                if (item.OptionNames != null && item.OptionNames.size() > 0) {
                    LinearLayout mainLayout = view.findViewById(R.id.mainLinearLayout);
                    mainLayout.removeAllViews();
                    final android.widget.Spinner numSpinner[];
                    if (alreadySelectedResponses != null) {
                        alreadySelectedResponses.clear();
                    }
                    // The selections map is rebuilt on every bind and keyed by rank number; this
                    // row's spinners keep their own map, as the field moves on to the next rank row.
                    final HashMap<Integer, String> ranks = alreadySelectedResponses = new HashMap<>(item.OptionNames.size());
                    // A " " placeholder is put first in the question's own option lists (with
                    // "Select" in Hindi_Options), so every reader of OptionNames sees it. The
                    // check keeps a second bind from inserting it again.
                    if (!item.OptionNames.get(0).equals(" ")) {
                        item.OptionNames.add(0, " ");
                        item.Hindi_Options.add(0, "Select");
                    }
                    // One spinner per real option. Four options plus the placeholder give spinners
                    // "Rank 1" to "Rank 4".
                    numSpinner = new android.widget.Spinner[item.OptionNames.size() - 1];
                    for (int rankIndex = 0; rankIndex < item.OptionNames.size() - 1; rankIndex++) {
                        LinearLayout rankLayout = new LinearLayout(getContext());
                        rankLayout.setOrientation(LinearLayout.VERTICAL);
                        TextView rankTitle = new TextView(getContext());
                        rankTitle.setText("Rank " + (rankIndex + 1));
                        rankTitle.setPadding(0, 33, 0, 6);
                        rankTitle.setTypeface(null, Typeface.BOLD_ITALIC);
                        rankTitle.setTextSize(18);
                        rankLayout.addView(rankTitle);


                        SpinnerAdapter adapter = new SpinnerAdapter(getContext(), item);
                        numSpinner[rankIndex] = new android.widget.Spinner(getContext());
                        numSpinner[rankIndex].setAdapter(adapter);

                        numSpinner[rankIndex].setSelection(0);
                        numSpinner[rankIndex].setTag(item);
                        // Spinner ids are rank numbers starting at 1, and the matching error line
                        // has id rank × 11; for example, the rank-2 spinner reports duplicates in
                        // the view with id 22.
                        numSpinner[rankIndex].setId(rankIndex + 1);
                        numSpinner[rankIndex].setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {
                                int index1 = index;
                                Questions item2 = (Questions) parent.getTag();
                                index1 = index1 == -1 ? 0 : index;
                                if (!callItemSelectListener)
                                    return;
                                // Picking the placeholder removes that rank and saves the smaller
                                // map.
                                if (position == 0) {
                                    ranks.remove(parent.getId());
                                    responseToSendToServer = gson.toJson(ranks).toString();
                                    put(item, parentQuestionNumber == 0 ? 0 : index1, responseToSendToServer);
                                    if (lastSelectedErrorTextView != null) {
                                        lastSelectedErrorTextView.setText("");
                                        lastSelectedErrorTextView.setVisibility(View.GONE);
                                    }
                                } else {

                                    if (item2.RepeatDependence == 0) {
                                        FormActivity.timestamp(((Questions) parent.getTag()).QuestionNumber - 1,
                                                item2.RepeatDependence,
                                                item2.rCount,
                                                item2.QuestionNumber,
                                                item2.Repeater,
                                                item2.QuestionRepeat);
                                    } else {
                                        FormActivity.timestamp1(index, item2.QuestionNumber
                                        );
                                    }
                                    // The option text is stored under the rank number. Gson writes
                                    // the integer keys as strings, for example
                                    // {"1":"Tea","2":"Milk"}.
                                    ranks.put(parent.getId(), item.OptionNames.get(position));
                                    //check for duplicates
                                    String[] strings = ranks.values().toArray(new String[0]);
                                    // A pick that repeats another rank's option shows the error
                                    // line under this spinner and saves nothing.
                                    if (check_for_duplicates(strings)) {
                                        TextView errorSelectionTv = view.findViewById(parent.getId() * 11);
                                        errorSelectionTv.setVisibility(View.VISIBLE);
                                        errorSelectionTv.setText("This response is already selected.");
                                        lastSelectedErrorTextView = errorSelectionTv;
                                    } else {
                                        if (lastSelectedErrorTextView != null) {
                                            lastSelectedErrorTextView.setText("");
                                            lastSelectedErrorTextView.setVisibility(View.GONE);
                                        }
                                        responseToSendToServer = gson.toJson(ranks).toString();
                                        put(item, parentQuestionNumber == 0 ? 0 : index1, responseToSendToServer);

                                    }
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                            }
                        });
                        rankLayout.addView(numSpinner[rankIndex]);
                        TextView errorSelectionTv = new TextView(getContext());
                        errorSelectionTv.setVisibility(View.GONE);
                        errorSelectionTv.setPadding(0, 5, 0, 0);
                        errorSelectionTv.setTextColor(Color.RED);
                        errorSelectionTv.setTextSize(15);
                        errorSelectionTv.setId((rankIndex + 1) * 11);
                        rankLayout.addView(errorSelectionTv);
                        mainLayout.addView(rankLayout);
                    }
                    if (item.answer.indexOfKey(index) != -1) {
                        String ans = item.answer.get(parentQuestionNumber == 0 ? 0 : index);
                        if (alreadySelectedResponses != null) {
                            alreadySelectedResponses.clear();
                        }
                        // The saved JSON goes into the same map that the listeners hold, so later
                        // picks keep the restored ranks.
                        alreadySelectedResponses.putAll(gson.<HashMap<Integer, String>>fromJson(ans, typeOfHashmap));
                        int i;
                        for (i = 0; i < item.OptionNames.size() - 1; i++) {
                            if (alreadySelectedResponses.containsKey(i + 1)) {
                                android.widget.Spinner numberSpinner = view.findViewById(i + 1);
                                callItemSelectListener = false;
                                // Each restored rank is selected by the index of its saved text in
                                // OptionNames; ranks with no saved entry return to the
                                // placeholder.
                                numberSpinner.setSelection(item.OptionNames.indexOf(alreadySelectedResponses.get(i + 1)));

                            } else {
                                numSpinner[i].setSelection(0);
                                callItemSelectListener = true;
                            }
                        }
                        if (i == item.OptionNames.size() - 1) {
                            callItemSelectListener = true;
                        }
                    }
                }
                break;
            case 20: {
                //Document
                final int repeatSlot = item.RepeatDependence == 0 ? -1
                        : index;
                // The row id is the question number with the slot appended as text; for example,
                // question 12 at slot 3 is "123". FormActivity keys media views and file paths by
                // it.
                String baseId = String.valueOf(item.QuestionNumber);
                String id = repeatSlot > -1 ? baseId + repeatSlot : baseId;

                FormActivity formActivity = null;
                if (getContext() instanceof FormActivity)
                    formActivity = (FormActivity) getContext();

                LinearLayout documentInfoLayout = view != null ? view.findViewById(R.id.documentInfo_layout) : null;
                LinearLayout selectedFileInfoLl = view != null ? view.findViewById(R.id.selected_file_info_ll) : null;
                Button btnSelectFile = view != null ? view.findViewById(R.id.btn_select_file) : null;
                ImageButton imageView2 = view != null ? view.findViewById(R.id.mIvIcon) : null;
                TextView fileNameTv = view != null ? view.findViewById(R.id.mIvName) : null;
                TextView fileSizeExceededTv = view != null ? view.findViewById(R.id.file_size_exceeded_tv) : null;
                if (fileSizeExceededTv != null) {
                    // Ten million bytes are formatted for display in the size-exceeded message.
                    String maxSize = Formatter.formatFileSize(getContext(), 10000000L);
                    fileSizeExceededTv.setText(String.format(getContext().getResources().getString(R.string.file_size_exceeded), maxSize));
                    // Shown by the activity on the row of an oversized pick, until the row is bound
                    // again; a recycled row must not carry it to another question.
                    fileSizeExceededTv.setVisibility(View.GONE);
                }
                if (selectedFileInfoLl != null) {
                    // Click listeners from a recycled row are removed; they are set again below
                    // only when a local file exists.
                    selectedFileInfoLl.setOnClickListener(null);
                }
                if (imageView2 != null) {
                    imageView2.setOnClickListener(null);
                }
                if (item.answer.indexOfKey(index) != -1) {
                    String value = item.answer.get(parentQuestionNumber == 0 ? 0 : index);
                    if (value != null) {
                        File filepath = new File(value);
                        boolean downloading = false;
                        // An https answer is looked up locally by its file name. If there is no
                        // copy, a download button is shown; if there is one, processMediaRestore
                        // rewrites the answer to the local path.
                        if (URLUtil.isHttpsUrl(value)) {
                            String name = filepath.getName();
                            new DocumentStorage(getContext());
                            filepath = DocumentStorage.getDocument(name);
                            if (filepath == null || filepath.exists() == false) {
                                downloading = true;
                            } else {
                                processMediaRestore(item, index,
                                        String.format("%s/%s", DocumentStorage.getDirectoryPath(), name), name, value, "document");
                            }
                        }
                        if (downloading) {
                            if (selectedFileInfoLl != null)
                                selectedFileInfoLl.setVisibility(gone);
                            // The downloader view is kept per row id in FormActivity, so a running
                            // download's button survives rebinding. It is detached from any old
                            // parent before it is placed at position 1.
                            View mediaView = LayoutInflater.from(getContext())
                                    .inflate(R.layout.layout_downloader_view, null);
                            if (formActivity != null) {
                                if (formActivity.getMediaView(id) != null) {
                                    mediaView = formActivity.getMediaView(id);
                                } else {
                                    formActivity.setMediaView(mediaView, id);
                                }
                            }
                            if (mediaView.getParent() != null)
                                ((ViewGroup) mediaView.getParent()).removeView(mediaView);
                            if (documentInfoLayout != null)
                                documentInfoLayout.addView(mediaView, 1);
                            final DownloadButtonProgress d_btn = documentInfoLayout != null
                                    ? documentInfoLayout.findViewById(R.id.download_button)
                                    : null;
                            if (d_btn != null) {
                                String url = value;
                                // An idle tap asks for storage permission and starts
                                // RestoreDocument on a new thread. Cancel reads the download id
                                // from the button's tag.
                                d_btn.addOnClickListener(new DownloadButtonProgress.OnClickListener() {
                                    @Override
                                    public void onIdleButtonClick(View v) {
                                        if (getContext() instanceof FormActivity) {
                                            ((FormActivity) getContext()).requestReadWritePermission(new PermissionCallBack() {
                                                @Override
                                                public void permissionGranted(boolean permissionGranted) {
                                                    if (permissionGranted) {
                                                        new Thread(new RestoreDocument(getContext(), new Handler(),
                                                                d_btn, url)).start();
                                                    }
                                                }
                                            });
                                        }
                                    }

                                    @Override
                                    public void onCancelButtonClick(View v) {
                                        d_btn.setIdle();
                                        Object downloadId = d_btn.getTag();
                                        if (downloadId != null && downloadId instanceof Integer) {
                                            new RestoreDocument(new Handler(), d_btn).
                                                    cancelDownload(((Integer) downloadId));
                                        }
                                    }

                                    @Override
                                    public void onFinishButtonClick(View v) {
                                    }
                                });
                            }
                        } else {
                            if (documentInfoLayout != null) {
                                // Once the file is local, any downloader view left at position 1
                                // is removed.
                                View v = documentInfoLayout.getChildAt(1);
                                if (v != null && v.getId() == R.id.downloader_view) {
                                    documentInfoLayout.removeViewAt(1);
                                }
                            }
                            // If the saved path is missing on disk, the path FormActivity recorded
                            // for this row id is used instead.
                            if (filepath.exists() == false && getContext() instanceof FormActivity) {
                                FormActivity fa = (FormActivity) getContext();
                                if (fa.document_filepaths.containsKey(id)) {
                                    value = fa.document_filepaths.get(id);
                                    if (value != null)
                                        filepath = new File(value);
                                }
                            }
                            if (filepath.exists() && fileNameTv != null) {
                                String fileName = filepath.getName();
                                // A leading name part that starts with the app's "SMDQTv1" marker
                                // is dropped; for example, "SMDQTv1x_report.pdf" shows as
                                // "report.pdf".
                                String[] parts = fileName.split("_");
                                if (parts.length > 0) {
                                    String part = parts[0];
                                    if (part.startsWith("SMDQTv1"))
                                        fileName = fileName.replace(part + "_", "");
                                }
                                fileNameTv.setText(String.format("%s  %s", fileName,
                                        getContext() instanceof FormActivity ?
                                                ((FormActivity) getContext()).
                                                        getformattedFileSize(filepath) : ""));
                            }
                            if (imageView2 != null) {
                                if (filepath.exists() && value != null) {
                                    // The icon is chosen from the ending of the saved value;
                                    // unknown endings get the generic file icon.
                                    if (value.endsWith("xls") || value.endsWith("xlsx")) {
                                        imageView2.setImageResource(R.drawable.vw_ic_excel);
                                    } else if (value.endsWith("doc") || value.endsWith("docx")) {
                                        imageView2.setImageResource(R.drawable.vw_ic_word);
                                    } else if (value.endsWith("ppt") || value.endsWith("pptx")) {
                                        imageView2.setImageResource(R.drawable.vw_ic_ppt);
                                    } else if (value.endsWith("pdf")) {
                                        imageView2.setImageResource(R.drawable.vw_ic_pdf);
                                    } else if (value.endsWith("txt")) {
                                        imageView2.setImageResource(R.drawable.vw_ic_txt);
                                    } else {
                                        imageView2.setImageResource(R.drawable.vw_ic_file);
                                    }
                                    // The extension taken from the file's URI is passed to
                                    // openFileWithActionView along with the file.
                                    String mimeType = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(filepath).toString());
                                    File finalFilepath = filepath;
                                    imageView2.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (getContext() instanceof FormActivity) {
                                                ((FormActivity) getContext()).openFileWithActionView(finalFilepath, mimeType);
                                            }
                                        }
                                    });
                                }
                            }

                            if (selectedFileInfoLl != null) {
                                if (filepath.exists()) {
                                    selectedFileInfoLl.setVisibility(visible);
                                    String mimeType = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(filepath).toString());
                                    File finalFilepath2 = filepath;
                                    selectedFileInfoLl.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (getContext() instanceof FormActivity) {
                                                ((FormActivity) getContext()).openFileWithActionView(finalFilepath2, mimeType);
                                            }
                                        }
                                    });
                                } else {
                                    selectedFileInfoLl.setVisibility(gone);
                                }
                            }
                        }
                    } else {
                        if (selectedFileInfoLl != null)
                            selectedFileInfoLl.setVisibility(gone);
                    }
                } else {
                    if (selectedFileInfoLl != null)
                        selectedFileInfoLl.setVisibility(gone);
                }

                if (btnSelectFile != null) {
                    final String permission_denied_message = getContext().getResources().
                            getString(R.string.permission_denied_message);
                    final LinearLayout documentInfo_layout = documentInfoLayout;
                    // After storage permission is granted, the question, slot (-1 for top-level)
                    // and info layout are handed to FormActivity and its file picker is launched.
                    // FormActivity handles the chosen file.
                    View.OnClickListener clickListener = (v) -> {
                        PermissionListener permissionListener = new PermissionListener() {
                            @Override
                            public void onPermissionGranted() {
                                int timeStampIndex = -1;
                                if (item.RepeatDependence == 0) {
                                    FormActivity.timestamp(item.QuestionNumber - 1,
                                            getItem(position).RepeatDependence,
                                            getItem(position).rCount,
                                            getItem(position).QuestionNumber,
                                            getItem(position).Repeater, getItem(position).QuestionRepeat);
                                } else {
                                    FormActivity.timestamp1(index, item.QuestionNumber);
                                    timeStampIndex = index;
                                }
                                if (getContext() instanceof FormActivity) {
                                    ((FormActivity) getContext()).questionAdapter.documentItem = item;
                                    ((FormActivity) getContext()).tabIndex = timeStampIndex;
                                    ((FormActivity) getContext()).documentInfo_layout = documentInfo_layout;
                                    ((FormActivity) getContext()).launchFilePicker();
                                }
                            }

                            @Override
                            public void onPermissionDenied(List<String> deniedPermissions) {
                                Toast.makeText(getContext(), permission_denied_message, Toast.LENGTH_LONG).show();
                            }
                        };
                        TedPermission.with(getContext()).setPermissionListener(permissionListener)
                                .setDeniedMessage(permission_denied_message)
                                .setPermissions(
                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                .check();
                    };
                    btnSelectFile.setOnClickListener(clickListener);
                }
                break;
            }
            case 21:
                //Audio Recorder
                LinearLayout audioRecorderParentLayout = view.findViewById(R.id.layout_item_audio_recorder);
                LinearLayout audioRecorderLayout = view.findViewById(R.id.Audio_Recorder);
                // This row's own buttons; the fields of the same name serve the recording row.
                ImageButton audioRecorderButton = view.findViewById(R.id.audio_recorder_button);
                ImageButton audioAbortRecording = view.findViewById(R.id.audio_stop_recorder_button);
                ImageView audio_replay_button = view.findViewById(R.id.audio_replay_button);
                ImageView audio_re_record_button = view.findViewById(R.id.audio_re_record_button);
                LinearLayout Audio_Player = view.findViewById(R.id.Audio_Player);
                TextView startTime = view.findViewById(R.id.startTime);
                TextView endTime = view.findViewById(R.id.endTime);
                LinearLayout AskForPermission = view.findViewById(R.id.AskForPermission);
                Button GoToSettingsPage = view.findViewById(R.id.GoToSettingsPage);
                SeekBar songPrgs = view.findViewById(R.id.sBar);
                songPrgs.setClickable(false);
                Handler mSeekbarUpdateHandler = new Handler();

                // For example, question 7 in repeat slot 2 gives "72". The local copy keeps this
                // row's value, because the questionNo field changes with every bind.
                questionNo = String.valueOf(item.QuestionNumber);
                questionNo = item.RepeatDependence == 0 ? questionNo : (index > -1 ? questionNo + index : questionNo);
                final String audioQuestionNo = questionNo;

                FormActivity fActivity = ((FormActivity) getContext());

                // The answer is read at the row's slot, which is 0 for the top-level list.
                if (item.answer != null && item.answer.get(index) != null) {
                    boolean downloading = false;
                    audioPath = item.answer.get(index);
                    // An https answer is checked in the audio folder by file name. A local copy is
                    // adopted through processMediaRestore; without one, the download button
                    // replaces the recorder and player.
                    if (URLUtil.isHttpsUrl(audioPath)) {
                        String name = new File(audioPath).getName();
                        boolean exists = checkIfMediaExists(name, AUDIO_DIRECTORY_NAME);
                        if (!exists) {
                            downloading = true;
                        } else {
                            downloading = false;
                            processMediaRestore(item, index, String.format("%s%s%s", getMediaDirectory(AUDIO_DIRECTORY_NAME),
                                    File.separator, name), name, audioPath, "audio");
                        }
                    }
                    if (downloading) {
                        final int repeatSlot = item.RepeatDependence == 0 ? -1
                                : index;
                        String id2 = String.valueOf(item.QuestionNumber);
                        id2 = repeatSlot > -1 ? id2 + repeatSlot : id2;
                        FormActivity formActivity2 = getContext() instanceof FormActivity ?
                                ((FormActivity) getContext()) : null;
                        if (audioRecorderLayout != null)
                            audioRecorderLayout.setVisibility(gone);
                        if (Audio_Player != null)
                            Audio_Player.setVisibility(gone);
                        if (AskForPermission != null)
                            AskForPermission.setVisibility(gone);
                        // The same shared downloader view, keyed by row id in FormActivity, is
                        // reused here as in the document row.
                        View mediaView = LayoutInflater.from(getContext())
                                .inflate(R.layout.layout_downloader_view, null);
                        if (formActivity2 != null) {
                            if (formActivity2.getMediaView(id2) != null) {
                                mediaView = formActivity2.getMediaView(id2);
                            } else {
                                formActivity2.setMediaView(mediaView, id2);
                            }
                        }
                        if (mediaView.getParent() != null)
                            ((ViewGroup) mediaView.getParent()).removeView(mediaView);
                        if (audioRecorderParentLayout != null)
                            audioRecorderParentLayout.addView(mediaView);
                        DownloadButtonProgress d_btn = null;
                        if (audioRecorderParentLayout != null)
                            d_btn =
                                    audioRecorderParentLayout.findViewById(R.id.download_button);
                        if (d_btn != null) {
                            String url = audioPath;
                            FormActivity actvy = formActivity2;
                            final DownloadButtonProgress finalD_btn = d_btn;
                            d_btn.addOnClickListener(new DownloadButtonProgress.OnClickListener() {
                                @Override
                                public void onIdleButtonClick(View v) {
                                    if (actvy != null) {
                                        actvy.requestReadWritePermission(new PermissionCallBack() {
                                            @Override
                                            public void permissionGranted(boolean permissionGranted) {
                                                if (permissionGranted) {
                                                    new Thread(new RestoreAudioVideo(getContext(),
                                                            new Handler(), finalD_btn, url,
                                                            getMediaDirectory(AUDIO_DIRECTORY_NAME))).start();
                                                }
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onCancelButtonClick(View v) {
                                    finalD_btn.setIdle();
                                    Object downloadId = finalD_btn.getTag();
                                    if (downloadId != null && downloadId instanceof Integer) {
                                        new RestoreAudioVideo(new Handler(), finalD_btn).
                                                cancelDownload(((Integer) downloadId));
                                    }
                                }

                                @Override
                                public void onFinishButtonClick(View v) {
                                }
                            });
                        }
                    } else {
                        // When the audio is local, any downloader view left in the row is removed.
                        if (audioRecorderParentLayout != null) {
                            int childCount = audioRecorderParentLayout.getChildCount();
                            for (int i = 0; i < childCount; i++) {
                                View childAt = audioRecorderParentLayout.getChildAt(i);
                                if (childAt != null && childAt.getId() == R.id.downloader_view) {
                                    audioRecorderParentLayout.removeViewAt(i);
                                    break;
                                }
                            }
                        }
                        // The audio is available locally, either as the saved file or as the temporary recording.
                        String file = new File(audioPath).getName();
                        String dir = getMediaDirectory(AUDIO_DIRECTORY_NAME);
                        file = String.format("%s%s%s", dir, File.separator, file);
                        CurrentAudioFile = new File(file);
                        if (CurrentAudioFile.exists()) {
                            audioRecorderButton.setVisibility(View.GONE);
                            audioAbortRecording.setVisibility(View.GONE);
                            Audio_Player.setVisibility(View.VISIBLE);
                            AskForPermission.setVisibility(View.GONE);
                        } else {
                            // This is the same name getOutputMediaFile builds, so a recording made
                            // before a rebind is found again.
                            CurrentAudioFile = new File(dir + File.separator + "AUD_temp" + questionNo + ".mp3");
                            if (CurrentAudioFile.exists()) {
                                audioRecorderButton.setVisibility(View.GONE);
                                audioAbortRecording.setVisibility(View.GONE);
                                Audio_Player.setVisibility(View.VISIBLE);
                                AskForPermission.setVisibility(View.GONE);
                            } else {
                                audioRecorderButton.setVisibility(View.VISIBLE);
                                audioAbortRecording.setVisibility(View.GONE);
                                Audio_Player.setVisibility(View.GONE);
                                AskForPermission.setVisibility(View.GONE);
                            }
                        }

                    }
                } else {
                    // With no answer, only the record button is shown.
                    audioRecorderButton.setVisibility(View.VISIBLE);
                    audioAbortRecording.setVisibility(View.GONE);
                    Audio_Player.setVisibility(View.GONE);
                    AskForPermission.setVisibility(View.GONE);
                }


                // Opens this app's system settings page so the user can grant the permission
                // there.
                GoToSettingsPage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent i = new Intent();
                        i.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.setData(Uri.fromParts("package", getContext().getPackageName(), null));
                        mContext.startActivity(i);
                    }
                });

                // The tap hands this row's buttons and key to the recorder fields, clears
                // CurrentAudioFile, and starts recording once microphone permission is granted.
                audioRecorderButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The recorder works through the fields, which point at the row bound
                            // last: they are set to this row, whose recording starts a new file.
                            QuestionAdapter.this.audioRecorderButton = audioRecorderButton;
                            QuestionAdapter.this.audioAbortRecording = audioAbortRecording;
                            questionNo = audioQuestionNo;
                            CurrentAudioFile = null;
                            if (getContext() instanceof FormActivity) {
                                ((FormActivity) getContext()).requestMicrophonePermission(new PermissionCallBack() {
                                    @Override
                                    public void permissionGranted(boolean permissionGranted) {
                                        if (permissionGranted) {
                                            onAudioPermissionGrantedStartRecorder();
                                        }
                                    }
                                });
                            }

                        } catch (IllegalStateException e) {
                            Log.e(TAG, e.toString());
                            e.printStackTrace();
                        }
                    }
                });


                // Stopping releases the recorder and drops it. FormActivity then gets a new
                // timestamped path for this question and slot through AudioParams, and the player
                // replaces the buttons.
                audioAbortRecording.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isRecording) {

                            audioAbortRecording.setVisibility(View.GONE);
                            isRecording = false;
                            mediaRecorder.stop();
                            mediaRecorder.reset();
                            mediaRecorder.release();
                            mediaRecorder = null;
                            ((FormActivity) mContext).AudioParams(getResultAudioPath(), item, index);
                            audioRecorderButton.setVisibility(View.GONE);
                            audioAbortRecording.setVisibility(View.GONE);
                            Audio_Player.setVisibility(View.VISIBLE);
                        }

                    }

                });

                audio_replay_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FormActivity formActivity = getContext() instanceof FormActivity
                                ? ((FormActivity) getContext()) : null;
                        if (formActivity != null) {
                            formActivity.requestReadWritePermission(new PermissionCallBack() {
                                @Override
                                public void permissionGranted(boolean permissionGranted) {
                                    if (permissionGranted) {
                                        // The field points at the row bound last, so this row's
                                        // file is found as its bind found it.
                                        String dir = getMediaDirectory(AUDIO_DIRECTORY_NAME);
                                        File audioFile = new File(dir, new File(String.valueOf(item.answer.get(index))).getName());
                                        if (!audioFile.exists())
                                            audioFile = new File(dir + File.separator + "AUD_temp" + audioQuestionNo + ".mp3");
                                        if (audioFile.exists()) {


                                            try {
                                                // A tap while idle builds a new player and starts
                                                // from the beginning; a tap while playing pauses. A
                                                // tap after a pause therefore starts a fresh player
                                                // from 0.
                                                if (!isPlaying) {
                                                    isPlaying = true;
                                                    mPlayer = new MediaPlayer();
                                                    mPlayer.setDataSource(audioFile.getAbsolutePath());
                                                    mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                                    // The runnable updates the seek bar and elapsed time
                                                    // once a second until the position equals the
                                                    // duration, then resets both; for example, 75000 ms
                                                    // shows "01:15".
                                                    Runnable updatesb = new Runnable() {
                                                        public void run() {
                                                            int currentPos = mPlayer.getCurrentPosition();
                                                            int total = mPlayer.getDuration();
                                                            songPrgs.setProgress((int) currentPos);
                                                            startTime.setText(String.format(Locale.getDefault(), "%02d:%02d",
                                                                    TimeUnit.MILLISECONDS.toMinutes(currentPos),
                                                                    TimeUnit.MILLISECONDS.toSeconds(currentPos) -
                                                                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(currentPos))));
                                                            if (mPlayer.getCurrentPosition() == mPlayer.getDuration()) {
                                                                mSeekbarUpdateHandler.removeCallbacks(this);
                                                                songPrgs.setProgress(0);
                                                                startTime.setText(String.format(Locale.getDefault(), "%02d:%02d",
                                                                        TimeUnit.MILLISECONDS.toMinutes(0),
                                                                        TimeUnit.MILLISECONDS.toSeconds(0) -
                                                                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(0))));
                                                            } else {
                                                                // run again in one second
                                                                mSeekbarUpdateHandler.postDelayed(this, 1000);

                                                            }
                                                        }
                                                    };

                                                    mPlayer.prepare();
                                                    mPlayer.start();
                                                    songPrgs.setMax(mPlayer.getDuration());


                                                    endTime.setText(String.format(Locale.getDefault(), "%02d:%02d",
                                                            TimeUnit.MILLISECONDS.toMinutes(mPlayer.getDuration()),
                                                            TimeUnit.MILLISECONDS.toSeconds(mPlayer.getDuration()) -
                                                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(mPlayer.getDuration()))));
                                                    mSeekbarUpdateHandler.postDelayed(updatesb, 0);
                                                } else {
                                                    isPlaying = false;
                                                    mPlayer.pause();
                                                }

                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }

                                        } else {
                                            Toast.makeText(getContext(), getContext().getResources().
                                                    getString(R.string.file_no_exists), Toast.LENGTH_LONG).show();
                                            audioRecorderButton.setVisibility(View.VISIBLE);
                                            audioAbortRecording.setVisibility(View.GONE);
                                            Audio_Player.setVisibility(View.GONE);
                                            AskForPermission.setVisibility(View.GONE);
                                        }
                                    } else {
                                        audioRecorderButton.setVisibility(View.GONE);
                                        audioAbortRecording.setVisibility(View.GONE);
                                        Audio_Player.setVisibility(View.GONE);
                                        AskForPermission.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                        }
                    }
                });


                // Re-recording clears this row's stored path and answer through FormActivity and
                // shows the record button again.
                audio_re_record_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        ((FormActivity) getContext()).setAudio_filepaths(audioQuestionNo, null);
                        ((FormActivity) mContext).AudioParams(null, item, index);
                        CurrentAudioFile = null;
                        startTime.setText("");
                        endTime.setText("");
                        audioRecorderButton.setVisibility(View.VISIBLE);
                        audioAbortRecording.setVisibility(View.GONE);
                        Audio_Player.setVisibility(View.GONE);
                    }
                });
                break;
            case 22:
                LinearLayout videoRecorderParentLayout = view.findViewById(R.id.layout_item_video_recorder);
                Button video_recorder_button = view.findViewById(R.id.video_recorder_button);
                LinearLayout preview_video_container = view.findViewById(R.id.preview_video_container);
                ImageView preview_video_thumbnail = view.findViewById(R.id.preview_video_thumbnail);
                ImageView preview_video_play = view.findViewById(R.id.preview_video_play);
                String permission_denied_message = getContext().getResources().
                        getString(R.string.permission_denied_message);
                // The click asks for camera, microphone and storage permissions, records the edit
                // time, hands the question, slot and layout to FormActivity, and launches its
                // recorder.
                View.OnClickListener clickListener = (v) -> {
                    PermissionListener permissionListener = new PermissionListener() {
                        @Override
                        public void onPermissionGranted() {
                            int timeStampIndex = -1;
                            if (item.RepeatDependence == 0) {
                                FormActivity.timestamp(item.QuestionNumber - 1,
                                        getItem(position).RepeatDependence,
                                        getItem(position).rCount,
                                        getItem(position).QuestionNumber,
                                        getItem(position).Repeater, getItem(position).QuestionRepeat);
                            } else {
                                FormActivity.timestamp1(index, item.QuestionNumber);
                                timeStampIndex = index;
                            }
                            if (getContext() instanceof FormActivity) {
                                videoItem = item;
                                ((FormActivity) getContext()).questionAdapter.videoItem = item;
                                ((FormActivity) getContext()).tabIndex = timeStampIndex;
                                ((FormActivity) getContext()).videoInfo_layout = videoRecorderParentLayout;
                                ((FormActivity) getContext()).launchVideoRecorder();
                            }
                        }

                        @Override
                        public void onPermissionDenied(List<String> deniedPermissions) {
                            Toast.makeText(getContext(), permission_denied_message, Toast.LENGTH_LONG).show();
                        }
                    };
                    TedPermission.with(getContext()).setPermissionListener(permissionListener)
                            .setDeniedMessage(permission_denied_message)
                            .setPermissions(
                                    Manifest.permission.CAMERA,
                                    Manifest.permission.RECORD_AUDIO,
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .check();
                };
                // The video row follows the audio pattern: an https answer with no local copy
                // shows the shared download button instead of the preview.
                if (item.answer != null && item.answer.get(index) != null) {
                    boolean downloading = false;
                    String path = item.answer.get(index);
                    final int repeatSlot = item.RepeatDependence == 0 ? -1
                            : index;
                    String baseId = String.valueOf(item.QuestionNumber);
                    String id = repeatSlot > -1 ? baseId + repeatSlot : baseId;
                    if (URLUtil.isHttpsUrl(path)) {
                        String name = new File(path).getName();
                        boolean exists = checkIfMediaExists(name, VIDEO_DIRECTORY_NAME);
                        if (exists == false) {
                            downloading = true;
                        } else {
                            downloading = false;
                            processMediaRestore(item, index, String.format("%s%s%s", getMediaDirectory(VIDEO_DIRECTORY_NAME),
                                    File.separator, name), name, path, "video");
                        }
                    }
                    if (downloading) {
                        if (video_recorder_button != null)
                            video_recorder_button.setVisibility(gone);
                        if (preview_video_container != null)
                            preview_video_container.setVisibility(gone);

                        FormActivity formActivity2 = getContext() instanceof FormActivity
                                ? (FormActivity) getContext() : null;
                        View mediaView = LayoutInflater.from(getContext())
                                .inflate(R.layout.layout_downloader_view, null);
                        if (formActivity2 != null) {
                            if (formActivity2.getMediaView(id) != null) {
                                mediaView = formActivity2.getMediaView(id);
                            } else {
                                formActivity2.setMediaView(mediaView, id);
                            }
                        }
                        if (mediaView.getParent() != null)
                            ((ViewGroup) mediaView.getParent()).removeView(mediaView);
                        if (videoRecorderParentLayout != null)
                            videoRecorderParentLayout.addView(mediaView);
                        DownloadButtonProgress d_btn = null;
                        if (videoRecorderParentLayout != null)
                            d_btn = videoRecorderParentLayout.
                                    findViewById(R.id.download_button);
                        if (d_btn != null) {
                            FormActivity actvy = formActivity2;
                            final DownloadButtonProgress finalD_btn1 = d_btn;
                            String url = path;
                            d_btn.addOnClickListener(new DownloadButtonProgress.OnClickListener() {
                                @Override
                                public void onIdleButtonClick(View v) {
                                    if (actvy != null) {
                                        actvy.requestReadWritePermission(new PermissionCallBack() {
                                            @Override
                                            public void permissionGranted(boolean permissionGranted) {
                                                if (permissionGranted) {
                                                    new Thread(new RestoreAudioVideo(getContext(),
                                                            new Handler(), finalD_btn1, url,
                                                            getMediaDirectory(VIDEO_DIRECTORY_NAME))).start();
                                                }
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onCancelButtonClick(View v) {
                                    finalD_btn1.setIdle();
                                    Object downloadId = finalD_btn1.getTag();
                                    if (downloadId != null && downloadId instanceof Integer) {
                                        new RestoreAudioVideo(new Handler(), finalD_btn1).
                                                cancelDownload(((Integer) downloadId));
                                    }
                                }

                                @Override
                                public void onFinishButtonClick(View v) {
                                }
                            });
                        }
                    } else {
                        String videoPath = path;
                        // If the saved path is missing on disk, the path FormActivity recorded for
                        // this row id is used for the thumbnail.
                        if (new File(videoPath).exists() == false)
                            videoPath = ((FormActivity) getContext()).getVideo_filepaths(id);
                        if (videoRecorderParentLayout != null) {
                            int childCount = videoRecorderParentLayout.getChildCount();
                            for (int i = 0; i < childCount; i++) {
                                View childAt = videoRecorderParentLayout.getChildAt(i);
                                if (childAt != null && childAt.getId() == R.id.downloader_view) {
                                    videoRecorderParentLayout.removeViewAt(i);
                                    break;
                                }
                            }
                        }
                        preview_video_container.setVisibility(View.VISIBLE);
                        video_recorder_button.setVisibility(View.GONE);
                        preview_video_thumbnail.setImageBitmap(ThumbnailUtils
                                .createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MICRO_KIND));
                    }
                } else {
                    preview_video_container.setVisibility(View.GONE);
                    video_recorder_button.setVisibility(View.VISIBLE);
                }
                if (video_recorder_button != null) {
                    video_recorder_button.setOnClickListener(clickListener);
                }
                // The preview's play icon uses the same listener, so tapping it records a new
                // video.
                preview_video_play.setOnClickListener(clickListener);
                break;
            case 24:

                CustomEditText repeatText = view.findViewById(R.id.et_sub);

                ImageButton iconProceed3 = view.findViewById(R.id.icon_proceed);
                repeatText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        try {
                            if (getItem(position).RepeatDependence == 0) {
                                FormActivity.timestamp(getItem(position).QuestionNumber - 1, getItem(position).RepeatDependence, getItem(position).rCount,
                                        getItem(position).QuestionNumber, getItem(position).Repeater,
                                        getItem(position).QuestionRepeat);
                            } else {
                                FormActivity.timestamp1(index, getItem(position).QuestionNumber);
                            }
                        } catch (Exception e) {

                        }
                    }
                });
                // MaximumChoiceCharacters, capped at 50, is passed to both filters of the count
                // field. onClick then checks the count against the same cap.
                int leng1 = item.MaximumChoiceCharacters;
                leng1 = leng1 > 50 ? 50 : leng1;
                repeatText.setFilters(new InputFilter[]{
                        new WholeNumberFilter(leng1),
                        new InputFilter.LengthFilter(leng1)
                });
                repeatText.setInputType(InputType.TYPE_CLASS_NUMBER);

                // The count field follows the single-field pattern: it restores the saved text,
                // tags the question, and lets the proceed control or focus loss save it.
                if (item.answer.indexOfKey(index) != -1) {
                    repeatText.setText(item.answer.get(parentQuestionNumber == 0 ? 0 : index));
                } else {
                    repeatText.setText("");
                }
                repeatText.setTag(item);
                Button proceedButton3 = view.findViewById(R.id.btn_proceed);
                if (item.Repeater) {
                    if (proceedButton3 != null) {
                        proceedButton3.setVisibility(View.VISIBLE);
                        repeatText.setOnFocusChangeListener(this);
                        proceedButton3.setOnClickListener(this);
                        proceedButton3.setTag(item);
                    }
                    if (iconProceed3 != null) {
                        iconProceed3.setVisibility(View.VISIBLE);
                        repeatText.setOnFocusChangeListener(this);
                        iconProceed3.setOnClickListener(this);
                        iconProceed3.setTag(item);
                    }
                } else {
                    if (proceedButton3 != null)
                        proceedButton3.setVisibility(View.GONE);
                    if (iconProceed3 != null)
                        iconProceed3.setVisibility(View.GONE);
                }
                if (repeatText.getOnFocusChangeListener() == null && !item.Repeater) {
                    repeatText.setOnFocusChangeListener(this);
                }

                break;
            case 23:

                // Single time: the field is cleared, the saved text restored, and a tap opens the
                // picker with id -1, which stores the bare time.
                if (item.IsRange == false) {
                    final LinearLayout choose_time_layout = (view != null)
                            ? view.findViewById(R.id.ll_select_time) : null;
                    final TextView choose_time_tv = (view != null) ?
                            view.findViewById(R.id.tv_select_time) : null;
                    // A recycled row is cleared first, so a question with no saved time shows none.
                    if (choose_time_tv != null)
                        choose_time_tv.setText("");
                    if (choose_time_tv != null && item.answer.indexOfKey(index) != -1) {
                        String ans = item.answer.get(parentQuestionNumber == 0 ? 0 : index);
                        if (ans != null) {
                            choose_time_tv.setText(ans);
                        }
                    }
                    if (choose_time_layout != null) {
                        final Questions fItem = item;
                        choose_time_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int timeStampIndex = -1;
                                if (fItem.RepeatDependence == 0) {
                                    FormActivity.timestamp(fItem.QuestionNumber - 1,
                                            getItem(position).RepeatDependence,
                                            getItem(position).rCount,
                                            getItem(position).QuestionNumber,
                                            getItem(position).Repeater, getItem(position).QuestionRepeat);
                                } else {
                                    FormActivity.timestamp1(index, fItem.QuestionNumber);
                                    timeStampIndex = index;
                                }

                                String time = fItem.answer.indexOfKey(index) != -1 ? fItem.answer.get(parentQuestionNumber == 0 ? 0 : index) : null;
                                openTimePickerDialog(choose_time_tv, timeStampIndex, fItem, time, -1);
                            }
                        });
                    }
                } else {
                    final LinearLayout choose_time_layout_start = (view != null)
                            ? view.findViewById(R.id.ll_select_time_start) : null;
                    final LinearLayout choose_time_layout_end = (view != null)
                            ? view.findViewById(R.id.ll_select_time_end) : null;
                    TextView choose_time_tv_start = (view != null) ?
                            view.findViewById(R.id.tv_select_time_start) : null;
                    TextView choose_time_tv_end = (view != null) ?
                            view.findViewById(R.id.tv_select_time_end) : null;
                    // A range time is saved as "start - end". Both labels are cleared first, and
                    // each is filled only from a non-empty part.
                    String timeRange = item.answer.get(parentQuestionNumber == 0 ? 0 : index);
                    // A recycled row is cleared first, so a question with no saved range shows none.
                    if (choose_time_tv_start != null && choose_time_tv_end != null) {
                        choose_time_tv_start.setText("");
                        choose_time_tv_end.setText("");
                    }
                    if (timeRange != null) {
                        String[] parts = timeRange.split("-", 2);
                        if (parts.length > 1) {
                            String start = null, end = null;
                            if (parts[0] != null) {
                                start = parts[0].trim();
                            }
                            if (parts[1] != null) {
                                end = parts[1].trim();
                            }
                            if (choose_time_tv_start != null && start != null
                                    && start.length() > 0) {
                                choose_time_tv_start.setText(start);
                            }
                            if (choose_time_tv_end != null && end != null
                                    && end.length() > 0) {
                                choose_time_tv_end.setText(end);
                            }
                        }
                    }
                    if (choose_time_layout_start != null) {
                        final Questions fItem = item;
                        choose_time_layout_start.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int timeStampIndex = -1;
                                if (fItem.RepeatDependence == 0) {
                                    FormActivity.timestamp(fItem.QuestionNumber - 1,
                                            getItem(position).RepeatDependence,
                                            getItem(position).rCount,
                                            getItem(position).QuestionNumber,
                                            getItem(position).Repeater, getItem(position).QuestionRepeat);
                                } else {
                                    FormActivity.timestamp1(index, fItem.QuestionNumber);
                                    timeStampIndex = index;

                                }
                                String time = fItem.answer.indexOfKey(index) != -1 ? fItem.answer.get(parentQuestionNumber == 0 ? 0 : index) : null;
                                // Id 0 edits the start and id 1 the end; openTimePickerDialog
                                // keeps the other part from the saved answer.
                                openTimePickerDialog(choose_time_tv_start, timeStampIndex, fItem, time, 0);
                            }
                        });

                    }
                    if (choose_time_layout_end != null) {
                        final Questions fItem = item;
                        choose_time_layout_end.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int timeStampIndex = -1;
                                if (fItem.RepeatDependence == 0) {
                                    FormActivity.timestamp(fItem.QuestionNumber - 1,
                                            getItem(position).RepeatDependence,
                                            getItem(position).rCount,
                                            getItem(position).QuestionNumber,
                                            getItem(position).Repeater, getItem(position).QuestionRepeat);
                                } else {
                                    FormActivity.timestamp1(index, fItem.QuestionNumber);
                                    timeStampIndex = index;

                                }
                                String time = fItem.answer.indexOfKey(index) != -1 ? fItem.answer.get(parentQuestionNumber == 0 ? 0 : index) : null;
                                openTimePickerDialog(choose_time_tv_end, timeStampIndex, fItem, time, 1);
                            }
                        });

                    }
                }

                break;
            case 6:
                //Picture Input
                LinearLayout pictureLayout = view.findViewById(R.id.pictureLayout);
                pictureLayout.removeAllViews();
                View viewImageMedia = LayoutInflater.from(getContext()).inflate(R.layout.layout_image_media_view, null);
                final Button takePicture = new Button(getContext());
                // The button id is the question number with the repeat slot's digits appended,
                // parsed as an int; for example, question 12 at slot 3 gives 123.
                String s = String.valueOf(item.QuestionNumber);
                s = item.RepeatDependence == 0 ? s : s + index;
                takePicture.setId(Integer.parseInt(s));
                takePicture.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImageView imgView = null;
                        View imageMedia = null;
                        int pos = -1;
                        // Repeat children hand FormActivity this row's image view and media view,
                        // so the result can update this row in place. Top-level questions pass
                        // null and slot -1.
                        if (item.RepeatDependence == 0) {
                            FormActivity.timestamp(item.QuestionNumber - 1, getItem(position).RepeatDependence,
                                    getItem(position).rCount,
                                    getItem(position).QuestionNumber,
                                    getItem(position).Repeater, getItem(position).QuestionRepeat);
                        } else {
                            FormActivity.timestamp1(index, item.QuestionNumber);
                            imgView = pictureLayout.findViewById(R.id.imageView_media);
                            imageMedia = viewImageMedia;
                            pos = index;

                        }
                        picItem = item;
                        if (getContext() instanceof FormActivity) {
                            ((FormActivity) getContext()).questionAdapter.picItem = item;
                            ((FormActivity) getContext()).tabIndex = pos;
                            ((FormActivity) getContext()).imgView = imgView;
                            ((FormActivity) getContext()).takePicture = takePicture;
                            ((FormActivity) getContext()).viewImageMedia = imageMedia;
                            ((FormActivity) getContext()).launchCamera();
                        }
                    }
                });
                s1 = (item.answer != null && item.answer.get(index) != null) ? item.answer.get(index) : "";
                if (!TextUtils.isEmpty(s1) && URLUtil.isHttpsUrl(s1)) {
                    String name = new File(s1).getName();
                    new ImageStorage(getContext());
                    // Downloaded images are stored as the URL's file name plus ".webp" in
                    // ImageStorage; the download button is shown while no such file exists.
                    String image = name + ".webp";
                    File imageFile = ImageStorage.getImage(image);
                    if (imageFile == null || imageFile.exists() == false) {
                        final int repeatSlot = item.RepeatDependence == 0 ? -1
                                : index;
                        FormActivity formActivity2 = null;
                        String id = String.valueOf(item.QuestionNumber);
                        if (repeatSlot > -1)
                            id = id + repeatSlot;
                        if (getContext() instanceof FormActivity)
                            formActivity2 = (FormActivity) getContext();
                        View mediaView = LayoutInflater.from(getContext())
                                .inflate(R.layout.layout_downloader_view, null);
                        if (formActivity2 != null) {
                            if (formActivity2.getMediaView(id) != null) {
                                mediaView = formActivity2.getMediaView(id);
                            } else {
                                formActivity2.setMediaView(mediaView, id);
                            }
                        }
                        if (mediaView.getParent() != null)
                            ((ViewGroup) mediaView.getParent()).removeView(mediaView);
                        pictureLayout.addView(mediaView);
                        DownloadButtonProgress d_btn = pictureLayout.
                                findViewById(R.id.download_button);
                        if (d_btn != null) {
                            String url = s1;
                            d_btn.addOnClickListener(new DownloadButtonProgress.OnClickListener() {
                                @Override
                                public void onIdleButtonClick(View v) {
                                    if (getContext() instanceof FormActivity) {
                                        ((FormActivity) getContext()).requestReadWritePermission(new PermissionCallBack() {
                                            @Override
                                            public void permissionGranted(boolean permissionGranted) {
                                                if (permissionGranted) {
                                                    new Thread(new RestoreImage(getContext(),
                                                            new Handler(), d_btn, url)).start();
                                                }
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onCancelButtonClick(View v) {
                                    d_btn.setIdle();
                                    Object downloadId = d_btn.getTag();
                                    if (downloadId != null && downloadId instanceof Integer) {
                                        new RestoreImage(new Handler(), d_btn).cancelDownload(((Integer) downloadId));
                                    }
                                }

                                @Override
                                public void onFinishButtonClick(View v) {
                                }
                            });
                        }
                    } else {
                        // A local copy replaces the URL in the answer, and FormActivity is told
                        // through processMediaRestore.
                        s1 = String.format("%s/%s", ImageStorage.getDirectoryPath(), image);
                        processMediaRestore(item, index, s1, name, item.answer.get(index), "image");
                        pictureLayout.addView(viewImageMedia);
                    }
                } else {
                    pictureLayout.addView(viewImageMedia);
                }

                LinearLayout imageMedia = pictureLayout.findViewById(R.id.image_media_view);
                ImageView imageViewMedia = (imageMedia != null) ?
                        imageMedia.findViewById(R.id.imageView_media) : null;
                TextView txtFileSize = (imageMedia != null) ?
                        imageMedia.findViewById(R.id.image_fileSize) : null;
                TextView tvFullResolution = (imageMedia != null) ?
                        imageMedia.findViewById(R.id.image_fullResolution) : null;
                // The preview stays hidden and the button reads "take picture" until a bitmap
                // decodes; then the preview shows and the button reads "change picture".
                int groupVisibility = gone;
                pictureLayout.addView(takePicture);
                int resource = R.string.take_picture;
                HashMap<String, String> image_filepaths = (getContext() instanceof FormActivity)
                        ? ((FormActivity) getContext()).getImage_filepaths() : null;
                File imageFile = new File(s1);
                // A missing saved file falls back to the path FormActivity recorded under this
                // row's id.
                if (!imageFile.exists() && image_filepaths != null && image_filepaths.containsKey(s)) {
                    s1 = image_filepaths.get(s);
                    if (s1 != null)
                        imageFile = new File(s1);
                }
                Bitmap imageBitmap;
                if (imageFile != null && imageFile.exists() && imageViewMedia != null) {
                    imageBitmap = BitmapFactory.decodeFile(imageFile.getPath());
                    if (imageBitmap != null) {
                        // A 200×200 thumbnail is shown, and tapping it or the resolution text
                        // opens the full image.
                        imageViewMedia.setImageBitmap(ThumbnailUtils.
                                extractThumbnail(imageBitmap, 200, 200));
                        final String photoURL = s1;
                        imageViewMedia.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openImageFullscreen(photoURL);
                            }
                        });
                        String fileSize = AppUtil.getformattedFileSize(getContext(), imageFile);
                        if (txtFileSize != null) {
                            txtFileSize.setText(fileSize);
                        }
                        int imageWidth = imageBitmap.getWidth();
                        int imageHeight = imageBitmap.getHeight();
                        String tvResolution = String.format(getContext().getResources().
                                getString(R.string.view_image_in_full_resolution), imageWidth,
                                imageHeight);
                        if (tvFullResolution != null) {
                            tvFullResolution.setText(tvResolution);
                            tvFullResolution.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    openImageFullscreen(photoURL);
                                }
                            });
                        }
                        imageViewMedia.getLayoutParams().width = 200;
                        imageViewMedia.getLayoutParams().height = 200;
                        imageViewMedia.requestLayout();
                        groupVisibility = visible;
                        resource = R.string.change_picture;

                    }
                }
                if (imageMedia != null)
                    imageMedia.setVisibility(groupVisibility);
                takePicture.setText(resource);

                break;
            case 7:
                // City dropdown
                Spinner spin_drop = view.findViewById(R.id.spin_drop);
                spin_drop.setAdapterConnected(item.isConnected.get(index, false));
                spin_drop.setTag(item);
                spin_drop.setOnAdapterConnected(this);
                ArrayAdapter<String> villageadapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_dropdown_item_1line, mainVillage);

                spin_drop.setOnItemSelectedListener(this);

                android.widget.Spinner spin_drop_sub = view.findViewById(R.id.spin_drop_sub);
                spin_drop_sub.setTag(item);
                subSubVillage = view.findViewById(R.id.spin_drop_sub_sub);
                subSubVillage.setTag(item);

                final android.widget.LinearLayout cascadelinearview = view.findViewById(R.id.cascadeLayout);
                cascadelinearview.removeAllViews();
                // The number of levels comes from the saved cascade JSON. Levels beyond three get
                // extra spinners with ids 1 and 2; for example, five levels create two.
                getCascadinglevels();
                item.numDropdown = cslevel;
                if (item.numDropdown > 3) {
                    for (int spinnerIndex = 0; spinnerIndex < item.numDropdown - 3; spinnerIndex++) {
                        cascadingSpinner[spinnerIndex] = new android.widget.Spinner(getContext());
                        cascadingSpinner[spinnerIndex].setTag(item);
                        cascadingSpinner[spinnerIndex].setId(spinnerIndex + 1);

                        cascadingSpinner[spinnerIndex].setOnItemSelectedListener(this);
                        cascadelinearview.addView(cascadingSpinner[spinnerIndex]);
                    }
                }

                // Setting the adapter makes the first spinner fire onItemSelected, which fills the
                // sub-level spinner below it.
                spin_drop.setAdapter(villageadapter);
                if (spin_drop.isAdapterConnected()) {
                    // item.get0(k) is read as the stored position for level k, with -1 meaning
                    // none.
                    mainVillageSelection = item.get0(0);
                    subvillageselection = item.get0(1);

                    if (mainVillageSelection != -1) {
                        spin_drop.setSelection(mainVillageSelection);
                    } else {
                        // fall back to the saved village name
                        String selectedVillage = item.answer.get(0);
                        if (selectedVillage != null) {
                            int vpos = mainVillage.indexOf(selectedVillage);
                            spin_drop.setSelection(vpos);
                        }
                    }
                }


                break;
            case 5:
                //Map
                Button mapbutton = view.findViewById(R.id.btn_map);
                mapbutton.setOnClickListener(this);
                mapbutton.setTag(item);
                TextView mapview = view.findViewById(R.id.tv_map);
                // The text is cleared first, so a recycled row shows no other question's location.
                mapview.setText("");
                Questions ite = getItem(position);
                String mapts = null;
                if (ite != null)
                    mapts = ite.answer.get(item.RepeatDependence != 0 ? index : 0);
                if (mapts != null && mapts.length() > 0) {
                    mapview.setText(mapts);
                    ImageView map = view.findViewById(R.id.iv_map);
                    String data = mapts;
                    // The saved text is "Lat: <lat>  Lng: <lng> …". The double space leaves an
                    // empty piece, so the split gives latitude at 1 and longitude at 4.
                    String[] parts = data.split(" ");

                    if (parts.length > 4)
                        showStaticGMap(map, Double.parseDouble(parts[1].trim()), Double.parseDouble(parts[4].trim()));

                }

                break;
            case 11:
                TextView sectionTextView = view.findViewById(R.id.sectionText);
                // Section rows show the question followed by its translation in brackets.
                sectionTextView.setText(item.Question + " (" + item.hQuestion + " )");
                break;
        }
    }

    /**
     * Encodes as PNG and returns Base64 text in the DEFAULT form, which inserts line breaks.
     */
    public String BitMapToString(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] b = byteArrayOutputStream.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    /**
     * Returns null when the text is not valid Base64. Text that is Base64 but not an image also
     * yields null from decodeByteArray.
     */
    public Bitmap StringToBitMap(String encodedString) {
        try {
            byte[] encodeByte = Base64.decode(encodedString, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
            return bitmap;
        } catch (Exception e) {
            e.getMessage();
            return null;
        }
    }

    /**
     * Builds the translation lines under option position. A line hides when its list is empty or
     * shorter than the position.
     */
    private View getLangView(Questions item, int position, ViewGroup parent) {
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        View convertView = mInflater.inflate(R.layout.layout_item_lang, parent, false);

        TextView hText = convertView.findViewById(R.id.tv_hText);
        if (!AppUtil.isEmpty(item.Hindi_Options) && item.Hindi_Options.size() > position) {
            hText.setVisibility(View.VISIBLE);
            hText.setText(item.Hindi_Options.get(position));
        } else
            hText.setVisibility(View.GONE);

        TextView uText = convertView.findViewById(R.id.tv_uText);
        if (!AppUtil.isEmpty(item.Urdu_Options) && item.Urdu_Options.size() > position) {
            uText.setVisibility(View.VISIBLE);
            uText.setText(item.Urdu_Options.get(position));
        } else
            uText.setVisibility(View.GONE);

        return convertView;
    }

    /**
     * Applies the visibility to every descendant before the view itself, so a hidden row leaves no
     * child showing.
     */
    private void hideUnhide(View v, int visibility) {
        if (v == null)
            return;
        if (v instanceof ViewGroup) {
            for (int i = 0, a = ((ViewGroup) v).getChildCount(); i < a; i++) {
                View view = ((ViewGroup) v).getChildAt(i);
                if (view instanceof ViewGroup)
                    hideUnhide(view, visibility);
                view.setVisibility(visibility);
            }
        }
        v.setVisibility(visibility);
    }

    /**
     * Child lists report the extra hidden type for foreign repeat rows, using the same test as
     * isInnerRepeat in getView. Otherwise the type is the first prefix match in the table, with 0
     * when none matches.
     */
    @Override
    public int getItemViewType(int position) {
        if ((parentQuestionNumber != 0 &&
                parentQuestionNumber !=
                        getItem(position).RepeatDependence)) {
            return type.length;
        }
        for (int i = 0; i < type.length; i++) {
            String data = getItem(position).QuestionType;
            if (getItem(position).QuestionType.startsWith(type[i]))
                return i;
        }
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getViewTypeCount() {
        // One more than the table, for the hidden type.
        return type.length + 1;
    }

    /**
     * Checkbox handler: the box id is the option index and this.index gives the slot (0 when -1).
     */
    @SuppressWarnings("unused")
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Questions item = (Questions) buttonView.getTag();
        if (item == null)
            return;
        position = item.QuestionNumber - 1;
        if (item.RepeatDependence == 0) {
            FormActivity.timestamp(item.QuestionNumber - 1, getItem(position).RepeatDependence, getItem(position).rCount,
                    getItem(position).QuestionNumber,
                    getItem(position).Repeater, getItem(position).QuestionRepeat);
        } else {
            FormActivity.timestamp1(this.index, item.QuestionNumber);
        }

        int index = buttonView.getId();
        int page = this.index == -1 ? 0 : this.index;
        if (isChecked) {
            int len = item.OptionNames.size() - 1;
            // When MaximumChoiceCharacters is below the option count, the last option is
            // exclusive. With options A, B, C, None and a limit of 1, checking None clears A, B
            // and C, and checking A while None is set clears None, before the new choice is added.
            if (item.MaximumChoiceCharacters < len + 1) {
                if (index == len || item.contains(page, len)) {
                    item.clear(page);
                }
            }
            add(item, page, index);
        } else
            item.remove(page, index);
        // A rebind shows the cleared boxes and re-evaluates rows that depend on this question.
        notifyDataSetChanged();
    }

    /**
     * Turns an adapter position into an on-screen child by subtracting the first visible position
     * less the header count. It returns null for rows that are scrolled off or when there is no
     * list.
     */
    private View getViewByPosition(int pos, ListView listView) {
        View view = null;
        if (listView != null) {
            final int childIndex = pos - (listView.getFirstVisiblePosition() - listView.getHeaderViewsCount());
            if (childIndex >= 0 && childIndex < listView.getChildCount()) {
                view = listView.getChildAt(childIndex);
            } else {
                Log.w(TAG, "Unable to get view for desired position, because it's not being displayed on screen.");
            }
        }
        return view;
    }

    @SuppressWarnings("unused")
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Plain dropdowns replace the slot's choice and rebind. City ("Button") questions go
        // through the cascade switch on the spinner id, so each level stores its position and
        // name, then fills the level below.
        try {
            Questions item = (Questions) parent.getTag();
            int index1 = index;
            index1 = index1 == -1 ? 0 : index;
            if (item == null)
                return;
            if (item.RepeatDependence == 0) {
                FormActivity.timestamp(((Questions) parent.getTag()).QuestionNumber - 1,
                        getItem(0).RepeatDependence,
                        getItem(0).rCount,
                        getItem(0).QuestionNumber,
                        getItem(0).Repeater,
                        getItem(0).QuestionRepeat);
            } else {
                FormActivity.timestamp1(index1, item.QuestionNumber


                );
            }
            boolean isCity = false;
            // A position the question already holds is ignored. A rebind's setSelection therefore
            // does not store it again or start another rebind.
            if (!"Button".equalsIgnoreCase(item.QuestionType))
                if (item.contains(index1, position))
                    return;

            if (item.QuestionType.equalsIgnoreCase("Button"))
                isCity = true;

            if (!isCity) {
                item.clear(index1);
                add(item, index1, position);
                notifyDataSetChanged();
                return;
            }
            ViewGroup vg = (ViewGroup) parent.getParent();
            // If the top level changed, the sub level resets to 0 instead of its saved position.
            boolean isChanged = position != mainVillageSelection;
            switch (parent.getId()) {
                case R.id.spin_drop: {
                    item.clear(0);
                    add(item, 0, position);
                    put(item, 0, mainVillage.get(position));

                    android.widget.Spinner subspindrop = vg.findViewById(R.id.spin_drop_sub);
                    subspindrop.setVisibility(View.VISIBLE);
                    subspindrop.setOnItemSelectedListener(this);
                    if (subVillages == null)
                        subVillages = new ArrayList<>();
                    subVillages.clear();

                    // With more than two levels the sub list is the nested map's keys. With
                    // exactly two, the leaf lists come from the preference JSON; the HashSet
                    // removes repeats, and its order follows the set, not the JSON.
                    if (item.numDropdown > 2)
                        subVillages.addAll(villages.get(mainVillage.get(position)).keySet());
                    else if (getContext() instanceof FormActivity) {
                        String path = ((FormActivity) getContext()).getqIDWithVersion() + "cascade";
                        String usrData = AppPreference.getcascade(path);
                        vill2 = AppUtil.getObjectFromJson(getContext(),
                                usrData, HashMap.class);
                        Set<String> set = new HashSet<>(vill2.get(mainVillage.get(position)));

                        subVillages.addAll(set);
                    }
                    ArrayAdapter<String> villageadapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_dropdown_item_1line, subVillages);
                    subspindrop.setAdapter(villageadapter);
                    int pos = item.get0(1);
                    if (pos != -1) {
                        subspindrop.setSelection(isChanged ? 0 : pos);
                    } else if (item.answer.get(1) != null) {
                        // fall back to the saved village name
                        String selectedVillage = item.answer.get(1);
                        if (selectedVillage != null) {
                            int vpos = subVillages.indexOf(selectedVillage);
                            subspindrop.setSelection(vpos);
                        }
                    }
                    // The sub selection is recorded, so the sub handler can tell a real change
                    // from a repeat.
                    subvillageselection = subspindrop.getSelectedItemPosition();
                    break;
                }
                case R.id.spin_drop_sub: {

                    // The sub name is stored in slot 1. With more than three levels the next list
                    // is map keys; with exactly three, it is the leaf list from the preference
                    // JSON.
                    boolean isSubChanged = position != subvillageselection;
                    item.clear(1);
                    add(item, 1, position);
                    put(item, 1, subVillages.get(position));
                    if (item.numDropdown > 2) {

                        android.widget.Spinner subsubspindrop = vg.findViewById(R.id.spin_drop_sub_sub);
                        subsubspindrop.setVisibility(View.VISIBLE);
                        subsubspindrop.setOnItemSelectedListener(this);

                        if (subSubVillages == null)
                            subSubVillages = new ArrayList<>();
                        subSubVillages.clear();
                        if (item.numDropdown > 3)
                            subSubVillages.addAll(villages.get(mainVillage.get
                                    (item.get0(0))).get(subVillages.get(position)).keySet());
                        else {

                            String path = ((FormActivity) getContext()).getqIDWithVersion() + "cascade";
                            String usrData = AppPreference.getcascade(path);
                            vill3 = AppUtil.getObjectFromJson(getContext(),
                                    usrData, HashMap.class);
                            subSubVillages.addAll(vill3.get(mainVillage.get
                                    (item.get0(0))).get(subVillages.get(position)));
                        }
                        ArrayAdapter<String> villageadapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_dropdown_item_1line, subSubVillages);
                        subsubspindrop.setAdapter(villageadapter);

                        int pos = item.get0(2);
                        if (pos != -1) {
                            // The selection is set through subSubVillage, the third spinner of the
                            // city row bound last.
                            if (isSubChanged == false)
                                subSubVillage.setSelection(pos);
                            else
                                subSubVillage.setSelection(0);
                        } else if (item.answer.get(2) != null) {
                            // fall back to the saved village name
                            String selectedVillage = item.answer.get(2);
                            if (selectedVillage != null) {
                                int vpos = subSubVillages.indexOf(selectedVillage);
                                subSubVillage.setSelection(vpos);
                            }
                        }
                        subsubvillageselection = subsubspindrop.getSelectedItemPosition();
                    }
                    break;
                }
                case R.id.spin_drop_sub_sub: {
                    boolean isSubSubChanged = position != subsubvillageselection;
                    item.clear(2);
                    add(item, 2, position);
                    // An unchanged pick stores the name at the recorded selection.
                    if (isSubSubChanged)
                        put(item, 2, subSubVillages.get(position));
                    else
                        put(item, 2, subSubVillages.get(subsubvillageselection));
                    if (item.numDropdown > 3) {
                        if (cascadeDropdown4Elements == null)
                            cascadeDropdown4Elements = new ArrayList<>();
                        cascadeDropdown4Elements.clear();
                        // Beyond four levels, the fourth list is map keys; at exactly four, it is
                        // the leaf list from the preference JSON.
                        if (item.numDropdown > 4) {
                            cascadeDropdown4Elements.addAll(villages.get(mainVillage.get
                                    (item.get0(0))).get(subVillages.get(item.get0(1)))
                                    .get(subSubVillages.get(position)).keySet());
                        } else {
                            String path = ((FormActivity) getContext()).getqIDWithVersion() + "cascade";
                            String usrData = AppPreference.getcascade(path);
                            vill4 = AppUtil.getObjectFromJson(getContext(),
                                    usrData, HashMap.class);
                            cascadeDropdown4Elements.addAll(vill4.get(mainVillage.get
                                    (item.get0(0))).get(subVillages.get(item.get0(1)))
                                    .get(subSubVillages.get(position)));
                        }
                        ArrayAdapter<String> villageadapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_dropdown_item_1line, cascadeDropdown4Elements);
                        cascadingSpinner[0].setAdapter(villageadapter);
                        cascadingSpinner[0].setId(1);
                        cascadingSpinner[0].setOnItemSelectedListener(this);
                        int pos = item.get0(3);
                        if (pos != -1) {
                            if (isSubSubChanged == false)
                                cascadingSpinner[0].setSelection(pos);
                            else
                                cascadingSpinner[0].setSelection(0);
                        } else if (item.answer.get(3) != null) {
                            // fall back to the saved village name
                            String selectedVillage = item.answer.get(3);
                            if (selectedVillage != null) {
                                int vpos = cascadeDropdown4Elements.indexOf(selectedVillage);
                                cascadingSpinner[0].setSelection(vpos);
                            }
                        }
                        cascadeSelection[0] = cascadingSpinner[0].getSelectedItemPosition();
                    }
                    break;
                }
                // Id 1 is the fourth-level spinner. A change resets the fifth to 0, and the fifth
                // list is read from the nested map.
                case 1: {
                    boolean isFourthChanged = position != cascadeSelection[0];
                    item.clear(3);
                    add(item, 3, position);
                    put(item, 3, cascadeDropdown4Elements.get(position));
                    if (item.numDropdown > 4) {
                        if (cascadeDropdown5Elements == null)
                            cascadeDropdown5Elements = new ArrayList<>();
                        cascadeDropdown5Elements.clear();
                        cascadeDropdown5Elements.addAll(villages.get(mainVillage.get
                                (item.get0(0))).get(subVillages.get(item.get0(1)))
                                .get(subSubVillages.get(item.get0(2))).
                                get(cascadeDropdown4Elements.get(position)));

                        ArrayAdapter<String> villageadapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_dropdown_item_1line, cascadeDropdown5Elements);
                        cascadingSpinner[1].setAdapter(villageadapter);
                        cascadingSpinner[1].setId(2);
                        cascadingSpinner[1].setOnItemSelectedListener(this);
                        int pos = item.get0(4);
                        if (pos != -1) {
                            if (isFourthChanged == false)
                                cascadingSpinner[1].setSelection(pos);
                            else
                                cascadingSpinner[1].setSelection(0);
                        } else if (item.answer.get(4) != null) {
                            // fall back to the saved village name
                            String selectedVillage = item.answer.get(4);
                            if (selectedVillage != null) {
                                int vpos = cascadeDropdown5Elements.indexOf(selectedVillage);
                                cascadingSpinner[1].setSelection(vpos);
                            }
                        }
                        cascadeSelection[1] = cascadingSpinner[1].getSelectedItemPosition();
                    }
                    break;
                }
                // Id 2 is the fifth, last level: it only stores the position and name in slot 4.
                case 2: {
                    item.clear(4);
                    add(item, 4, position);
                    put(item, 4, cascadeDropdown5Elements.get(position));
                    break;
                }
            }
        } catch (Exception e) {
            Log.d("exception", String.valueOf(e.getMessage()));
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        Log.d("NOT", "" + parent);
    }


    /**
     * Saves the field's text when focus leaves it, and hides or shows the keyboard. Top-level
     * lists store at slot 0 and child lists at this.index.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        Questions item = (Questions) v.getTag();

        if (item == null)
            return;

        long ms = System.currentTimeMillis();
        // A repeat event from the same view within DELAY_IN_FOCUS is dropped.
        if (ms - lastms < DELAY_IN_FOCUS && lastV == v)
            return;

        lastms = ms;
        lastV = v;
        if (!hasFocus) {
            int index = parentQuestionNumber == 0 ? 0 : this.index;
            EditText editText = (EditText) v;
            put(item, index, editText.getEditableText().toString());
            AppUtil.hideKbd(getContext(), v);
            if (item.Repeater) {
                String text = editText.getEditableText().toString();
                if (TextUtils.isEmpty(text))
                    return;
                // For repeaters the text is read as a float and truncated, so "3.7" sets rCount 3;
                // empty text returns before the rebind.
                item.rCount = (int) Float.parseFloat(text);
            }

            // The rebind re-evaluates conditions on the saved value and redraws the rows that
            // depend on it.
            notifyDataSetChanged();
        } else {
            AppUtil.showKbd(getContext(), v);
        }
    }

    /**
     * Radio handler: checkedId is the option index, because bindView gives each radio button its
     * option index as id. The slot's choice is replaced by it.
     */
    @Override
    public void onCheckedChanged(RadioGroup buttonView, int isChecked) {
        try {
            Questions item = (Questions) buttonView.getTag();
            if (item == null)
                return;
            int q = position = item.QuestionNumber - 1;
            // The question is looked up in arrayList first, falling back to getItem, to decide
            // which timestamp call applies.
            Questions que = (arrayList != null && q < arrayList.size())
                    ? arrayList.get(q) : getItem(q);
            if (que != null && que.RepeatDependence == 0) {
                FormActivity.timestamp(item.QuestionNumber - 1, getItem(position).RepeatDependence,
                        getItem(position).rCount,
                        getItem(position).QuestionNumber,
                        getItem(position).Repeater, getItem(position).QuestionRepeat);
            } else {
                FormActivity.timestamp1(index, item.QuestionNumber);
            }
            int index1 = index;
            index1 = index1 == -1 ? 0 : index;
            item.clear(index1);
            add(item, index1, isChecked);

            notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("c", String.valueOf(e.getMessage()));
        }
    }

    /**
     * Dispatches on the clicked view's id: date button, map button, or the proceed controls of
     * repeater fields. Any exception is logged.
     */
    @Override
    public void onClick(final View v) {
        Context context = getContext();

        Questions item = (Questions) v.getTag();
        if (item == null)
            return;
        position = item.QuestionNumber - 1;
        final ViewGroup viewGroup = (ViewGroup) v.getParent();
        try {
            switch (v.getId()) {

                case R.id.btn_date:


                    // The picker result is stored as day-month-year without zero padding; for
                    // example, day 5, month index 2 stores "5-3-<year>". It is written into the
                    // shared date field.
                    datepick = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datepick, int selectedyear, int selectedmonth, int selectedday) {
                            final Calendar newDate = Calendar.getInstance();
                            newDate.set(selectedyear, selectedmonth, selectedday);
                            date.setText(dateformat.format(newDate.getTime()));
                            put(item, (parentQuestionNumber == 0 ? 0 : index), selectedday + "-" + (selectedmonth + 1) + "-" + selectedyear);

                            notifyDataSetChanged();


                        }

                    }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));


                    if (item.RepeatDependence == 0) {
                        FormActivity.timestamp(item.QuestionNumber - 1, getItem(position).RepeatDependence,
                                getItem(position).rCount,
                                getItem(position).QuestionNumber,
                                getItem(position).Repeater, getItem(position).QuestionRepeat);
                    } else {
                        FormActivity.timestamp1(index, item.QuestionNumber);
                    }

                    // Only the exact type "Calendar" builds a CalenderDialogFragment with this
                    // adapter as listener; other types show the date picker.
                    if (item.QuestionType.equals("Calendar")) {
                        CalenderDialogFragment calenderDialogFragment = new CalenderDialogFragment(mContext, this, item);
                        int relationShipId = getItem(position).QuestionNumber;
                    } else {
                        datepick.show();
                    }

                    break;
                case R.id.btn_map:

                    if (item.RepeatDependence == 0) {
                        FormActivity.timestamp(item.QuestionNumber - 1, getItem(position).RepeatDependence,
                                getItem(position).rCount,
                                getItem(position).QuestionNumber,
                                getItem(position).Repeater, getItem(position).QuestionRepeat);
                    } else {
                        FormActivity.timestamp1(index, item.QuestionNumber);
                    }
                    try {

                        ((BaseActivity) mContext).requestLocationPermission((granted -> {
                            if (granted)
                                LocationHandler.requestSingleUpdate(mContext, QuestionAdapter.this, viewGroup, item);
                        }));
                    } catch (Exception e) {
                        Log.d("s", String.valueOf(e.getMessage()));
                    }


                    break;

                case R.id.btn_proceed:
                case R.id.icon_proceed:
                    if (item.RepeatDependence == 0) {
                        FormActivity.timestamp(item.QuestionNumber - 1, getItem(position).RepeatDependence,
                                getItem(position).rCount,
                                getItem(position).QuestionNumber,
                                getItem(position).Repeater, getItem(position).QuestionRepeat);
                    } else {
                        FormActivity.timestamp1(index, item.QuestionNumber);
                    }

                    // The count is read from the et_sub field next to the clicked control and
                    // saved before it is checked.
                    EditText editText = viewGroup.findViewById(R.id.et_sub);
                    put(item, (parentQuestionNumber == 0 ? 0 : index), editText.getEditableText().toString());

                    AppUtil.hideKbd(getContext(), editText);
                    String text = editText.getText().toString();
                    if (TextUtils.isEmpty(text))
                        return;
                    int repeatCount = (int) Float.parseFloat(text);
                    item.rCount = repeatCount;
                    // Other repeaters allow 1 to 50. Repeater_QT uses its own minimum and maximum,
                    // pulled into that range; for example, minimum 0 and maximum 80 become 1 to
                    // 50, so 60 is rejected with a toast.
                    int min = 1, max = 50;
                    if (item.QuestionType.equalsIgnoreCase("Repeater_QT")) {
                        min = item.MinimumChoiceCharacters;
                        max = item.MaximumChoiceCharacters;
                        min = min > 1 ? min : 1;
                        max = max < 50 ? max : 50;
                    }
                    if (repeatCount < min || repeatCount > max) {
                        String msg = String.format(context.getResources().getString(R.string.max_repeaters_exceeded), min, max);
                        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                        return;
                    }


                    // Focus is cleared before the dialog opens, so a pending edit is not left with
                    // a field in focus.
                    View focusedCh_q = ((FragmentActivity) context).getCurrentFocus();
                    if (focusedCh_q != null) {
                        focusedCh_q.clearFocus();
                    }
                    // The repeat dialog gets this adapter's list, the repeater's number and the
                    // accepted count.
                    RepeatDepDialog repeatDepDialog = RepeatDepDialog.getInstance(questions, item.QuestionNumber, repeatCount);
                    repeatDepDialog.show(((FragmentActivity) context).getSupportFragmentManager(), "");

                    break;
            }
        } catch (Exception e) {
            Log.e("g", String.valueOf(e.getMessage()));
        }
    }

    @Override
    public void onNewLocationAvailable(GeoLoc location, Object... args) {
        if (args != null && args.length >= 2 && location != null) {
            ViewGroup viewGroup = (ViewGroup) args[0];
            Questions item = (Questions) args[1];
            item.geoLoc = location.toString();
            // geoImage rows show the coordinates in child 2. Map rows either ask the user to
            // confirm on a map dialog (activity context) or save at once.
            if (item.QuestionType.equals("geoImage")) {
                TextView latlng = (TextView) viewGroup.getChildAt(2);
                latlng.setText("Lat:" + location.getLat() + "  Lng:" + location.getLng());
            } else if (item.QuestionType.equals("Map")) {
                double lat = location.getLat();
                double lng = location.getLng();
                Activity activity = mContext instanceof Activity ? (Activity) mContext : null;
                if (activity != null) {

                    Bundle b = new Bundle();
                    b.putDouble("latitude", lat);
                    b.putDouble("longitude", lng);

                    FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    MapVerifyDialog dialogFragment = new MapVerifyDialog();
                    // The dialog's callback gets the confirmed location. It adds the first address
                    // line when the Geocoder finds one, saves the text, loads the static map and
                    // shows the text.
                    dialogFragment.setCallback(new SingleShotLocationProvider.LocationCallback() {

                        @Override
                        public void onNewLocationAvailable(GeoLoc loc, Object... args) {
                            double lat1 = loc.getLat(), lng1 = loc.getLng();
                            TextView map = viewGroup.findViewById(R.id.tv_map);
                            // This "Lat: …  Lng: …" layout is what the map bind splits on spaces.
                            String mapText = "Lat: " + lat1 + "  Lng: " + lng1;
                            try {
                                Geocoder geocoder = new Geocoder(mContext.getApplicationContext(), Locale.getDefault());
                                List<Address> addresses;
                                addresses = geocoder.getFromLocation(lat1, lng1, 1);
                                if (addresses != null && !addresses.isEmpty()) {
                                    Address address = addresses.get(0);
                                    mapText = mapText + "  Address: " + address.getAddressLine(0);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            put(item, (QuestionAdapter.this.index != -1 ? QuestionAdapter.this.index : 0), mapText);
                            ImageView mapImage = viewGroup.findViewById(R.id.iv_map);
                            showStaticGMap(mapImage, lat1, lng1);
                            map.setText(mapText);
                        }

                        @Override
                        public void addText(String txt, Object... args) {
                        }

                        @Override
                        public void providerDisabled() {
                        }
                    });

                    // The dialog receives the starting latitude and longitude in its arguments
                    // bundle.
                    dialogFragment.show(ft, "dialog");
                    dialogFragment.setArguments(b);
                } else {
                    // Without an activity, the location is saved and shown directly, with no
                    // confirmation.
                    String mapText = "Lat: " + lat + "  Lng: " + lng;
                    try {
                        Geocoder geocoder = new Geocoder(mContext.getApplicationContext(), Locale.getDefault());
                        List<Address> addresses;
                        addresses = geocoder.getFromLocation(lat, lng, 1);
                        if (addresses != null && !addresses.isEmpty()) {
                            Address address = addresses.get(0);
                            mapText = mapText + "  Address: " + address.getAddressLine(0);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    TextView map = viewGroup.findViewById(R.id.tv_map);
                    put(item, (index != -1 ? index : 0), mapText);
                    ImageView mapImage = viewGroup.findViewById(R.id.iv_map);
                    showStaticGMap(mapImage, lat, lng);
                    map.setText(mapText);
                }
            }
        }
    }

    /**
     * Progress text from the location provider goes to child 2 of geoImage rows, or to tv_map
     * otherwise.
     */
    @Override
    public void addText(String txt, Object... args) {
        if (args != null && args.length >= 2) {
            ViewGroup viewGroup = (ViewGroup) args[0];
            Questions item = (Questions) args[1];
            if (item.QuestionType.equals("geoImage")) {
                TextView latlng = (TextView) viewGroup.getChildAt(2);
                latlng.setText(txt);
            } else {
                TextView map = viewGroup.findViewById(R.id.tv_map);
                map.setText(txt);
            }
        }
    }

    /**
     * Shows the enable-GPS string, or the built-in English text when no resources are available.
     */
    @Override
    public void providerDisabled() {
        Context context = getContext();
        String msg = context != null && context.getResources() != null ?
                context.getResources().getString(R.string.enable_gps) : "Please Enable GPS from Settings.";
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * The spinner reports its question as the first argument, and the connected flag is set for
     * this adapter's slot (0 for top-level).
     */
    @Override
    public void onAdapterConnect(Object... objects) {
        Questions item = (Questions) objects[0];
        item.isConnected.put((index != -1 ? index : 0), true);
    }

    /**
     * Writes the picked date into the shared date field and rebinds; it stores no answer itself.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        final Calendar newDate = Calendar.getInstance();
        newDate.set(year, month, dayOfMonth);
        date.setText(dateformat.format(newDate.getTime()));
        notifyDataSetChanged();
    }

    //Save Answer from CustomDialog
    @Override
    public void onClick(int startDValue, int endDayValue, Questions item) {
        // The start value is incremented before the text is joined, so (2, 5) stores "3-5".
        put(item, (parentQuestionNumber == 0 ? 0 : index), startDValue + 1 + "-" + endDayValue);
        notifyDataSetChanged();
    }

    /**
     * Adds a position-type value at the slot. If the question is marked IsAnomaly, FormActivity
     * checks it, with its repeater's rCount (or 0 for top-level). Failures are logged and
     * swallowed.
     */
    private void add(Questions item, int index, int value) {
        if (item != null) try {
            item.add(index, value);
            Log.d(TAG, "proceedQ= " + item.toString());
            if (item.IsAnomaly) {
                int repeatCount = item.RepeatDependence > 0 ? getItem(item.RepeatDependence - 1).rCount : 0;
                ((FormActivity) mContext).checkAnamoly(item, index, repeatCount);
            }

        } catch (Exception e) {
            Log.e("d", String.valueOf(e.getMessage()));
        }
    }

    /**
     * Stores a text answer at the slot and runs the same anomaly check as add. Failures are
     * logged.
     */
    private void put(Questions item, int index, String value) {
        if (item != null) try {
            item.put(index, value);
            if (item.IsAnomaly) {
                int repeatCount = item.RepeatDependence > 0 ? getItem(item.RepeatDependence - 1).rCount : 0;
                ((FormActivity) mContext).checkAnamoly(item, index, repeatCount);
            }
        } catch (Exception e) {
            Log.d("k", String.valueOf(e.getMessage()));
        }
    }

    // Counts the nesting depth of the cascade JSON saved for this form.
    private void getCascadinglevels() {
        AppPreference.getlist("selectedqID");
        String path = ((FormActivity) getContext()).getqIDWithVersion() + "cascade";

        // The walk enters the first key that holds an object at each level and counts one per
        // level. On reaching an array it counts one more and stops. {"A":{"B":["x"]}} gives 3.
        cslevel = 0;
        JSONObject CASCADE = null;
        String s1 = AppPreference.getcascade(path);
        if (s1 != null) {
            try {
                CASCADE = new JSONObject(s1);
                if (CASCADE != null && CASCADE.length() > 0) {
                    main:
                    while (true) {
                        if (CASCADE != null) {
                            cslevel++;
                            Iterator<String> keys = CASCADE.keys();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                if (CASCADE.get(key) instanceof JSONObject) {
                                    CASCADE = CASCADE.getJSONObject(key);
                                    break;
                                } else if (CASCADE.get(key) instanceof JSONArray) {
                                    cslevel++;
                                    break main;
                                }

                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads a static map image at the given point, sized to half the screen width by a sixth of
     * its height at scale 2. A 1080×2160 screen requests 540×360. If loading fails or there is no
     * window manager, the image view is hidden.
     */
    private void showStaticGMap(ImageView imageView, double lat, double lng) {
        if (imageView == null)
            return;
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);
            int width = point.x;
            int height = point.y;
            String url = "http://maps.google.com/maps/api/staticmap?center=" + lat + "," + lng +
                    "&zoom=17&size=" + (width / 2) + "x" + (height / 6) +
                    "&scale=2&key=YOUR_API_KEY" +
                    "&markers=color:red|" + lat + "," + lng;

            Picasso.get().load(url).into(imageView, new Callback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(Exception e) {
                    e.printStackTrace();
                    imageView.setVisibility(View.GONE);
                }
            });
        } else
            imageView.setVisibility(View.GONE);
    }

    /**
     * returning the temporary audio file for the current question
     */
    private File getOutputMediaFile() {

        // External sdcard location
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), AUDIO_DIRECTORY_NAME);

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            // Returns null when the audio folder cannot be created; the recorder then gets no
            // output file.
            if (!mediaStorageDir.mkdirs()) {
                Log.d(TAG, "Oops! Failed create "
                        + AUDIO_DIRECTORY_NAME + " directory");
                return null;
            }
        }

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());

        // The name depends only on questionNo, so re-recording the same question reuses one file,
        // and the audio bind finds it under the same name.
        File mediaFile = new File(mediaStorageDir.getPath() + File.separator
                + "AUD_" + "temp" + questionNo + ".mp3");
        return mediaFile;
    }

    private String getResultAudioPath() {

        // External sdcard location
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), AUDIO_DIRECTORY_NAME);

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            // Returns null when the folder cannot be created, and FormActivity.AudioParams
            // receives that null.
            if (!mediaStorageDir.mkdirs()) {
                Log.d(TAG, "Oops! Failed create "
                        + AUDIO_DIRECTORY_NAME + " directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());

        // The result name is timestamped, for example "AUD_yyyyMMdd_HHmmss.mp3". Only the path is
        // built here; no file is created.
        File mediaFile = new File(mediaStorageDir.getPath() + File.separator
                + "AUD_" + timeStamp + ".mp3");
        return mediaFile.getPath();
    }

    /**
     * id -1 edits a single time, 0 the start of a range and 1 its end. The other part is kept from
     * the answer passed in, and the result is written to the slot given by timeStampIndex (0 when
     * -1).
     */
    private void openTimePickerDialog(TextView choose_time_tv, int timeStampIndex, Questions fItem, String time, int id) {
        String start = null, end = null;
        // For range ids, the picker starts from the part being edited; when there is no dash, time
        // becomes null and the picker opens at the current time.
        if (id > -1 && time != null) {
            String[] parts = time.split("-", 2);
            String selected = null;
            if (parts.length > 1) {
                start = parts[0];
                end = parts[1];
                if (start != null)
                    start = start.trim();
                if (end != null)
                    end = end.trim();

                switch (id) {
                    case 0:
                        selected = start;
                        break;
                    case 1:
                        selected = end;
                        break;

                }
            }
            time = selected;
        }
        final String finalStart = start;
        final String finalEnd = end;

        //Get the current time
        final Calendar calendar1 = Calendar.getInstance();
        if (time != null) {
            // Stored times are parsed with "hh:mm aa". Only the hour and minute seed the picker,
            // and a parse failure leaves the current time.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm aa", Locale.getDefault());
            try {
                calendar1.setTime(simpleDateFormat.parse(time));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        int hour = calendar1.get(Calendar.HOUR_OF_DAY);
        int minute = calendar1.get(Calendar.MINUTE);

        TimePickerDialog timePickerDialog = null;

        timePickerDialog = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minutes) {
                if (choose_time_tv != null) {

                    Resources resources = getContext().getResources();
                    String time = getTime(hourOfDay, minutes);
                    boolean correctRange = true;
                    String error = resources.getString(R.string.server_error);
                    if (id > -1) {
                        SimpleDateFormat simpleDateFormat = new
                                SimpleDateFormat("hh:mm aa",
                                Locale.getDefault());
                        try {
                            // The new time is paired with the saved other end: it is the start for
                            // id 0 and the end for id 1.
                            Date enteredTime = simpleDateFormat.parse(time);
                            Date date = null, date2 = null;
                            switch (id) {
                                case 0:
                                    date2 = enteredTime;
                                    date = finalEnd != null ? simpleDateFormat.parse(finalEnd) : null;
                                    break;
                                case 1:
                                    date = enteredTime;
                                    date2 = finalStart != null ?
                                            simpleDateFormat.parse(finalStart) : null;
                                    break;

                            }
                            if (date != null && date2 != null) {
                                // A compareTimes result of 0 or less (start against end) is
                                // accepted; a positive one is rejected with the invalid-range
                                // message.
                                int timeCompareResult = AppUtil.compareTimes(date2, date);
                                if (timeCompareResult <= 0) {
                                    correctRange = true;
                                } else {
                                    correctRange = false;
                                    error = resources.getString(R.string.invaid_range);
                                }
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                            // An unparseable time rejects the pick with the generic error toast.
                            correctRange = false;
                        }
                    }

                    if (correctRange) {
                        choose_time_tv.setText(time);
                        String startText = finalStart == null ? "" : finalStart;
                        String endText = finalEnd == null ? "" : finalEnd;
                        // A start pick stores "time - end", an end pick "start - time", and id -1
                        // the bare time.
                        switch (id) {
                            case 0:
                                time = String.format("%s %s %s", time, "-", endText);
                                break;
                            case 1:
                                time = String.format("%s %s %s", startText, "-", time);
                                break;
                        }
                        System.out.println(time);
                        if (timeStampIndex > -1) {
                            fItem.answer.put(timeStampIndex, time);
                        } else {
                            fItem.answer.put(0, time);
                        }
                    } else {
                        AppUtil.showCustomToast(error, Toast.LENGTH_SHORT, R.color.error, R.color.white, getContext());
                    }
                }
            }
        }, hour, minute, false);
        timePickerDialog.show();
    }

    /**
     * Formats in the "h:mm a" pattern with the default locale; for example, 14:05 shows as "2:05
     * PM" in English.
     */
    private String getTime(int hr, int min) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hr);
        cal.set(Calendar.MINUTE, min);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("h:mm a", Locale.getDefault());
        return simpleDateFormat.format(cal.getTime());
    }

    /**
     * Starts recording into CurrentAudioFile, creating the per-question temporary file when it is
     * null. The path is recorded in FormActivity under questionNo, and the buttons switch to the
     * stop state before the recorder starts.
     */
    public void onAudioPermissionGrantedStartRecorder() {
        try {
            audioAbortRecording.setVisibility(View.VISIBLE);
            audioRecorderButton.setVisibility(View.GONE);
            isRecording = true;
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            if (CurrentAudioFile == null) {
                CurrentAudioFile = getOutputMediaFile();
            }
            if (CurrentAudioFile != null) {
                mediaRecorder.setOutputFile(CurrentAudioFile.getAbsolutePath());
                ((FormActivity) getContext()).setAudio_filepaths(questionNo, CurrentAudioFile.getAbsolutePath());
            }
            mediaRecorder.prepare();
            mediaRecorder.start();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Points the answer at the local copy (slot, or 0 for top-level) and tells FormActivity the
     * row id, file name, original URL and media kind.
     */
    private void processMediaRestore(Questions item, int index, String s1, String image, String url, String type) {
        final int repeatSlot = item.RepeatDependence == 0 ? -1
                : index;

        String id = String.valueOf(item.QuestionNumber);
        id = repeatSlot > -1 ? id + repeatSlot : id;
        if (repeatSlot > -1)
            item.answer.put(repeatSlot, s1);
        else
            item.answer.put(0, s1);

        FormActivity formActivity = null;
        if (getContext() instanceof FormActivity)
            formActivity = (FormActivity) getContext();
        if (formActivity != null) {
            formActivity.restoreSavedMediaMap(id, image, url, type);
        }
    }

    /**
     * True only when both names are given and the file exists inside that folder under external
     * storage.
     */
    private boolean checkIfMediaExists(String file, String path) {
        if (file != null && path != null) {
            File location = new File(Environment.getExternalStorageDirectory(), path);
            if (location.exists()) {
                String currentFile = String.format("%s%s%s", location.getPath(),
                        File.separator, file);
                File imageFile = new File(currentFile);
                return imageFile.exists();
            }
        }
        return false;
    }

    /**
     * Builds the folder path under external storage without creating it.
     */
    private String getMediaDirectory(String path) {
        File directory = new File(Environment.getExternalStorageDirectory(), path);
        return directory.getPath();
    }

    /**
     * Ignores empty paths and contexts other than FormActivity.
     */
    private void openImageFullscreen(String imageURL) {
        FormActivity formActivity = getContext() instanceof FormActivity
                ? ((FormActivity) getContext()) : null;
        if (imageURL != null && imageURL.length() > 0 && formActivity != null) {
            formActivity.openImageFullscreen(imageURL);
        }
    }

    /**
     * Keeps a whole-number range in order and stores it as "start - end" at tabIndex (0 when -1).
     * One instance watches each field, and both share the same fields and question.
     */
    private class NumericRangeTextWatcher implements TextWatcher {

        final String delimiter = "-";
        final String error;
        Resources resources;
        View view;
        Questions item;
        CustomEditText etSubStart;
        CustomEditText etSubEnd;
        TextView maxRangeError;
        int tabIndex;
        String answer;
        int limit;

        NumericRangeTextWatcher(View view, Questions item, CustomEditText etSubStart, CustomEditText etSubEnd, TextView maxRangeError, int tabIndex) {
            resources = getContext().getResources();
            error = resources.getString(R.string.invaid_range);
            this.view = view;
            this.item = item;
            this.etSubStart = etSubStart;
            this.etSubEnd = etSubEnd;
            this.maxRangeError = maxRangeError;
            limit = item.MaximumChoiceCharacters;
            this.tabIndex = tabIndex;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // A non-null tag on either field means bindView is restoring text, so the change is
            // not saved.
            if (etSubStart.getTag() != null || etSubEnd.getTag() != null)
                return;
            String value = s.toString();
            switch (view.getId()) {
                case R.id.et_sub_start:

                    // Clearing the start also clears and disables the end, and stores null.
                    int start = value.length() > 0 ? Integer.parseInt(value) : -1;
                    if (start > -1) {
                        String end = etSubEnd.getEditableText().toString();
                        if (end.length() > 0) {
                            // A start above the end drops the last typed digit. With end 50,
                            // typing "57" falls back to "5", and that setText runs this watcher
                            // again, which stores "5 - 50".
                            if (start > Integer.parseInt(end)) {
                                String endValue = value.substring(0,
                                        value.length() - 1);
                                etSubStart.setText(endValue);
                                etSubStart.setSelection(endValue.length());
                                AppUtil.showCustomToast(error, Toast.LENGTH_SHORT,
                                        R.color.error, R.color.white, getContext());
                                return;
                            } else {
                                if (maxRangeError != null) {
                                    maxRangeError.setVisibility(gone);
                                }
                            }
                        }
                        etSubEnd.setEnabled(true);
                        answer = String.format("%s %s %s", value, delimiter, end);
                    } else {
                        etSubEnd.setText("");
                        etSubEnd.setEnabled(false);
                        answer = null;
                    }
                    System.out.println(answer);
                    if (tabIndex > -1) {
                        item.answer.put(tabIndex, answer);
                    } else {
                        item.answer.put(0, answer);
                    }
                    break;
                case R.id.et_sub_end:

                    String startText = etSubStart.getText().toString();
                    // An empty end counts as 0. An end below the start shows the error and stores
                    // the start with an empty end; for example, start 10 and end 5 store "10 - ".
                    int end = value.length() > 0 ? Integer.parseInt(value) : 0;
                    int visibility = gone;
                    if (startText.length() > 0) {
                        if (end < Integer.parseInt(startText)) {
                            visibility = visible;
                            answer = String.format("%s %s %s", startText, delimiter, "");
                        } else {
                            answer = String.format("%s %s %s", startText, delimiter, value);
                        }
                    } else {
                        answer = null;
                    }
                    if (maxRangeError != null) {
                        maxRangeError.setText(error);
                        maxRangeError.setVisibility(visibility);
                    }
                    System.out.println(answer);
                    if (tabIndex > -1) {
                        item.answer.put(tabIndex, answer);
                    } else {
                        item.answer.put(0, answer);
                    }
                    break;
            }
        }
    }

    /**
     * Accepts an edit only when the text before the edit matches the pattern and the resulting
     * number is not above digitsBeforeZero, which works as a maximum value. With 100, "99.5" is
     * accepted and "150" is dropped.
     */
    public class DecimalDigitsInputFilter implements InputFilter {

        Pattern mPattern;
        int digitsBeforeZero;

        public DecimalDigitsInputFilter(int digitsBeforeZero, int digitsAfterZero) {
            this.digitsBeforeZero = digitsBeforeZero;
            // The pattern also matches empty text or a lone dot. With 2 as the second argument,
            // the text before an edit may hold one decimal, so the result can reach two: "9.5"
            // accepts "9.52", and the next digit is refused.
            mPattern = Pattern.compile("[0-9]{0," + (digitsBeforeZero - 1) + "}+((\\.[0-9]{0," + (digitsAfterZero - 1) + "})?)||(\\.)?");
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // The match runs on dest, the text before the edit; source1 is the text as it would be
            // after it.
            Matcher matcher = mPattern.matcher(dest);
            String source1 = "" + dest.subSequence(0, dstart) + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
            double num = 0;
            if (source1.length() > 0) {
                try {
                    // Text that does not parse, such as ".", leaves num at 0, so only the pattern
                    // decides.
                    num = Double.parseDouble(source1);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            // Returning "" rejects the typed characters, and null keeps them unchanged.
            if (!matcher.matches() || num > digitsBeforeZero)
                return "";
            return null;
        }
    }
}
