/*
 * Restores surveys from a JSON backup into the app's local survey store, in two passes. flatMap
 * indexes each backup item's questionnaire and cascade definitions by keys shaped like id_vN, and
 * process uses those two indexes to rebuild each survey not already on disk, filling its answers
 * into the questionnaire content, computing totals when they are missing and adding it to the
 * Store on the main thread. Both passes run one thread per input item through the nested Executor
 * and Worker, collect results into locked shared objects and flags that are only ever set to true,
 * and block the caller with a spin loop until a callback reports the outcome to the delegate.
 */
package org.zalvelor.surveymanager.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.zalvelor.surveymanager.model.DataCollect;
import org.zalvelor.surveymanager.model.DataManager;
import org.zalvelor.surveymanager.model.GeoLoc;
import org.zalvelor.surveymanager.model.Question;
import org.zalvelor.surveymanager.model.Questions;
import org.zalvelor.surveymanager.preference.AppPreference;

public class RestoreSurveysProcessor {

    /**
     * Needed for the disk lookup of existing surveys, the main-thread Handler, the Geocoder and
     * AppUtil's JSON parsing.
     */
    Context context;

    /**
     * The same key is read as an int from questionnaire items in flatMap and as a string from
     * surveys in process.
     */
    private static final String VERSION = "version";

    public RestoreSurveysProcessor(Context context) {
        this.context = context;
    }

    /**
     * Each item must carry an int version and three parallel arrays, questionaire, cascade and
     * qIDs, matched by position; results reach the delegate only through onComplete, and flatMap
     * does not return until the Executor's callback has cleared the processing flag.
     */
    public void flatMap(JSONArray array, final IRestoreSurveysProcessQuestionnaire delegate){

        // Items are added before any field is read, so an item whose parsing fails later still
        // appears in the list handed to the delegate.
        final List<JSONObject> list = new ArrayList<>();
        final JSONObject questionnaires = new JSONObject();
        final JSONObject cascade = new JSONObject();

        final AtomicBoolean processing = new AtomicBoolean(true);

        Executor.Builder builder = new Executor.Builder();

        // A one-element array so the anonymous tasks can set it; any failure, whether reading the
        // item or inside a task, sets it while the remaining items are still processed.
        final boolean[] error = {false};
        final int total = array.length();

        // An element that is not a JSON object makes getJSONObject throw, so no task is queued for
        // it and only the error flag records it.
        for(int i = 0; i < total; i++){

            try{

                final JSONObject item = array.getJSONObject(i);

                // Tasks run concurrently, so list, questionnaires and cascade are filled from
                // several threads at once, each under its own lock, and the order of list follows
                // thread timing rather than the input order.
                builder.add(new Runnable() {
                    @Override
                    public void run() {
                        try{

                            synchronized (list) {
                                list.add(item);
                            }

                            // A missing version, questionaire, cascade or qIDs field throws here,
                            // before any entry for this item is stored.
                            int version = item.getInt(VERSION);
                            JSONArray questionnaire = item.getJSONArray("questionaire");
                            JSONArray cascades = item.getJSONArray("cascade");
                            JSONArray qIDs = item.getJSONArray("qIDs");

                            // qIDs drives the loop; questionnaire or cascade entries past its
                            // length are ignored.
                            int questionCount = qIDs.length();

                            for(int index = 0; index < questionCount; index++){

                                // get the questionnaire id (call it `qk`)
                                String qk = qIDs.getString(index);

                                // When a qID has no entry at the same position in both arrays the
                                // task stops here, but entries already stored for earlier
                                // positions of the same item stay in the maps.
                                if(!(index < questionnaire.length() && index < cascades.length()))
                                    throw new JSONException("Index out of bound exception");

                                // map the questionnaire and cascading json array into json object
                                JSONArray qKV = questionnaire.getJSONArray(index);
                                // Key format is the id plus "_v" and the version, e.g. id "12"
                                // with version 3 gives "12_v3"; process looks entries up by the
                                // same shape, so both formats must stay in step (ASCII digits in
                                // every device language).
                                String key = String.format(Locale.ROOT, "%s_v%d", qk, version);

                                // Two items producing the same key overwrite each other, and which
                                // one remains depends on which thread writes last.
                                synchronized (questionnaires) {
                                    questionnaires.put(key, qKV);
                                }

                                // A cascade entry that is neither an array nor an object (a
                                // string, number or null) is skipped with no error, yet the
                                // questionnaire for this key is still stored; process later fails
                                // any survey using that key because it finds no cascade.
                                Object cascadeObj = cascades.get(index);

                                if(cascadeObj instanceof JSONArray){
                                    JSONArray ck = cascades.getJSONArray(index);
                                    synchronized (cascade) {
                                        cascade.put(key, ck);
                                    }
                                }
                                else if(cascadeObj instanceof JSONObject){
                                    JSONObject ck = cascades.getJSONObject(index);
                                    synchronized (cascade) {
                                        cascade.put(key, ck);
                                    }
                                }

                            }

                        }

                        catch (Exception ex){
                            ex.printStackTrace();
                            error[0] = true;
                        }
                    }
                });

            }

            catch (Exception ex){
                ex.printStackTrace();
                error[0] = true;
            }
        }

        // Runs on the Executor thread once every task has finished.
        builder.callback(new Executor.Callback() {
            @Override
            public void onComplete() {
                System.out.println("All TASK COMPLETED");
                // The flag drops before the delegate is called, so the spin loop below can end and
                // flatMap return while the delegate is still running on the Executor thread.
                processing.set(false);
                delegate.onComplete(error[0], questionnaires, cascade, list);
            }
        }).build().execute();

        // Keeps the calling thread busy until the callback clears the flag; the delegate is never
        // called on this thread.
        while (processing.get()){}
        System.out.println("Program Terminates");
    }

    /**
     * Expects questionnaires and cascading keyed as flatMap builds them; each survey is rebuilt in
     * its own task, and the delegate gets the error flag, the input count, the number restored and
     * whether any survey was missing from disk.
     */
    public void process(JSONArray array, JSONObject questionnaires, JSONObject cascading, IRestoreSurveysCallback delegate){

        this.mCallback = delegate;

        // callback payload
        final boolean[] restoration = {false};
        // Counts every input element, including ones that fail or are skipped because they already
        // exist on disk.
        final int total = array.length();
        final int[] restored = {0};

        final AtomicBoolean processing = new AtomicBoolean(true);
        Executor.Builder builder = new Executor.Builder();

        final int length = array.length();
        final boolean[] error = {false};
        final int[] index = {0};

        while (index[0] < length){

            try {

                final JSONObject json = array.getJSONObject(index[0]);


                builder.add(new Runnable() {
                    @Override
                    public void run() {

                        try{

                            // A survey without surveyType is reported as an error and not
                            // restored.
                            if(!json.has("surveyType") || json.getString("surveyType") == null)
                                throw new Exception();

                            final String questionnaireId = json.getString("surveyType");
                            String surveyName = json.getString("SurveyID");

                            DataManager dataManager = null;
                            // A survey whose SurveyID already has a saved DataManager on disk is
                            // skipped silently: no error, no count, and restoration stays as it
                            // is.
                            dataManager = (DataManager) DataUtils.getFileFromDisk(context, surveyName);
                            if(dataManager != null)
                                return;

                            // Set before any later step can fail, so the delegate can see
                            // restoration true even when this survey ends in an error.
                            restoration[0] = true;

                            // The survey's version string must carry the leading v for the key to
                            // match flatMap's shape: questionnaire 12 with version v3 gives 12_v3,
                            // while a bare 3 gives 12_3, which flatMap never writes, so listAnswer
                            // stays null and the task fails; a missing version becomes v0.
                            String version = "v0";
                            if(json.has(VERSION) && json.getString(VERSION) != null)
                                version = json.getString(VERSION);

                            String questionnaireKey = String.format("%s_%s", questionnaireId, version);

                            String listAnswer = null;
                            String cascadeAnswer = null;

                            if(questionnaires.has(questionnaireKey))
                                listAnswer = questionnaires.getJSONArray(questionnaireKey).toString();

                            if(cascading.has(questionnaireKey)){

                                Object cascade = cascading.get(questionnaireKey);

                                if(cascade instanceof JSONArray)
                                    cascadeAnswer = cascading.getJSONArray(questionnaireKey).toString();
                                else if(cascade instanceof JSONObject)
                                    cascadeAnswer = cascading.getJSONObject(questionnaireKey).toString();

                            }

                            // Without a questionnaire definition for the key the survey cannot be
                            // rebuilt, so it is reported as an error.
                            if(listAnswer == null)
                                throw new Exception();

                            // Stored under the key plus list, e.g. 12_v3list; this happens before
                            // the cascade check, so a survey lacking a cascade still leaves its
                            // list saved in preferences while being reported as an error.
                            AppPreference.savelist(listAnswer, questionnaireKey+"list");

                            if(cascadeAnswer == null)
                                throw new Exception();

                            AppPreference.savecascade(cascadeAnswer, questionnaireKey+"cascade");

                            Questions[] questionnaireContent = AppUtil.getObjectViaJson(context,
                                    listAnswer, Questions[].class);

                            // Gson reads every matching field from the raw survey JSON; the
                            // setters below then overwrite the fields taken explicitly from the
                            // JSON.
                            DataCollect dataCollect = new Gson().fromJson(json.toString(), DataCollect.class);

                            Object[] count = new  Object[1000];
                            for(int i = 0; i < count.length; i++)
                                count[i] = 0;

                            dataCollect.setCount(count);
                            // Each of these getters throws when its field is missing, which fails
                            // the whole survey after the preferences were already saved.
                            double latitude = json.getDouble("latitude");
                            double longitude = json.getDouble("longitude");
                            String profileName = json.getString("profileName");
                            long surveyTime = json.getLong("surveyTime");
                            String surveyType = json.getString("surveyType");
                            String syncTime = json.getString("syncTime");
                            String userName = json.getString("userName");
                            String updatedTime = json.getString("updatedTime");
                            // One null slot per question for the initial and final times.
                            Object[] itime = new Object[questionnaireContent.length];
                            Object[] ftime = new Object[questionnaireContent.length];
                            ArrayList<Object> initialtime = new ArrayList<>(Arrays.asList(itime));
                            ArrayList<Object> finaltime = new ArrayList<>(Arrays.asList(ftime));

                            dataCollect.setLatitude(latitude);
                            dataCollect.setLongitude(longitude);
                            dataCollect.setProfileName(profileName);
                            dataCollect.setqID(questionnaireId);
                            dataCollect.setSurveyName(surveyName);
                            dataCollect.setSurveyTime(surveyTime);
                            dataCollect.setSurveyType(surveyType);
                            dataCollect.setSurveyVal("Sy");
                            dataCollect.setSyncTime(syncTime);
                            dataCollect.setUserName(userName);
                            dataCollect.setUpdatedTime(updatedTime);
                            dataCollect.setItime(itime);
                            dataCollect.setFtime(ftime);
                            dataCollect.setInitialtime(initialtime);
                            dataCollect.setFinaltime(finaltime);
                            dataCollect.setVersion(version);

                            // fill the answers from dataCollect to Questionnaire Content
                            fillAnswer(questionnaireContent, dataCollect);

                            final Questions[] finalQuestionnaireContent = questionnaireContent;
                            ArrayList<Questions> questionList = new ArrayList<>(Arrays.asList(
                                    finalQuestionnaireContent));
                            Question mQuestion = new Question(questionList);
                            ArrayList<Object> answers = mQuestion.getAnswers();

                            final DataCollect finalDataCollect = dataCollect;
                            final DataManager finalDataManager = new DataManager(false, answers, surveyName,
                                    surveyType, "Sy", userName, updatedTime, "false", surveyTime,
                                    initialtime, finaltime, count, itime, ftime, new Object[]{}, profileName);

                            // compute the totals only when the restored survey lacks any of them
                            for (String key: Arrays.asList("tq","ta","tmq","tma"))
                                if(!json.has(key)){
                                    // calculate replaces finalDataCollect's answers with the
                                    // DataManager's and writes tq, ta, tmq and tma; when the JSON
                                    // held all four, the values Gson read are kept, and the break
                                    // keeps calculate to a single run.
                                    calculate(finalDataCollect, finalDataManager, questionList);
                                    break;
                                }

                            // the survey is added to the store on the main thread
                            new Handler(context.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // restored is incremented right after this is queued, so the
                                    // count handed to the delegate can include surveys still
                                    // waiting here; if process itself runs on the main thread, its
                                    // spin loop holds that thread and every queued addition runs
                                    // only after process returns.
                                    Store.instance().addNewSurvey(finalDataCollect, finalDataManager);
                                }
                            });

                            // This counter is raised from several task threads, so under its
                            // lock; the error and restoration flags are only ever set to true.
                            synchronized (restored) {
                                restored[0]++;
                            }

                        }

                        catch (Exception ex){

                            ex.printStackTrace();
                            error[0] = true;
                        }
                    }
                });

            }

            catch (JSONException ex){
                // An element that is not a JSON object gets no task; the index still advances
                // below, so the loop moves on.
                ex.printStackTrace();
                error[0] = true;
            }

            // Kept outside the try so a failing element cannot stall the loop on the same index.
            index[0] = index[0] + 1;
        }

        builder.callback(new Executor.Callback() {
            @Override
            public void onComplete() {
                System.out.println("All TASK COMPLETED");
                // As in flatMap, the flag is cleared before the delegate runs, so process may
                // return while the delegate is still running on the Executor thread.
                processing.set(false);
                delegate.onComplete(error[0], total, restored[0], restoration[0]);
            }
        }).build().execute();

        // Blocks the calling thread until all survey tasks have finished.
        while (processing.get()){}
        System.out.println("Program Terminates");
    }

    /**
     * this method is responsible for filling the restored survey answer,
     * @param questions content of the questionnaire with answer map (repeater)
     * @param item data represent the restored survey
     */
    private void fillAnswer(Questions[] questions, DataCollect item){

        try {
            // Answers line up with questions by position; more answers than questions makes
            // questions[index] throw, which the outer catch turns into a stack trace and leaves
            // every later answer unfilled.
            List<Object> answers = item.getQuestion();
            for(int index = 0; index < answers.size(); index++){

                Object data = answers.get(index);

                // A null answer leaves that question exactly as parsed from the questionnaire.
                if(data != null){

                    Questions question = questions[index];

                    // A repeater's answer is its repetition count, read by Gson as e.g. 3.0; a value
                    // that is not a number keeps rCount unchanged while still storing the text answer.
                    if(question.Repeater){

                        // A repeater keeps its own answer in slot 0 only.
                        question.isVisible.put(0, true);
                        question.answer.put(0, String.valueOf(data));

                        try {
                            question.rCount = (int) Double.parseDouble(String.valueOf(data));
                        }

                        catch (Exception ignore){}

                        continue;

                    }

                    // RepeatDependence is the one-based position of the repeater; its rCount is
                    // read here, so it is already restored only when the repeater sits at a lower
                    // position, since this loop walks in order.
                    if(question.RepeatDependence > 0) {

                        // A repeat-dependent answer that is not a list is ignored.
                        if(data instanceof ArrayList) {

                            ArrayList<Object> response = (ArrayList<Object>) data;
                            Questions repeater = questions[question.RepeatDependence-1];

                            // Fills repetitions up to the smaller of rCount and the response size:
                            // rCount 3 with a two-element response fills repeat indexes 0 and 1.
                            for (int i = 0; i < repeater.rCount; i++)
                                if(response.size() > i)
                                    fillAnsBaseOnIndex(answers, response.get(i), question, i);

                        }
                    }
                    else {

                        fillAnsBaseOnIndex(answers, data, question, 0);

                    }

                }
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * this method is responsible for filling the restored survey answer,
     * @param answers answer from the restored survey
     * @param data single answer denoted by repeat index `repeatIndex`
     * @param question question content
     * @param repeatIndex repeat index of the answer
     */
    private void fillAnsBaseOnIndex(List<Object> answers, Object data, Questions question, int repeatIndex){

        // if data is null, return
        if(data == null)
            return;

        // wrap in try/catch and print the stack trace for easy debugging
        try{

            // Set before the type-specific handling, so the slot stays visible even when
            // converting the value fails.
            question.isVisible.put(repeatIndex, true);
            switch (question.QuestionType) {
                case "Selected Dropdown":
                {
                    question.isConnected.put(repeatIndex, true);
                    try{
                        // A value such as "2.0" becomes 2; text like "abc" fails both parses, the
                        // second exception reaches the outer catch, and the slot ends up connected
                        // with no value added.
                        question.add(repeatIndex, ((Double) Double.parseDouble(data.toString())).intValue());
                    }

                    catch (NumberFormatException ex){
                        ex.printStackTrace();
                        question.add(repeatIndex, Integer.valueOf(data.toString()));
                    }

                    break;
                }

                case "Subjective":
                    question.answer.put(repeatIndex, String.valueOf(data));
                    break;
                case "Radio":
                {
                    // indexOf compares the raw answer with each option name; no match gives -1,
                    // which is still added.
                    int index = question.OptionNames.indexOf(data);
                    question.add(repeatIndex, index);
                    break;
                }

                case "Checkbox":
                {
                    // Only multi-choice checkboxes are restored; for any other the slot is just
                    // marked visible.
                    if (question.MaximumChoiceCharacters > 1) {

                        if (data instanceof String) {

                            // A plain string answer selects the last option.
                            int index = question.OptionNames.size() - 1;
                            question.add(repeatIndex, index);

                        }
                        else if (data instanceof ArrayList) {

                            // Each true position is added, so [false, true, true] adds 1 and 2; a
                            // null element throws on unboxing and the outer catch drops the
                            // remaining positions.
                            ArrayList<Boolean> mapping = (ArrayList<Boolean>) data;
                            int mSize = mapping.size();

                            for (int i = 0; i < mSize; i++) {

                                Boolean status = mapping.get(i);
                                if (status) {

                                    question.add(repeatIndex, i);

                                }

                            }
                        }

                    }

                    break;
                }

                case "Button":
                {
                    // Buttons ignore repeatIndex: they use slot 0 for isConnected and key answers
                    // by list position, so each call writes the same keys again.
                    if (data instanceof ArrayList) {
                        question.isConnected.put(0, true);
                        ArrayList<String> list = (ArrayList<String>) data;
                        for (int i = 0; i < list.size(); i++) {

                            question.answer.put(i, list.get(i));

                        }
                    }

                    break;
                }

                case "Picture Input":
                {
                    question.answer.put(repeatIndex, data.toString());
                    break;
                }

                case "Map":
                {
                    // A map with lat and lng becomes a GeoLoc string; any other value's text is
                    // taken as GeoLoc JSON as it stands.
                    if(data instanceof HashMap){

                        HashMap<String, Double> map = (HashMap<String, Double>) data;
                        question.geoLoc = new GeoLoc(map.get("lat"), map.get("lng")).toString();

                    }
                    else {
                        question.geoLoc = data.toString();
                    }

                    // When the text does not parse into a GeoLoc the stored answer is the empty
                    // address.
                    GeoLoc geoLoc = AppUtil.parseJson(question.geoLoc, GeoLoc.class);

                    String address = "";
                    double lat, lng;

                    if (geoLoc != null) {
                        lat = geoLoc.getLat();
                        lng = geoLoc.getLng();
                        // lat 1.5 and lng 2.0 give "Lat: 1.5  Lng: 2.0", to which the first
                        // geocoded address line is appended when the lookup finds one.
                        address = "Lat: " + lat + "  Lng: " + lng;

                        // get address from lat and lng
                        try {
                            // The Geocoder lookup blocks the task thread; an IOException leaves
                            // the coordinates-only text, while an out-of-range coordinate makes
                            // getFromLocation throw IllegalArgumentException, which the outer
                            // catch takes, so no answer is stored.
                            Geocoder geocoder = new Geocoder(context, Locale.getDefault());

                            List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);

                            if (addresses != null && !addresses.isEmpty())
                                address = address + "  Address: " + addresses.get(0).getAddressLine(0);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    question.answer.put(repeatIndex, address);
                    break;
                }

                default:
                    // Types without special handling store the value's text.
                    question.answer.put(repeatIndex, String.valueOf(data));
                    break;

            }

        }

        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * counts the questions, the answered questions, the mandatory questions and
     * the answered mandatory questions of the restored survey
     */
    private void calculate(DataCollect dataCollect, DataManager dataManager, ArrayList<Questions> questionsContents) {

        Gson gson = new Gson();

        int answered = 0;
        // Break questions are skipped only inside the loop, so tq still counts them.
        int total = questionsContents.size();

        int mANS = 0, mTOT = 0, imANS = 0;
        Boolean countsAsMandatory;

        // Counts are taken from the DataManager's answer list, which replaces the one Gson read
        // from the survey JSON.
        dataCollect.setQuestion(dataManager.getQuestion());

        List<Object> answers = dataCollect.getQuestion();
        for (int index = 0; index < total; index++) {
            // Positions without an answer are skipped; they still count toward the total.
            if (!(index < answers.size() && index < questionsContents.size()))
                continue;

            Object localAnswer = answers.get(index);
            Questions mQuestion = questionsContents.get(index);
            Boolean isMandatory = mQuestion.IsMandatory;
            Boolean isDependent = mQuestion.IsConditional;
            // QuestionParent is one-based; a conditional mandatory question needs a value from 1
            // up to the answer count, otherwise answers.get throws, and since calculate has no
            // catch the whole survey task fails.
            int dependentQuestionIndex = mQuestion.QuestionParent;

            if (mQuestion.QuestionType.equalsIgnoreCase("Break")) {
                continue;
            }

            countsAsMandatory = false;

            if (isMandatory) {

                // A mandatory question counts once: here, or below for a conditional one only when
                // its parent matches a dependent option.
                if (!isDependent) {
                    mTOT = mTOT + 1;
                    countsAsMandatory = true;
                }

                else {

                    // use parent question ID to fill corresponding answer location
                    dependentQuestionIndex = dependentQuestionIndex - 1;

                    // dependent questions processing block
                    Object parentQuestionAnswer = answers.get(dependentQuestionIndex);

                    // When the parent has no answer, the conditional mandatory question is not
                    // counted at all.
                    if (parentQuestionAnswer != null) {

                        Questions parent = questionsContents.get(dependentQuestionIndex);
                        String parentQuestionType = parent.QuestionType;
                        ArrayList<Object> parentAnswerList = new ArrayList<>();

                        int[] dependentOptions = mQuestion.OptionDependent;

                        // Repeat-dependent questions check as many repetitions as the repeater's
                        // rCount, and their parent answer must be a list or the cast throws out of
                        // calculate.
                        int maxRepeatLimit = 1;
                        if(mQuestion.RepeatDependence > 0)
                            maxRepeatLimit = questionsContents.get(mQuestion.RepeatDependence-1).rCount;

                        if(mQuestion.RepeatDependence > 0)
                            parentAnswerList = (ArrayList<Object>) parentQuestionAnswer;
                        else
                            parentAnswerList.add(parentQuestionAnswer);

                        Boolean isAnswerFound = false;

                        // The first repetition whose parent answer matches counts the question,
                        // and the break below stops further checks, so each question adds at most
                        // one to mTOT.
                        for (int dependentIndex = 0; dependentIndex < maxRepeatLimit; dependentIndex++) {

                            if(!(dependentIndex < parentAnswerList.size()))
                                continue;

                            Object pAnswer = parentAnswerList.get(dependentIndex);

                            // Parent types match by case-insensitive substring, so "Selected
                            // Dropdown" takes the dropdown branch.
                            if (parentQuestionType.toLowerCase().contains("radio")) {

                                if (pAnswer instanceof String) {
                                    List<String> parentOptionNames = parent.OptionNames;
                                    ArrayList<String> parentMappedOptionNameList = new ArrayList<>();

                                    // take the first parent options, one per dependent option
                                    for (int depIndex = 0; depIndex < dependentOptions.length; depIndex++) {
                                        if(depIndex < parentOptionNames.size())
                                            parentMappedOptionNameList.add(parentOptionNames.get(depIndex));
                                    }

                                    // With two dependent options and parent options Yes, No,
                                    // Maybe, only answers Yes or No make the question count.
                                    for (int i = 0; i < parentMappedOptionNameList.size(); i++) {

                                        if (pAnswer.equals(parentMappedOptionNameList.get(i))) {
                                            // count as dependent question
                                            mTOT++;
                                            isAnswerFound = true;
                                            countsAsMandatory = true;
                                            break;
                                        }
                                    }
                                }
                            }

                            else if (parentQuestionType.toLowerCase().contains("checkbox")) {

                                if (pAnswer instanceof ArrayList) {

                                    // The question counts when any listed option index is checked
                                    // in the parent's boolean list; indexes past the list's end
                                    // are ignored.
                                    for (int i : dependentOptions) {

                                        ArrayList<Boolean> parentCheckboxAns = (ArrayList<Boolean>) pAnswer;

                                        if (i < parentCheckboxAns.size()) {
                                            if (parentCheckboxAns.get(i)) {
                                                // count as mandatory question
                                                mTOT++;
                                                isAnswerFound = true;
                                                countsAsMandatory = true;
                                                break;
                                            }
                                        }

                                    }

                                }

                            }

                            else if (parentQuestionType.toLowerCase().contains("dropdown")) {

                                if (pAnswer instanceof Number) {
                                    // The cast needs an Integer; a Double answer fails the cast
                                    // and throws out of calculate.
                                    int i = (Integer) pAnswer;

                                    for (int dependent : dependentOptions) {
                                        if (dependent == i) {
                                            mTOT++;
                                            isAnswerFound = true;
                                            countsAsMandatory = true;
                                            break;
                                        }
                                    }
                                }

                            }

                            if(isAnswerFound)
                                break;

                        }

                    }

                }

            }

            if (localAnswer != null) {

                if (localAnswer instanceof String) {

                    // if "Rank" comes
                    if (mQuestion.QuestionType.equalsIgnoreCase("Rank")) {

                        // Rank answers are a JSON map from position to option; one that is an
                        // empty string counts as unanswered.
                        String rankString = ((String) localAnswer);
                        if(rankString.equals(""))
                            continue;

                        HashMap<Integer, String> mapping = gson.fromJson(rankString, new TypeToken<HashMap<Integer, String>>(){}.getType());

                        List<String> optionList = mQuestion.OptionNames;
                        int size = optionList.size();
                        int count = 0;

                        for (int i = 0; i < size; i++) {

                            String option = optionList.get(i);

                            if (option.trim().length() > 0) {
                                count++;
                            }

                        }

                        // Options {A, B, blank} give a count of 2, so a map of size 2 is answered
                        // and a map of size 1 is not.
                        if(mapping.size() != count)
                            continue;

                    }

                    else if (((String) localAnswer).length() <= 0)
                        continue;

                    answered++;

                    // imANS grows only for questions that were counted into mTOT above.
                    if (mQuestion.IsMandatory && countsAsMandatory) {
                        imANS++;
                    }

                    continue;

                }

                if (localAnswer instanceof Number) {
                    answered++;

                    if (mQuestion.IsMandatory && countsAsMandatory)
                        imANS++;

                    continue;
                }

                if (localAnswer instanceof ArrayList) {
                    // Every repetition of a repeat-dependent answer is checked; a null repetition
                    // ends the check at once as unanswered.
                    if (mQuestion.RepeatDependence > 0) {

                        // repeated answers: every repetition has to be answered

                        ArrayList<Object> data = (ArrayList<Object>) localAnswer;

                        int maxIterations = data.size();
                        // For types other than Checkbox, Button and Rank this array is never read,
                        // because none of their flags get set.
                        Boolean[] array = new Boolean[1];

                        if (mQuestion.QuestionType.equalsIgnoreCase("Checkbox") || mQuestion.QuestionType.equalsIgnoreCase("Button") ||
                                mQuestion.QuestionType.equalsIgnoreCase("Rank")) {

                            Boolean processTarget = true;
                            // Every repetition starts as unanswered (true) and is cleared when
                            // found valid.
                            array = new Boolean[maxIterations];
                            Arrays.fill(array, processTarget);

                        }

                        // an empty answer list counts as not answered
                        Boolean invalidResponse = maxIterations < 1;
                        Boolean isCheckbox = false, isButton = false, isRank = false;

                        for (int itemIndex = 0; itemIndex < maxIterations; itemIndex++) {

                            Object current = data.get(itemIndex);

                            // if the answer is null, it will be considered as invalid and type checking will be skipped
                            if(current == null){

                                invalidResponse = true;
                                break;

                            }

                            if (current instanceof ArrayList) {

                                if (mQuestion.QuestionType.equalsIgnoreCase("Checkbox")) {

                                    isCheckbox = true;
                                    int size = mQuestion.OptionNames.size();

                                    for (int optionIndex = 0; optionIndex < size; optionIndex++) {

                                        ArrayList<Boolean> mapping = (ArrayList<Boolean>) current;

                                        // The boolean list must be at least as long as the
                                        // options, or get throws out of calculate.
                                        if (mapping.get(optionIndex)) {
                                            invalidResponse = false;
                                            array[itemIndex] = false;
                                            break;
                                        }

                                    }

                                }

                                else if (mQuestion.QuestionType.equalsIgnoreCase("Button")) {

                                    isButton = true;
                                    // A Button repetition is valid only when none of its values is
                                    // null; an empty list leaves its slot true, so the answer
                                    // fails.
                                    for (int optionIndex = 0; optionIndex < ((ArrayList<Object>) current).size(); optionIndex++) {

                                        ArrayList<Object> opArray = (ArrayList<Object>) current;

                                        if (opArray.get(optionIndex) == null) {
                                            invalidResponse = true;
                                            array[itemIndex] = invalidResponse;
                                            break;
                                        }

                                        invalidResponse = false;
                                        array[itemIndex] = false;

                                    }

                                }

                            }

                            else if (current instanceof String) {

                                if (mQuestion.QuestionType.equalsIgnoreCase("Rank")) {

                                    isRank = true;
                                    String rankString = ((String) current);
                                    if(rankString.equals("")){

                                        invalidResponse = true;
                                        continue;
                                    }

                                    HashMap<Integer, String> mapping = gson.fromJson(rankString, new TypeToken<HashMap<Integer, String>>(){}.getType());

                                    List<String> optionList = mQuestion.OptionNames;
                                    int size = optionList.size();
                                    int count = 0;

                                    for (int i = 0; i < size; i++) {

                                        String option = optionList.get(i);

                                        if (option.trim().length() > 0) {
                                            count++;
                                        }

                                    }

                                    // Same completeness rule as for a single Rank answer, applied
                                    // per repetition.
                                    if(mapping.size() != count){

                                        invalidResponse = true;
                                        array[itemIndex] = invalidResponse;

                                        continue;
                                    }

                                    invalidResponse = false;
                                    array[itemIndex] = false;

                                }

                                // if the string is empty treat it as a invalid response [not answered]
                                else if (!(((String) current).length() > 0))
                                    invalidResponse = true;

                                else
                                    invalidResponse = false;

                            }

                            // a numeric answer counts as answered
                            else if(current instanceof Number){
                                invalidResponse = false;
                            }

                        }

                        // any unanswered repetition makes the whole answer invalid
                        if(isCheckbox || isButton || isRank) {

                            for (Boolean aBoolean : array)
                                if (aBoolean) {
                                    invalidResponse = true;
                                    break;
                                }

                        }

                        if(invalidResponse)
                            continue;

                    }

                    else if (mQuestion.QuestionType.equalsIgnoreCase("Checkbox")) {

                        // a checkbox counts once any of its options is checked
                        ArrayList<Boolean> checked = (ArrayList<Boolean>) localAnswer;
                        boolean anyChecked = false;
                        int size = mQuestion.OptionNames.size();

                        for (int optionIndex = 0; optionIndex < size; optionIndex++) {

                            // The checkbox list must be at least as long as the options, or get
                            // throws out of calculate.
                            if (checked.get(optionIndex)) {
                                anyChecked = true;
                                break;
                            }

                        }

                        if (!anyChecked)
                            continue;

                    }

                    else if (mQuestion.QuestionType.equalsIgnoreCase("Button")) {

                        // a button answer counts only when none of its values is missing
                        ArrayList<Object> values = (ArrayList<Object>) localAnswer;
                        boolean hasMissing = false;

                        // An empty button list has no missing values, so it counts as answered.
                        for (int valueIndex = 0; valueIndex < values.size(); valueIndex++) {

                            if (values.get(valueIndex) == null) {
                                hasMissing = true;
                                break;
                            }

                        }

                        if (hasMissing)
                            continue;

                    }

                    else
                        continue;

                    // Reached only by a valid repeated answer, a checkbox with a checked option or
                    // a button with no missing value; list answers of any other type were skipped
                    // by the else above.
                    answered++;

                    if (mQuestion.IsMandatory && countsAsMandatory)
                        imANS++;

                }

            }

        }

        // tq is every question, ta every answered one, tmq the mandatory ones that apply and tma
        // the answered ones among those.
        dataCollect.settq(total);
        dataCollect.setta(answered);
        dataCollect.settmq(mTOT);
        dataCollect.settma(imANS);

    }


    private IRestoreSurveysCallback mCallback;

    /**
     * restored counts surveys rebuilt in this call; restoration tells whether at least one survey
     * was not already on disk.
     */
    public interface IRestoreSurveysCallback{
        void onComplete(boolean error, int total, int restored, boolean restoration);
    }

    /**
     * Gets the key-indexed questionnaire and cascade maps plus the input items in completion
     * order.
     */
    public interface IRestoreSurveysProcessQuestionnaire{
        void onComplete(boolean error, JSONObject questionnaires, JSONObject cascade, List<JSONObject> list);
    }

    // lightweight async executor
    public static class Executor extends Thread {

        /**
         * One Worker per task, drained once when the Executor thread runs.
         */
        private ConcurrentLinkedQueue<Worker> workers;
        private CountDownLatch latch;
        private Callback callback;

        private Executor(List<Runnable> tasks, Callback callback) {

            this.callback = callback;

            this.workers = new ConcurrentLinkedQueue<>();
            // The latch counts one per task; with no tasks, await returns at once and the callback
            // runs immediately.
            this.latch = new CountDownLatch(tasks.size());

            for (Runnable task : tasks) {
                workers.add(new Worker(task, latch));
            }

        }

        public static class Builder {

            private Callback callback;
            private List<Runnable> tasks = new ArrayList<>();

            public Builder add(Runnable task) {
                tasks.add(task);
                return this;
            }

            public Builder callback(Callback callback) {
                this.callback = callback;
                return this;
            }

            /**
             * A builder with no callback yields an Executor that just runs the tasks.
             */
            public Executor build() {
                return new Executor(tasks, callback);
            }

        }

        /**
         * Starts this thread; like any Thread it can be started only once, so each Executor runs
         * once.
         */
        public void execute() {
            this.start();
        }

        @Override
        public void run() {

            // Starts every worker at once, one thread per task with no limit, so 200 surveys mean
            // 200 threads running together.
            while (true) {
                Worker worker = workers.poll();
                if (worker == null)
                    break;
                worker.start();
            }

            try {
                // If this thread is interrupted while waiting, the callback still runs below even
                // though tasks may be unfinished.
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // The callback runs on the Executor thread, not on the thread that called execute.
            if(callback != null)
                callback.onComplete();

        }

        public interface Callback {

            void onComplete();

        }

    }

    public static class Worker implements Runnable {

        private Runnable task;
        private CountDownLatch latch;
        /**
         * Guards against starting the worker's thread twice.
         */
        private AtomicBoolean started;

        private Thread thread;

        public Worker(Runnable task, CountDownLatch latch) {

            this.latch = latch;
            this.task = task;

            this.started = new AtomicBoolean(false);
            // The thread runs this Worker, which wraps the task.
            this.thread = new Thread(this);

        }

        public void start() {

            // getAndSet makes a second start call do nothing instead of throwing.
            if (!started.getAndSet(true))
                thread.start();

        }

        @Override
        public void run() {

            task.run();
            // countDown follows task.run without a finally, so each task must catch its own
            // failures, as both task bodies here do for Exception; a task ending in a throwable
            // leaves the latch short and the Executor waiting.
            latch.countDown();

        }

    }

}
