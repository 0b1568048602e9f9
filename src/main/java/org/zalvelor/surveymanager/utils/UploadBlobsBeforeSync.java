/*
 * Scans one survey response for local picture, document, audio and video answers, copies each file
 * from the supplied path maps into app storage, and keeps a blob record for each one in a per-user
 * preference entry. Those records are grouped by survey name and keyed by answer. The scan also
 * builds, per question type, a list of answer positions to upload and a matching list of {index,
 * size} records. When no file was missing, no copy failed and the network is up, a second pass
 * starts one upload per local element. Nested DispatchGroup counters track when the uploads
 * finish, and each upload callback writes its public URL back into the shared records and the
 * preference. The delegate then receives a JSON object mapping each uploaded position to an array
 * of public URLs, or null when the scan or any counted upload failed.
 */
package org.zalvelor.surveymanager.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.webkit.URLUtil;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserPool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.zalvelor.surveymanager.interfaces.AudioUploadCallback;
import org.zalvelor.surveymanager.interfaces.DocumentsUploadCallback;
import org.zalvelor.surveymanager.interfaces.UploadCompleteCallbackInterface;
import org.zalvelor.surveymanager.interfaces.VideoUploadCallback;
import org.zalvelor.surveymanager.interfaces.WebPtoNodeCallback;
import org.zalvelor.surveymanager.model.DataCollect;
import org.zalvelor.surveymanager.model.Questions;
import org.zalvelor.surveymanager.preference.AppPreference;
import org.zalvelor.surveymanager.uploaders.UploadAudio;
import org.zalvelor.surveymanager.uploaders.UploadVideo;

/**
 * Holds only the Android context. The whole job is done by one call to uploadBlobsBeforeSync,
 * which reports through the delegate it is given rather than through a return value.
 */
public class UploadBlobsBeforeSync {
    /**
     * Used for the package name, the two storage helpers, the network check, the Cognito user pool
     * lookup and every uploader. Its package name decides which picture paths count as local.
     */
    Context context;

    /**
     * Relative to the external storage root. The AUD_temp files removed for cleared audio answers
     * live here, and copyMediaFile makes sure this directory exists before copying video as well
     * as audio.
     */
    private static final String AUDIO_DIRECTORY_NAME = "SurveyMan/Audio";
    /**
     * Relative to the external storage root. It is only used to locate the VID_temp files removed
     * when a video list element has no local path and no record.
     */
    private static final String VIDEO_DIRECTORY_NAME = "SurveyMan/Video";
    /**
     * Tag for the two debug messages copyMediaFile logs before returning null.
     */
    public static final String TAG = "media_recorder";

    /**
     * Stores the context and does no other work, so construction is cheap and a new instance can
     * be made per sync.
     */
    public UploadBlobsBeforeSync(Context context){
        this.context = context;
    }

    /**
     * The keys of documentsPath, imagePath, audioPath and videoPath follow the answer key scheme
     * built below. A single answer uses its 1-based position, e.g. "3". A list element uses that
     * number followed by the element index, e.g. "30" and "31". Answers in data_shell are matched
     * to questionListObj by position.
     */
    public void uploadBlobsBeforeSync(
            DataCollect data_shell,
            ArrayList<Questions>questionListObj,
            HashMap<String, String>documentsPath,
            HashMap<String, String>imagePath,
            HashMap<String, String>audioPath,
            HashMap<String, String>videoPath,
            final UploadCompleteCallbackInterface delegate
    ){
        // A shallow copy. The Questions objects are shared, but adding or removing entries in the
        // caller's list after this call does not shift the positions the second pass looks up.
        final ArrayList<Questions>questionList = new ArrayList<>(questionListObj);
        // The preference key is per signed-in user: "Blobs" followed by the Cognito user token.
        // Its value is one JSON object whose keys are survey names and whose values map answer
        // keys to blob records.
        final String BLOB_APP_PREF_NAME = "Blobs" + AppPreference.getCognitoUserToken();
        // Holds this survey's blob records only, each answer key mapping to {mime, filename,
        // publicURL, s3SyncTime, lastUpdatedOn}. It stays null while the survey has no records,
        // and the first record made in the scan replaces it with a new object.
        JSONObject allBlobs = null;
        // A picture answer counts as local only when its lowercased path contains this string, so
        // picture files outside a path that names the app's package are never copied or uploaded.
        final String packageName = this.context.getPackageName();
        // The value handed to the delegate. Its keys are answer positions as text, e.g. "4" for
        // the fifth answer, and each value is a JSONArray with one slot per element. Only the
        // per-position notify runnables of the second pass write to it.
        final JSONObject allBlobsPublicURLs = new JSONObject();

        try { // We first parse existing blobs uploaded for this survey
            // An absent or empty stored value leaves allBlobs null, which the scan treats the same
            // as a survey with no records yet.
            if (AppPreference.getlist(BLOB_APP_PREF_NAME) != null) {
                if (!AppPreference.getlist(BLOB_APP_PREF_NAME).isEmpty()) {
                    String surveyName = data_shell.getSurveyName();
                    JSONObject allSurveyBlobs = new JSONObject(AppPreference.getlist(BLOB_APP_PREF_NAME));
                    // Surveys are told apart only by name. A survey with no entry here also starts
                    // with allBlobs null.
                    if (allSurveyBlobs.has(surveyName)){
                        allBlobs = allSurveyBlobs.getJSONObject(surveyName);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            // A stored value that is not valid JSON, or a survey entry that is not an object, ends
            // the call here with null before any file is copied or deleted.
            delegate.onComplete(null);
            return;
        }

        // Everything below runs inside one try block. Any exception, for example a JSONException
        // from a stored record that lacks a filename, ends the call with null once.
        try {
            // Answers are read by position: answer i is described by question i of the copied
            // list.
            List<Object> questionAnswers = data_shell.getQuestion();
            int size = questionAnswers.size();
            // Set to false by any missing file or failed copy, and never set back to true. Once
            // false, no upload starts and the delegate gets null, though some cases let the scan
            // go on copying later answers.
            Boolean canWeUpload = true;
            // Per question type, the answer positions that have at least one local path. Positions
            // appear in ascending order and at most once each, because a list answer checks for
            // its position before adding it.
            HashMap<String, List<Integer>> mMapForAllBlobTypes = new HashMap<>();
            // Per question type, one {index, size} record per answer position, in ascending order.
            // Size is 1 for a single path or the list length for a list answer.
            HashMap<String, List<JSONObject>> mArrayForAllBlobTypes = new HashMap<>();
            // The label lets a missing file inside a list answer stop the whole scan with break
            // questionLoop. A plain break in these cases only leaves the switch or the inner
            // element loop.
            questionLoop:
            for (int i = 0; i < size; i++) {
                JSONObject mBlobJSONObject = new JSONObject();
                // Answers past the end of the question list have no question type and are skipped
                // entirely, including the audio cleanup.
                if(i >= questionList.size()){
                    continue;
                }
                // QuestionType alone chooses the handling. Types other than the four named below
                // leave option at -1, so the second switch does nothing for them.
                String type = questionList.get(i).QuestionType;
                int option = -1;
                // A null answer takes the else branch at the end of the loop, where only audio
                // questions get any cleanup.
                if(questionAnswers.get(i) != null) {
                    switch (type) {
                        case "Picture Input":
                            option = 0;
                            break;
                        case "Document":
                            option = 1;
                            break;
                        case "Audio":
                            option = 2;
                            break;
                        case "Video":
                            option = 3;
                            break;
                    }

                    switch (option) {
                        case 0:
                            // Created per picture answer. Picture records keep only a bare file
                            // name, and copyImage and deleteImage are called with such names.
                            ImageStorage mImageStorage = new ImageStorage(this.context);
                            // A single picture counts as local only when it is a String under the
                            // package path and not an https URL. An https answer is skipped here
                            // and gets no position, so it is not part of the result.
                            if (questionAnswers.get(i) instanceof String &&
                                    (questionAnswers.get(i)).toString().toLowerCase().contains(packageName) &&
                                    !URLUtil.isHttpsUrl(questionAnswers.get(i).toString())) {
                                String fileName, targetFilePath;
                                // The unchecked cast holds because every list stored in this map
                                // is an ArrayList created in this loop.
                                ArrayList<Integer> mMapObject = (ArrayList<Integer>) mMapForAllBlobTypes.get(type);
                                if (mMapObject == null) {
                                    mMapObject = new ArrayList<>();
                                }
                                // The position is recorded before its file is checked. If the file
                                // then turns out to be missing, canWeUpload is cleared, so this
                                // position is never uploaded.
                                mMapObject.add(i);
                                mMapForAllBlobTypes.put(type, mMapObject);

                                // Size 1 gives this position a one-slot URL array in the second
                                // pass.
                                mBlobJSONObject.put("index", i);
                                mBlobJSONObject.put("size", 1);
                                ArrayList<JSONObject> mArrayObject = (ArrayList<JSONObject>) mArrayForAllBlobTypes.get(type);
                                if (mArrayObject == null) {
                                    mArrayObject = new ArrayList<>();
                                }
                                mArrayObject.add(mBlobJSONObject);
                                mArrayForAllBlobTypes.put(type, mArrayObject);

                                // A single answer is keyed by its 1-based position, e.g. answer
                                // index 4 gives "5". The same key selects the fallback path in
                                // imagePath and the blob record.
                                String uniqueKey = String.valueOf(i + 1);
                                // The answer's own path is tried first. The imagePath entry is
                                // only used as a fallback when that file is gone.
                                File file = new File(questionAnswers.get(i).toString());
                                if (!file.exists() && imagePath.containsKey(uniqueKey)) {
                                    String documentPath = imagePath.get(uniqueKey);
                                    file = new File(documentPath);
                                }
                                // Neither path exists, so the upload is cancelled. This break
                                // leaves only the switch, and the scan goes on with the next
                                // answer.
                                if (!file.exists()) {
                                    canWeUpload = false;
                                    break;
                                }
                                // Only answers with an imagePath entry are copied and recorded
                                // here. The upload callback later succeeds only for keys that have
                                // a record.
                                if (imagePath.containsKey(uniqueKey)) {
                                    String documentPath = imagePath.get(uniqueKey);
                                    // The recorded name comes from the answer path, while the
                                    // bytes to copy come from the imagePath entry.
                                    fileName = new File(questionAnswers.get(i).toString()).getName();

                                    // copyImage is given the source path and the target name. A
                                    // null return means the copy failed and cancels the upload.
                                    targetFilePath = mImageStorage.copyImage(documentPath, fileName);
                                    if (targetFilePath != null) {
                                        // This is the first record for the survey, so the null
                                        // holder is replaced by a new object holding only this
                                        // key.
                                        if (allBlobs == null) {
                                            JSONObject mImageMetaData = new JSONObject();
                                            mImageMetaData.put("mime", "image");
                                            mImageMetaData.put("filename", fileName);
                                            mImageMetaData.put("publicURL", "");
                                            mImageMetaData.put("s3SyncTime", System.currentTimeMillis());
                                            mImageMetaData.put("lastUpdatedOn", System.currentTimeMillis());
                                            allBlobs = new JSONObject();
                                            allBlobs.put(uniqueKey, mImageMetaData);
                                        } else if (allBlobs.has(uniqueKey) && allBlobs.getJSONObject(uniqueKey) != null) {
                                            JSONObject mEntryOldObject = allBlobs.getJSONObject(uniqueKey);
                                            if (mEntryOldObject.getString("filename") != null) {
                                                mImageStorage.deleteImage(mEntryOldObject.getString("filename"));
                                            }
                                            mEntryOldObject.put("filename", fileName);
                                            mEntryOldObject.put("lastUpdatedOn", System.currentTimeMillis());
                                        } else {
                                            // A key not yet recorded gets a new record with an
                                            // empty publicURL. Both timestamps are set to the
                                            // current time in milliseconds.
                                            JSONObject mImageMetaData = new JSONObject();
                                            mImageMetaData.put("mime", "image");
                                            mImageMetaData.put("filename", fileName);
                                            mImageMetaData.put("publicURL", "");
                                            mImageMetaData.put("s3SyncTime", System.currentTimeMillis());
                                            mImageMetaData.put("lastUpdatedOn", System.currentTimeMillis());
                                            allBlobs.put(uniqueKey, mImageMetaData);
                                        }

                                        JSONObject mParams;
                                        // The preference is read again and written back after
                                        // every copy. This keeps other surveys' records in the
                                        // same entry, and copies already made survive a later
                                        // failure in the scan.
                                        if (AppPreference.getlist(BLOB_APP_PREF_NAME) != null &&
                                                !AppPreference.getlist(BLOB_APP_PREF_NAME).isEmpty()) {
                                            mParams = new JSONObject(AppPreference.getlist(BLOB_APP_PREF_NAME));
                                            mParams.put(data_shell.getSurveyName(), allBlobs);
                                        } else {
                                            mParams = new JSONObject();
                                            mParams.put(data_shell.getSurveyName(), allBlobs);
                                        }
                                        // savelist takes the value first and the key second.
                                        AppPreference.savelist(mParams.toString(), BLOB_APP_PREF_NAME);
                                    } else {
                                        // copyImage returned null, so the upload is cancelled. The
                                        // break leaves the switch, not the scan.
                                        canWeUpload = false;
                                        break;
                                    }
                                }
                            } else if (questionAnswers.get(i) instanceof Collection<?>) {
                                String fileName, targetFilePath;
                                ArrayList<Integer> mMapObject = (ArrayList<Integer>) mMapForAllBlobTypes.get(type);
                                if (mMapObject == null) {
                                    mMapObject = new ArrayList<>();
                                }
                                Collection<String> mCollection = (Collection<String>) questionAnswers.get(i);
                                List<String> arr = new ArrayList<>(mCollection);
                                int count = arr.size();
                                // An empty list gets no {index, size} record and no position. A
                                // non-empty list gets its record here even if none of its elements
                                // is local.
                                if (count > 0) {
                                    mBlobJSONObject.put("index", i);
                                    mBlobJSONObject.put("size", count);
                                    ArrayList<JSONObject> mArrayObject = (ArrayList<JSONObject>) mArrayForAllBlobTypes.get(type);
                                    if (mArrayObject == null) {
                                        mArrayObject = new ArrayList<>();
                                    }
                                    mArrayObject.add(mBlobJSONObject);
                                    mArrayForAllBlobTypes.put(type, mArrayObject);
                                }

                                for (int index = 0; index < count; index++) {
                                    // Each element is checked on its own. A null element, an https
                                    // URL or a path outside the package is skipped here. In the
                                    // second pass an https element still has its URL copied into
                                    // its slot, provided another element of the list is local.
                                    if (arr.get(index) != null &&
                                            arr.get(index) instanceof String &&
                                            arr.get(index).toLowerCase().contains(packageName) &&
                                            !URLUtil.isHttpsUrl(arr.get(index).toString())) {
                                        // The position is added once, even when several elements
                                        // of the list are local.
                                        if (!mMapObject.contains(i)) {
                                            mMapObject.add(i);
                                        }
                                        mMapForAllBlobTypes.put(type, mMapObject);
                                        // A list element is keyed by the 1-based position followed
                                        // by the element index as text. For example, answer index
                                        // 2 and element 0 give "3" + "0" = "30".
                                        String uniqueKey = String.valueOf(i + 1) + index;
                                        File file = new File(arr.get(index));
                                        if (!file.exists() && imagePath.containsKey(uniqueKey)) {
                                            String documentPath = imagePath.get(uniqueKey);
                                            file = new File(documentPath);
                                        }
                                        // A missing element file cancels the upload and, unlike
                                        // the single-answer case, stops the whole scan at once.
                                        if (!file.exists()) {
                                            canWeUpload = false;
                                            break questionLoop;
                                        }

                                        // The copy and record steps match the single picture, but
                                        // everything is keyed by the element key.
                                        if (imagePath.containsKey(uniqueKey)) {
                                            String documentPath = imagePath.get(uniqueKey);
                                            fileName = new File(arr.get(index)).getName();

                                            targetFilePath = mImageStorage.copyImage(documentPath, fileName);
                                            if (targetFilePath != null) {
                                                if (allBlobs == null) {
                                                    JSONObject mImageMetaData = new JSONObject();
                                                    mImageMetaData.put("mime", "image");
                                                    mImageMetaData.put("filename", fileName);
                                                    mImageMetaData.put("publicURL", "");
                                                    mImageMetaData.put("s3SyncTime", System.currentTimeMillis());
                                                    mImageMetaData.put("lastUpdatedOn", System.currentTimeMillis());
                                                    allBlobs = new JSONObject();
                                                    allBlobs.put(uniqueKey, mImageMetaData);
                                                } else if (allBlobs.has(uniqueKey) && allBlobs.getJSONObject(uniqueKey) != null) {
                                                    JSONObject mEntryOldObject = allBlobs.getJSONObject(uniqueKey);
                                                    if (mEntryOldObject.getString("filename") != null) {
                                                        mImageStorage.deleteImage(mEntryOldObject.getString("filename"));
                                                    }
                                                    mEntryOldObject.put("filename", fileName);
                                                    mEntryOldObject.put("lastUpdatedOn", System.currentTimeMillis());
                                                } else {
                                                    JSONObject mImageMetaData = new JSONObject();
                                                    mImageMetaData.put("mime", "image");
                                                    mImageMetaData.put("filename", fileName);
                                                    mImageMetaData.put("publicURL", "");
                                                    mImageMetaData.put("s3SyncTime", System.currentTimeMillis());
                                                    mImageMetaData.put("lastUpdatedOn", System.currentTimeMillis());
                                                    allBlobs.put(uniqueKey, mImageMetaData);
                                                }

                                                JSONObject mParams;
                                                if (AppPreference.getlist(BLOB_APP_PREF_NAME) != null &&
                                                        !AppPreference.getlist(BLOB_APP_PREF_NAME).isEmpty()) {
                                                    mParams = new JSONObject(AppPreference.getlist(BLOB_APP_PREF_NAME));
                                                    mParams.put(data_shell.getSurveyName(), allBlobs);
                                                } else {
                                                    mParams = new JSONObject();
                                                    mParams.put(data_shell.getSurveyName(), allBlobs);
                                                }
                                                AppPreference.savelist(mParams.toString(), BLOB_APP_PREF_NAME);
                                            } else {
                                                // A failed copy clears canWeUpload and leaves only
                                                // the element loop. The case's own break follows, so
                                                // the scan goes on with the next answer.
                                                canWeUpload = false;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            // Ends the picture case. The record lists for this type have already
                            // been updated at this point.
                            break;

                        case 1:
                            // Documents follow the picture steps, using DocumentStorage and
                            // documentsPath.
                            DocumentStorage mDocumentStorage = new DocumentStorage(this.context);
                            // Unlike pictures, any non-https String counts as a local document;
                            // there is no package-name test.
                            if (questionAnswers.get(i) instanceof String && !URLUtil.isHttpsUrl(questionAnswers.get(i).toString())) {
                                String fileName, targetFilePath;
                                ArrayList<Integer> mMapObject = (ArrayList<Integer>) mMapForAllBlobTypes.get(type);
                                if (mMapObject == null) {
                                    mMapObject = new ArrayList<>();
                                }
                                mMapObject.add(i);
                                mMapForAllBlobTypes.put(type, mMapObject);

                                mBlobJSONObject.put("index", i);
                                mBlobJSONObject.put("size", 1);
                                ArrayList<JSONObject> mArrayObject = (ArrayList<JSONObject>) mArrayForAllBlobTypes.get(type);
                                if (mArrayObject == null) {
                                    mArrayObject = new ArrayList<>();
                                }
                                mArrayObject.add(mBlobJSONObject);
                                mArrayForAllBlobTypes.put(type, mArrayObject);

                                String uniqueKey = String.valueOf(i + 1);
                                File file = new File(questionAnswers.get(i).toString());
                                // The answer path is tried first, and the documentsPath entry for
                                // key "i + 1" is the fallback.
                                if (!file.exists() && documentsPath.containsKey(uniqueKey)) {
                                    String documentPath = documentsPath.get(uniqueKey);
                                    file = new File(documentPath);
                                }
                                if (!file.exists()) {
                                    canWeUpload = false;
                                    break;
                                }

                                if (documentsPath.containsKey(uniqueKey)) {
                                    String documentPath = documentsPath.get(uniqueKey);
                                    fileName = new File(questionAnswers.get(i).toString()).getName();

                                    // The document is copied from the documentsPath entry under
                                    // the answer's file name. A null return cancels the upload.
                                    targetFilePath = mDocumentStorage.copyDocument(documentPath, fileName);
                                    if (targetFilePath != null) {
                                        if (allBlobs == null) {
                                            JSONObject mDocumentMetaData = new JSONObject();
                                            mDocumentMetaData.put("mime", "document");
                                            mDocumentMetaData.put("filename", fileName);
                                            mDocumentMetaData.put("publicURL", "");
                                            mDocumentMetaData.put("s3SyncTime", System.currentTimeMillis());
                                            mDocumentMetaData.put("lastUpdatedOn", System.currentTimeMillis());
                                            allBlobs = new JSONObject();
                                            allBlobs.put(uniqueKey, mDocumentMetaData);
                                        } else if (allBlobs.has(uniqueKey) && allBlobs.getJSONObject(uniqueKey) != null) {
                                            // Like picture records, document records keep a bare
                                            // name, so the old file is removed through
                                            // deleteDocument rather than File.delete.
                                            JSONObject mEntryOldObject = allBlobs.getJSONObject(uniqueKey);
                                            if (mEntryOldObject.getString("filename") != null) {
                                                mDocumentStorage.deleteDocument(mEntryOldObject.getString("filename"));
                                            }
                                            mEntryOldObject.put("filename", fileName);
                                            mEntryOldObject.put("lastUpdatedOn", System.currentTimeMillis());
                                        } else {
                                            JSONObject mDocumentMetaData = new JSONObject();
                                            mDocumentMetaData.put("mime", "document");
                                            mDocumentMetaData.put("filename", fileName);
                                            mDocumentMetaData.put("publicURL", "");
                                            mDocumentMetaData.put("s3SyncTime", System.currentTimeMillis());
                                            mDocumentMetaData.put("lastUpdatedOn", System.currentTimeMillis());
                                            allBlobs.put(uniqueKey, mDocumentMetaData);
                                        }

                                        JSONObject mParams;
                                        if (AppPreference.getlist(BLOB_APP_PREF_NAME) != null && !AppPreference.getlist(BLOB_APP_PREF_NAME).isEmpty()) {
                                            mParams = new JSONObject(AppPreference.getlist(BLOB_APP_PREF_NAME));
                                            mParams.put(data_shell.getSurveyName(), allBlobs);
                                        } else {
                                            mParams = new JSONObject();
                                            mParams.put(data_shell.getSurveyName(), allBlobs);
                                        }
                                        AppPreference.savelist(mParams.toString(), BLOB_APP_PREF_NAME);
                                    } else {
                                        canWeUpload = false;
                                        break;
                                    }
                                }
                            } else if (questionAnswers.get(i) instanceof Collection<?>) {
                                String fileName, targetFilePath;
                                ArrayList<Integer> mMapObject = (ArrayList<Integer>) mMapForAllBlobTypes.get(type);
                                if (mMapObject == null) {
                                    mMapObject = new ArrayList<>();
                                }
                                Collection<String> mCollection = (Collection<String>) questionAnswers.get(i);
                                List<String> arr = new ArrayList<>(mCollection);
                                int count = arr.size();
                                if (count > 0) {
                                    mBlobJSONObject.put("index", i);
                                    mBlobJSONObject.put("size", count);
                                    ArrayList<JSONObject> mArrayObject = (ArrayList<JSONObject>) mArrayForAllBlobTypes.get(type);
                                    if (mArrayObject == null) {
                                        mArrayObject = new ArrayList<>();
                                    }
                                    mArrayObject.add(mBlobJSONObject);
                                    mArrayForAllBlobTypes.put(type, mArrayObject);
                                }

                                for (int index = 0; index < count; index++) {
                                    // A document element only needs to be a non-null, non-https
                                    // String to be uploaded.
                                    if (arr.get(index) != null &&
                                            arr.get(index) instanceof String && !URLUtil.isHttpsUrl(arr.get(index).toString())) {
                                        if (!mMapObject.contains(i)) {
                                            mMapObject.add(i);
                                        }
                                        mMapForAllBlobTypes.put(type, mMapObject);
                                        // For example, answer index 0 and element 2 give the key
                                        // "12".
                                        String uniqueKey = String.valueOf(i + 1) + index;
                                        File file = new File(arr.get(index));
                                        if (!file.exists() && documentsPath.containsKey(uniqueKey)) {
                                            String documentPath = documentsPath.get(uniqueKey);
                                            file = new File(documentPath);
                                        }
                                        // A missing element file stops the whole scan through the
                                        // label, leaving canWeUpload false.
                                        if (!file.exists()) {
                                            canWeUpload = false;
                                            break questionLoop;
                                        }

                                        if (documentsPath.containsKey(uniqueKey)) {
                                            String documentPath = documentsPath.get(uniqueKey);
                                            fileName = new File(arr.get(index)).getName();

                                            targetFilePath = mDocumentStorage.copyDocument(documentPath, fileName);
                                            if (targetFilePath != null) {
                                                if (allBlobs == null) {
                                                    JSONObject mDocumentMetaData = new JSONObject();
                                                    mDocumentMetaData.put("mime", "document");
                                                    mDocumentMetaData.put("filename", fileName);
                                                    mDocumentMetaData.put("publicURL", "");
                                                    mDocumentMetaData.put("s3SyncTime", System.currentTimeMillis());
                                                    mDocumentMetaData.put("lastUpdatedOn", System.currentTimeMillis());
                                                    allBlobs = new JSONObject();
                                                    allBlobs.put(uniqueKey, mDocumentMetaData);
                                                } else if (allBlobs.has(uniqueKey) && allBlobs.getJSONObject(uniqueKey) != null) {
                                                    JSONObject mEntryOldObject = allBlobs.getJSONObject(uniqueKey);
                                                    if (mEntryOldObject.getString("filename") != null) {
                                                        mDocumentStorage.deleteDocument(mEntryOldObject.getString("filename"));
                                                    }
                                                    mEntryOldObject.put("filename", fileName);
                                                    mEntryOldObject.put("lastUpdatedOn", System.currentTimeMillis());
                                                } else {
                                                    JSONObject mDocumentMetaData = new JSONObject();
                                                    mDocumentMetaData.put("mime", "document");
                                                    mDocumentMetaData.put("filename", fileName);
                                                    mDocumentMetaData.put("publicURL", "");
                                                    mDocumentMetaData.put("s3SyncTime", System.currentTimeMillis());
                                                    mDocumentMetaData.put("lastUpdatedOn", System.currentTimeMillis());
                                                    allBlobs.put(uniqueKey, mDocumentMetaData);
                                                }

                                                JSONObject mParams;
                                                if (AppPreference.getlist(BLOB_APP_PREF_NAME) != null && !AppPreference.getlist(BLOB_APP_PREF_NAME).isEmpty()) {
                                                    mParams = new JSONObject(AppPreference.getlist(BLOB_APP_PREF_NAME));
                                                    mParams.put(data_shell.getSurveyName(), allBlobs);
                                                } else {
                                                    mParams = new JSONObject();
                                                    mParams.put(data_shell.getSurveyName(), allBlobs);
                                                }
                                                AppPreference.savelist(mParams.toString(), BLOB_APP_PREF_NAME);
                                            } else {
                                                canWeUpload = false;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            break;

                        case 2:
                            // A single audio answer only needs to be a non-https String. Its text
                            // is also the path the recording is copied to.
                            if (questionAnswers.get(i) instanceof String && !URLUtil.isHttpsUrl(questionAnswers.get(i).toString())) {
                                String fileName, targetFilePath;
                                ArrayList<Integer> mMapObject = (ArrayList<Integer>) mMapForAllBlobTypes.get(type);
                                if (mMapObject == null) {
                                    mMapObject = new ArrayList<>();
                                }
                                mMapObject.add(i);
                                mMapForAllBlobTypes.put(type, mMapObject);

                                mBlobJSONObject.put("index", i);
                                mBlobJSONObject.put("size", 1);
                                ArrayList<JSONObject> mArrayObject = (ArrayList<JSONObject>) mArrayForAllBlobTypes.get(type);
                                if (mArrayObject == null) {
                                    mArrayObject = new ArrayList<>();
                                }
                                mArrayObject.add(mBlobJSONObject);
                                mArrayForAllBlobTypes.put(type, mArrayObject);

                                String uniqueKey = String.valueOf(i + 1);
                                File file = new File(questionAnswers.get(i).toString());
                                if (!file.exists() && audioPath.containsKey(uniqueKey)) {
                                    String documentPath = audioPath.get(uniqueKey);
                                    file = new File(documentPath);
                                }
                                if (!file.exists()) {
                                    canWeUpload = false;
                                    break;
                                }

                                // The audioPath entry is the source. copyMediaFile copies it onto
                                // the answer's own path and deletes the source, so the answer file
                                // exists afterwards.
                                if (audioPath.containsKey(uniqueKey)) {
                                    String documentPath = audioPath.get(uniqueKey);
                                    targetFilePath = copyMediaFile(documentPath, questionAnswers.get(i).toString());
                                    if (targetFilePath != null) {
                                        // Audio and video records keep the absolute path returned
                                        // by copyMediaFile, not a bare name. That is why old files
                                        // are removed with File.delete instead of a storage
                                        // helper.
                                        fileName = targetFilePath;
                                        if (allBlobs == null) {
                                            JSONObject mDocumentMetaData = new JSONObject();
                                            mDocumentMetaData.put("mime", "audio");
                                            mDocumentMetaData.put("filename", fileName);
                                            mDocumentMetaData.put("publicURL", "");
                                            mDocumentMetaData.put("s3SyncTime", System.currentTimeMillis());
                                            mDocumentMetaData.put("lastUpdatedOn", System.currentTimeMillis());
                                            allBlobs = new JSONObject();
                                            allBlobs.put(uniqueKey, mDocumentMetaData);
                                        } else if (allBlobs.has(uniqueKey) && allBlobs.getJSONObject(uniqueKey) != null) {
                                            // The file named by the earlier record is deleted from
                                            // disk before the record takes the new path. publicURL
                                            // and s3SyncTime are left for the upload callback to
                                            // update.
                                            JSONObject mEntryOldObject = allBlobs.getJSONObject(uniqueKey);
                                            if (mEntryOldObject.getString("filename") != null) {
                                                File mFile = new File (mEntryOldObject.getString("filename"));
                                                if (mFile.exists()) {
                                                    mFile.delete();
                                                }
                                            }
                                            mEntryOldObject.put("filename", fileName);
                                            mEntryOldObject.put("lastUpdatedOn", System.currentTimeMillis());
                                        } else {
                                            JSONObject mDocumentMetaData = new JSONObject();
                                            mDocumentMetaData.put("mime", "audio");
                                            mDocumentMetaData.put("filename", fileName);
                                            mDocumentMetaData.put("publicURL", "");
                                            mDocumentMetaData.put("s3SyncTime", System.currentTimeMillis());
                                            mDocumentMetaData.put("lastUpdatedOn", System.currentTimeMillis());
                                            allBlobs.put(uniqueKey, mDocumentMetaData);
                                        }

                                        JSONObject mParams;
                                        if (AppPreference.getlist(BLOB_APP_PREF_NAME) != null &&
                                                !AppPreference.getlist(BLOB_APP_PREF_NAME).isEmpty()) {
                                            mParams = new JSONObject(AppPreference.getlist(BLOB_APP_PREF_NAME));
                                            mParams.put(data_shell.getSurveyName(), allBlobs);
                                        } else {
                                            mParams = new JSONObject();
                                            mParams.put(data_shell.getSurveyName(), allBlobs);
                                        }
                                        AppPreference.savelist(mParams.toString(), BLOB_APP_PREF_NAME);
                                    } else {
                                        canWeUpload = false;
                                        break;
                                    }
                                }
                            } else if (questionAnswers.get(i) instanceof Collection<?>) {
                                String fileName, targetFilePath;
                                ArrayList<Integer> mMapObject = (ArrayList<Integer>) mMapForAllBlobTypes.get(type);
                                if (mMapObject == null) {
                                    mMapObject = new ArrayList<>();
                                }
                                Collection<String> mCollection = (Collection<String>) questionAnswers.get(i);
                                List<String> arr = new ArrayList<>(mCollection);
                                int count = arr.size();
                                if (count > 0) {
                                    mBlobJSONObject.put("index", i);
                                    mBlobJSONObject.put("size", count);
                                    ArrayList<JSONObject> mArrayObject = (ArrayList<JSONObject>) mArrayForAllBlobTypes.get(type);
                                    if (mArrayObject == null) {
                                        mArrayObject = new ArrayList<>();
                                    }
                                    mArrayObject.add(mBlobJSONObject);
                                    mArrayForAllBlobTypes.put(type, mArrayObject);
                                }

                                for (int index = 0; index < count; index++) {
                                    // An element that is null, not a String or already an https
                                    // URL is not uploaded, but it may leave a stale file behind.
                                    if (arr.get(index) == null ||
                                            !(arr.get(index) instanceof String) ||
                                            URLUtil.isHttpsUrl(arr.get(index).toString())) {
                                        // This builds the same text as the String.valueOf form
                                        // further down. For example, answer index 1 and element 1
                                        // give "21".
                                        String uniqueKey = "" + (i + 1) + index;
                                        // When a record exists for the key, only a null element,
                                        // meaning a cleared recording, has its recorded file
                                        // deleted, and the record itself is kept. An https element
                                        // with a record is left alone.
                                        if (allBlobs != null && allBlobs.has(uniqueKey) && allBlobs.getJSONObject(uniqueKey) != null) {
                                            if (arr.get(index) == null) {
                                                if (allBlobs.has(uniqueKey) && allBlobs.getJSONObject(uniqueKey) != null) {
                                                    JSONObject mEntryOldObject = allBlobs.getJSONObject(uniqueKey);
                                                    if (mEntryOldObject.getString("filename") != null) {
                                                        File mFile = new File (mEntryOldObject.getString("filename"));
                                                        if (mFile.exists()) {
                                                            mFile.delete();
                                                        }
                                                    }
                                                }
                                            }
                                        } else {
                                            // When there is no record, a temporary recording named
                                            // AUD_temp plus the key is deleted if present. For key
                                            // "21" that is AUD_temp21.mp3 under SurveyMan/Audio on
                                            // external storage.
                                            File f = Environment.getExternalStorageDirectory();
                                            File mFile = new File(f, AUDIO_DIRECTORY_NAME);
                                            String audioFile = mFile.getPath() + File.separator + "AUD_temp" + uniqueKey + ".mp3";
                                            File deleteTempAudio = new File(audioFile);
                                            if (deleteTempAudio.exists()) {
                                                deleteTempAudio.delete();
                                            }
                                        }
                                        // A skipped element adds no position. If no element of the
                                        // list is local, the pruning after the scan drops the
                                        // list's record.
                                        continue;
                                    } else {
                                        // A local element adds its position once.
                                        if (!mMapObject.contains(i)) {
                                            mMapObject.add(i);
                                        }
                                        mMapForAllBlobTypes.put(type, mMapObject);
                                        String uniqueKey = String.valueOf(i + 1) + index;
                                        File file = new File(arr.get(index));
                                        if (!file.exists() && audioPath.containsKey(uniqueKey)) {
                                            String documentPath = audioPath.get(uniqueKey);
                                            file = new File(documentPath);
                                        }
                                        if (!file.exists()) {
                                            canWeUpload = false;
                                            break questionLoop;
                                        }

                                        if (audioPath.containsKey(uniqueKey)) {
                                            String documentPath = audioPath.get(uniqueKey);
                                            // The element is copied from its audioPath entry onto
                                            // the element's own path. A null return stops the
                                            // element loop and cancels the upload.
                                            targetFilePath = copyMediaFile(documentPath, arr.get(index));
                                            if (targetFilePath != null) {
                                                fileName = targetFilePath;
                                                if (allBlobs == null) {
                                                    JSONObject mDocumentMetaData = new JSONObject();
                                                    mDocumentMetaData.put("mime", "audio");
                                                    mDocumentMetaData.put("filename", fileName);
                                                    mDocumentMetaData.put("publicURL", "");
                                                    mDocumentMetaData.put("s3SyncTime", System.currentTimeMillis());
                                                    mDocumentMetaData.put("lastUpdatedOn", System.currentTimeMillis());
                                                    allBlobs = new JSONObject();
                                                    allBlobs.put(uniqueKey, mDocumentMetaData);
                                                } else if (allBlobs.has(uniqueKey) && allBlobs.getJSONObject(uniqueKey) != null) {
                                                    // The file of an earlier record for this element key
                                                    // is deleted from disk, and the record is pointed at
                                                    // the new absolute path.
                                                    JSONObject mEntryOldObject = allBlobs.getJSONObject(uniqueKey);
                                                    if (mEntryOldObject.getString("filename") != null) {
                                                        File mFile = new File (mEntryOldObject.getString("filename"));
                                                        if (mFile.exists()) {
                                                            mFile.delete();
                                                        }
                                                    }
                                                    mEntryOldObject.put("filename", fileName);
                                                    mEntryOldObject.put("lastUpdatedOn", System.currentTimeMillis());
                                                } else {
                                                    JSONObject mDocumentMetaData = new JSONObject();
                                                    mDocumentMetaData.put("mime", "audio");
                                                    mDocumentMetaData.put("filename", fileName);
                                                    mDocumentMetaData.put("publicURL", "");
                                                    mDocumentMetaData.put("s3SyncTime", System.currentTimeMillis());
                                                    mDocumentMetaData.put("lastUpdatedOn", System.currentTimeMillis());
                                                    allBlobs.put(uniqueKey, mDocumentMetaData);
                                                }

                                                JSONObject mParams;
                                                if (AppPreference.getlist(BLOB_APP_PREF_NAME) != null && !AppPreference.getlist(BLOB_APP_PREF_NAME).isEmpty()) {
                                                    mParams = new JSONObject(AppPreference.getlist(BLOB_APP_PREF_NAME));
                                                    mParams.put(data_shell.getSurveyName(), allBlobs);
                                                } else {
                                                    mParams = new JSONObject();
                                                    mParams.put(data_shell.getSurveyName(), allBlobs);
                                                }
                                                AppPreference.savelist(mParams.toString(), BLOB_APP_PREF_NAME);
                                            } else {
                                                canWeUpload = false;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            break;

                        case 3:
                            // Video answers follow the audio steps with videoPath and the mime
                            // "video".
                            if (questionAnswers.get(i) instanceof String && !URLUtil.isHttpsUrl(questionAnswers.get(i).toString())) {
                                String fileName, targetFilePath;
                                ArrayList<Integer> mMapObject = (ArrayList<Integer>) mMapForAllBlobTypes.get(type);
                                if (mMapObject == null) {
                                    mMapObject = new ArrayList<>();
                                }
                                mMapObject.add(i);
                                mMapForAllBlobTypes.put(type, mMapObject);

                                mBlobJSONObject.put("index", i);
                                mBlobJSONObject.put("size", 1);
                                ArrayList<JSONObject> mArrayObject = (ArrayList<JSONObject>) mArrayForAllBlobTypes.get(type);
                                if (mArrayObject == null) {
                                    mArrayObject = new ArrayList<>();
                                }
                                mArrayObject.add(mBlobJSONObject);
                                mArrayForAllBlobTypes.put(type, mArrayObject);

                                String uniqueKey = String.valueOf(i + 1);
                                File file = new File(questionAnswers.get(i).toString());
                                if (!file.exists() && videoPath.containsKey(uniqueKey)) {
                                    String documentPath = videoPath.get(uniqueKey);
                                    file = new File(documentPath);
                                }
                                if (!file.exists()) {
                                    canWeUpload = false;
                                    break;
                                }

                                if (videoPath.containsKey(uniqueKey)) {
                                    String documentPath = videoPath.get(uniqueKey);
                                    // copyMediaFile is used for video too. It checks for and
                                    // creates the audio directory, not the video one.
                                    targetFilePath = copyMediaFile(documentPath, questionAnswers.get(i).toString());
                                    if (targetFilePath != null) {
                                        fileName = targetFilePath;
                                        if (allBlobs == null) {
                                            JSONObject mDocumentMetaData = new JSONObject();
                                            mDocumentMetaData.put("mime", "video");
                                            mDocumentMetaData.put("filename", fileName);
                                            mDocumentMetaData.put("publicURL", "");
                                            mDocumentMetaData.put("s3SyncTime", System.currentTimeMillis());
                                            mDocumentMetaData.put("lastUpdatedOn", System.currentTimeMillis());
                                            allBlobs = new JSONObject();
                                            allBlobs.put(uniqueKey, mDocumentMetaData);
                                        } else if (allBlobs.has(uniqueKey) && allBlobs.getJSONObject(uniqueKey) != null) {
                                            JSONObject mEntryOldObject = allBlobs.getJSONObject(uniqueKey);
                                            // The earlier record keeps an absolute path, so its
                                            // video file is deleted directly when it still exists.
                                            if (mEntryOldObject.getString("filename") != null) {
                                                File mFile = new File (mEntryOldObject.getString("filename"));
                                                if (mFile.exists()) {
                                                    mFile.delete();
                                                }
                                            }
                                            mEntryOldObject.put("filename", fileName);
                                            mEntryOldObject.put("lastUpdatedOn", System.currentTimeMillis());
                                        } else {
                                            JSONObject mDocumentMetaData = new JSONObject();
                                            mDocumentMetaData.put("mime", "video");
                                            mDocumentMetaData.put("filename", fileName);
                                            mDocumentMetaData.put("publicURL", "");
                                            mDocumentMetaData.put("s3SyncTime", System.currentTimeMillis());
                                            mDocumentMetaData.put("lastUpdatedOn", System.currentTimeMillis());
                                            allBlobs.put(uniqueKey, mDocumentMetaData);
                                        }

                                        JSONObject mParams;
                                        if (AppPreference.getlist(BLOB_APP_PREF_NAME) != null &&
                                                !AppPreference.getlist(BLOB_APP_PREF_NAME).isEmpty()) {
                                            mParams = new JSONObject(AppPreference.getlist(BLOB_APP_PREF_NAME));
                                            mParams.put(data_shell.getSurveyName(), allBlobs);
                                        } else {
                                            mParams = new JSONObject();
                                            mParams.put(data_shell.getSurveyName(), allBlobs);
                                        }
                                        AppPreference.savelist(mParams.toString(), BLOB_APP_PREF_NAME);
                                    } else {
                                        canWeUpload = false;
                                        break;
                                    }
                                }
                            } else if (questionAnswers.get(i) instanceof Collection<?>) {
                                String fileName, targetFilePath;
                                ArrayList<Integer> mMapObject = (ArrayList<Integer>) mMapForAllBlobTypes.get(type);
                                if (mMapObject == null) {
                                    mMapObject = new ArrayList<>();
                                }
                                Collection<String> mCollection = (Collection<String>) questionAnswers.get(i);
                                List<String> arr = new ArrayList<>(mCollection);
                                int count = arr.size();
                                if (count > 0) {
                                    mBlobJSONObject.put("index", i);
                                    mBlobJSONObject.put("size", count);
                                    ArrayList<JSONObject> mArrayObject = (ArrayList<JSONObject>) mArrayForAllBlobTypes.get(type);
                                    if (mArrayObject == null) {
                                        mArrayObject = new ArrayList<>();
                                    }
                                    mArrayObject.add(mBlobJSONObject);
                                    mArrayForAllBlobTypes.put(type, mArrayObject);
                                }

                                for (int index = 0; index < count; index++) {
                                    // The same skip rule as for audio lists applies: null,
                                    // non-String or https elements are only cleaned up.
                                    if (arr.get(index) == null ||
                                            !(arr.get(index) instanceof String) ||
                                            URLUtil.isHttpsUrl(arr.get(index).toString())) {
                                        String uniqueKey = "" + (i + 1) + index;
                                        if (allBlobs != null && allBlobs.has(uniqueKey) && allBlobs.getJSONObject(uniqueKey) != null) {
                                            if (arr.get(index) == null) {
                                                if (allBlobs.has(uniqueKey) && allBlobs.getJSONObject(uniqueKey) != null) {
                                                    JSONObject mEntryOldObject = allBlobs.getJSONObject(uniqueKey);
                                                    if (mEntryOldObject.getString("filename") != null) {
                                                        File mFile = new File (mEntryOldObject.getString("filename"));
                                                        if (mFile.exists()) {
                                                            mFile.delete();
                                                        }
                                                    }
                                                }
                                            }
                                        } else {
                                            // Temporary video files live under SurveyMan/Video.
                                            File f = Environment.getExternalStorageDirectory();
                                            File mFile = new File(f, VIDEO_DIRECTORY_NAME);
                                            // The name uses the .mp3 extension. For example, key
                                            // "40" gives VID_temp40.mp3.
                                            String videoFile = mFile.getPath() + File.separator + "VID_temp" + uniqueKey + ".mp3";
                                            File deleteTempVideo = new File(videoFile);
                                            if (deleteTempVideo.exists()) {
                                                deleteTempVideo.delete();
                                            }
                                        }
                                        continue;
                                    } else {
                                        if (!mMapObject.contains(i)) {
                                            mMapObject.add(i);
                                        }
                                        mMapForAllBlobTypes.put(type, mMapObject);
                                        // For example, answer index 3 and element 0 give the key
                                        // "40", which is also looked up in videoPath.
                                        String uniqueKey = String.valueOf(i + 1) + index;
                                        File file = new File(arr.get(index));
                                        if (!file.exists() && videoPath.containsKey(uniqueKey)) {
                                            String documentPath = videoPath.get(uniqueKey);
                                            file = new File(documentPath);
                                        }
                                        if (!file.exists()) {
                                            canWeUpload = false;
                                            break questionLoop;
                                        }

                                        // A video element without a videoPath entry is neither
                                        // copied nor recorded, but its position still takes part
                                        // in the upload.
                                        if (videoPath.containsKey(uniqueKey)) {
                                            String documentPath = videoPath.get(uniqueKey);
                                            targetFilePath = copyMediaFile(documentPath, arr.get(index));
                                            if (targetFilePath != null) {
                                                fileName = targetFilePath;
                                                if (allBlobs == null) {
                                                    JSONObject mDocumentMetaData = new JSONObject();
                                                    mDocumentMetaData.put("mime", "video");
                                                    mDocumentMetaData.put("filename", fileName);
                                                    mDocumentMetaData.put("publicURL", "");
                                                    mDocumentMetaData.put("s3SyncTime", System.currentTimeMillis());
                                                    mDocumentMetaData.put("lastUpdatedOn", System.currentTimeMillis());
                                                    allBlobs = new JSONObject();
                                                    allBlobs.put(uniqueKey, mDocumentMetaData);
                                                } else if (allBlobs.has(uniqueKey) && allBlobs.getJSONObject(uniqueKey) != null) {
                                                    JSONObject mEntryOldObject = allBlobs.getJSONObject(uniqueKey);
                                                    if (mEntryOldObject.getString("filename") != null) {
                                                        File mFile = new File (mEntryOldObject.getString("filename"));
                                                        if (mFile.exists()) {
                                                            mFile.delete();
                                                        }
                                                    }
                                                    mEntryOldObject.put("filename", fileName);
                                                    mEntryOldObject.put("lastUpdatedOn", System.currentTimeMillis());
                                                } else {
                                                    JSONObject mDocumentMetaData = new JSONObject();
                                                    mDocumentMetaData.put("mime", "video");
                                                    mDocumentMetaData.put("filename", fileName);
                                                    mDocumentMetaData.put("publicURL", "");
                                                    mDocumentMetaData.put("s3SyncTime", System.currentTimeMillis());
                                                    mDocumentMetaData.put("lastUpdatedOn", System.currentTimeMillis());
                                                    allBlobs.put(uniqueKey, mDocumentMetaData);
                                                }

                                                JSONObject mParams;
                                                if (AppPreference.getlist(BLOB_APP_PREF_NAME) != null && !AppPreference.getlist(BLOB_APP_PREF_NAME).isEmpty()) {
                                                    mParams = new JSONObject(AppPreference.getlist(BLOB_APP_PREF_NAME));
                                                    mParams.put(data_shell.getSurveyName(), allBlobs);
                                                } else {
                                                    mParams = new JSONObject();
                                                    mParams.put(data_shell.getSurveyName(), allBlobs);
                                                }
                                                AppPreference.savelist(mParams.toString(), BLOB_APP_PREF_NAME);
                                            } else {
                                                canWeUpload = false;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            break;
                    }
                }else{
                    // Only audio questions get cleanup when the answer is null. Other types with a
                    // null answer are skipped.
                    if(type.equals("Audio")){
                        // When the survey has no records at all, nothing is deleted, not even a
                        // temporary recording.
                        if (allBlobs != null) {
                            String uniqueKey = String.valueOf(i + 1);
                            if (allBlobs.has(uniqueKey) && allBlobs.getJSONObject(uniqueKey) != null) {
                                // A recorded file for the single-answer key is deleted, while the
                                // record stays in the preference with its old filename.
                                if (questionAnswers.get(i) == null) {
                                    if (allBlobs.has(uniqueKey) && allBlobs.getJSONObject(uniqueKey) != null) {
                                        JSONObject mEntryOldObject = allBlobs.getJSONObject(uniqueKey);
                                        if (mEntryOldObject.getString("filename") != null) {
                                            File mFile = new File (mEntryOldObject.getString("filename"));
                                            if (mFile.exists()) {
                                                mFile.delete();
                                            }
                                        }
                                    }
                                }
                            } else {
                                // With no record, the temporary AUD_temp file for the key is
                                // deleted. For example, answer index 2 gives AUD_temp3.mp3.
                                File f = Environment.getExternalStorageDirectory();
                                File mFile = new File(f, AUDIO_DIRECTORY_NAME);
                                String audioFile = mFile.getPath() + File.separator + "AUD_temp" + uniqueKey + ".mp3";
                                File deleteTempAudio = new File(audioFile);
                                if (deleteTempAudio.exists()) {
                                    deleteTempAudio.delete();
                                }
                            }
                        }
                    }
                }
            }
            // A collection with no local file got an entry but no position; dropping such entries
            // keeps the two lists paired by order.
            for (String type : mMapForAllBlobTypes.keySet()) {
                // After pruning, entry k of a type's record list describes position k of its
                // position list, and the second pass reads the two lists side by side. The record
                // list exists whenever the type has positions, because a position is only added to
                // a type that already has a record.
                Iterator<JSONObject> entries = mArrayForAllBlobTypes.get(type).iterator();
                while (entries.hasNext()) {
                    // A record is kept only if its index is among the type's positions.
                    if (!mMapForAllBlobTypes.get(type).contains(entries.next().getInt("index")))
                        entries.remove();
                }
            }
            // Snapshot of the blob records, shared with the upload callbacks
            final JSONObject allBlobsMap = allBlobs;
            // A missing file or failed copy anywhere in the scan ends here with null, and nothing
            // is uploaded.
            if (canWeUpload) {
               // When offline, nothing is uploaded and the delegate receives the still-empty
               // result object, not null.
               if(AppUtil.isNetworkAvailable(context)){
                   if (mMapForAllBlobTypes.size() > 0) {
                       // The outer group is entered once per question type and left when that
                       // type's group finishes. Its notify delivers the result.
                       DispatchGroup GCD = new DispatchGroup();
                       // Every callback shares this flag. Any counted failure sets it to false and
                       // nothing sets it back, so one failure makes the delegate receive null.
                       final boolean[] uploadSuccess = {true}; // Use an array to modify within loops
                       // Types are visited in HashMap order, so uploads for the different types
                       // start in no fixed order.
                       Iterator<String> mIterator = mMapForAllBlobTypes.keySet().iterator();
                       while (mIterator.hasNext()) {
                           String type = mIterator.next();
                           int option = -1;
                           switch (type) {
                               case "Picture Input":
                                   option = 0;
                                   break;
                               case "Document":
                                   option = 1;
                                   break;
                               case "Audio":
                                   option = 2;
                                   break;
                               case "Video":
                                   option = 3;
                                   break;
                           }
                           switch (option) {
                               case 0:
                                   // The group is entered before the count check so that either
                                   // the else branch's leave or the type group's notify balances
                                   // it.
                                   GCD.enter();
                                   List<Integer> commands = mMapForAllBlobTypes.get(type);
                                   // These two lists are paired by order after the pruning, so
                                   // entry i of each describes the same answer.
                                   List<JSONObject> dataOfCommands = mArrayForAllBlobTypes.get(type);
                                   int count = commands.size();
                                   if (count > 0) {
                                       DispatchGroup imageGCD = new DispatchGroup();
                                       for (int i = 0; i < count; i++) {
                                           imageGCD.enter();
                                           final int position = commands.get(i);
                                           // The size comes from the paired record: 1 for a single
                                           // answer, otherwise the list length. It fixes the
                                           // number of URL slots for this position.
                                           int arraySize = dataOfCommands.get(i).getInt("size");
                                           final String[] public_filepaths = new String[arraySize];
                                           Arrays.fill(public_filepaths, null); // Initialize array with null values
                                           // This per-position group is entered once for each
                                           // element that has a path. It is left at once for an
                                           // https element, or in the upload callback otherwise.
                                           DispatchGroup imageInBlockGCD = new DispatchGroup();
                                           for (int elementIndex = 0; elementIndex < arraySize; elementIndex++) {
                                               Questions question = questionList.get(position);
                                               // The record key for the element is the
                                               // QuestionNumber, with the element index appended
                                               // when RepeatDependence is not 0. For example,
                                               // QuestionNumber 3 and element 1 give "31". It
                                               // equals the scan's key when QuestionNumber is
                                               // position + 1 and RepeatDependence is non-zero
                                               // exactly for list answers.
                                               String finalQno = String.valueOf(question.QuestionNumber);
                                               if (question.RepeatDependence != 0) {
                                                   finalQno += String.valueOf(elementIndex);
                                               }
                                               final String finalQno2 = finalQno;
                                               final int finalElementIndex = elementIndex;
                                               String picturePath = "";
                                               // The path is read again from the answers at
                                               // QuestionNumber - 1, not at position.
                                               int index = question.QuestionNumber - 1;
                                               // A single String answer supplies the same path for
                                               // every slot; with size 1 that is just slot 0.
                                               if (data_shell.getQuestion().get(index) != null && data_shell.getQuestion().get(index) instanceof String) {
                                                   picturePath = data_shell.getQuestion().get(index).toString();
                                               } else if (data_shell.getQuestion().get(index) != null &&
                                                       data_shell.getQuestion().get(index) instanceof Collection<?>) {
                                                   Collection<String> picturePaths = (Collection<String>) data_shell.getQuestion().get(index);
                                                   final List<String> imagesPath = new ArrayList<>(picturePaths);
                                                   // An element index past the list, or a null element,
                                                   // leaves the path empty.
                                                   if (elementIndex < imagesPath.size() && imagesPath.get(elementIndex) != null) {
                                                       picturePath = imagesPath.get(elementIndex).toString();
                                                   }
                                               }
                                               // An empty path starts no upload and does not enter
                                               // the group, so its slot stays null in the result
                                               // array.
                                               if (!picturePath.equalsIgnoreCase("")) {
                                                   imageInBlockGCD.enter();
                                                   // An https element is already public, so its URL
                                                   // goes straight into the slot and the group is left
                                                   // at once, without touching the records.
                                                   if (URLUtil.isHttpsUrl(picturePath)) {
                                                       public_filepaths[elementIndex] = picturePath;
                                                       imageInBlockGCD.leave();
                                                       continue;
                                                   } else {
                                                       // The slot index and key are captured as finals, so
                                                       // each callback writes only its own slot and record.
                                                       WebPtoNodeCallback mdelegate = new WebPtoNodeCallback() {
                                                           @Override
                                                           public void webPUploaded(JSONObject result) {
                                                               if (result != null) {
                                                                   try {
                                                                       // Reads the status and publicURL keys. A missing key
                                                                       // throws a JSONException, which counts as a failed
                                                                       // upload.
                                                                       String status = result.getString("status");
                                                                       String refImage = result.getString("publicURL");
                                                                       /**
                                                                        * Putting values into result value
                                                                        **/
                                                                       public_filepaths[finalElementIndex] = refImage;
                                                                       // The returned URL is stored in its slot whatever
                                                                       // the status. Only a status of "true", in any case,
                                                                       // updates the record; any other status leaves
                                                                       // uploadSuccess as it was.
                                                                       if (status.equalsIgnoreCase("true")) {
                                                                           // A successful upload whose key has no record in the
                                                                           // survey's blobs counts as a failure.
                                                                           if (allBlobsMap.has(finalQno2)) {
                                                                               // The record object is changed in place inside
                                                                               // allBlobsMap, and put stores the same object back.
                                                                               JSONObject mImageMetaData = allBlobsMap.getJSONObject(finalQno2);
                                                                               mImageMetaData.put("publicURL", refImage);
                                                                               mImageMetaData.put("s3SyncTime", System.currentTimeMillis());
                                                                               allBlobsMap.put(finalQno2, mImageMetaData);

                                                                               // Each callback reads the preference again and
                                                                               // writes the whole survey's records back, so later
                                                                               // writes carry the URLs from earlier callbacks.
                                                                               JSONObject mParamToSetInPref;
                                                                               if (AppPreference.getlist(BLOB_APP_PREF_NAME) != null &&
                                                                                       !AppPreference.getlist(BLOB_APP_PREF_NAME).isEmpty()) {
                                                                                   mParamToSetInPref = new JSONObject(AppPreference.getlist(BLOB_APP_PREF_NAME));
                                                                                   mParamToSetInPref.put(data_shell.getSurveyName(), allBlobsMap);
                                                                               } else {
                                                                                   mParamToSetInPref = new JSONObject();
                                                                                   mParamToSetInPref.put(data_shell.getSurveyName(), allBlobsMap);
                                                                               }
                                                                               AppPreference.savelist(mParamToSetInPref.toString(), BLOB_APP_PREF_NAME);
                                                                           } else {
                                                                               uploadSuccess[0] = false;
                                                                           }
                                                                       }
                                                                   } catch (JSONException mException) {
                                                                       mException.printStackTrace();
                                                                       uploadSuccess[0] = false;
                                                                   }
                                                               } else {
                                                                   // A null result from the uploader counts as a
                                                                   // failure, and the slot stays null.
                                                                   uploadSuccess[0] = false;
                                                               }
                                                               // The group is left on every path through the
                                                               // callback, so this position's notify can fire.
                                                               imageInBlockGCD.leave();
                                                           }
                                                       };
                                                       // The uploader receives the question, the shared
                                                       // records, the answers, the record key and the local
                                                       // path, and the result comes back through mdelegate.
                                                       final UploadWebPtoNodeServer thumbnailImg_upload =
                                                               new UploadWebPtoNodeServer(this.context,
                                                                       question,
                                                                       allBlobsMap,
                                                                       data_shell,
                                                                       finalQno2,
                                                                       picturePath,
                                                                       mdelegate);
                                                       thumbnailImg_upload.execute();
                                                   }
                                               }
                                           }
                                           final DispatchGroup finalImageGCD = imageGCD;
                                           final int finalPosition = position;
                                           // Runs once every element of this position has left. It
                                           // stores the slots as a JSONArray under the position,
                                           // e.g. key "4" with one URL and one empty slot, and
                                           // then leaves the type group.
                                           imageInBlockGCD.notify(new Runnable() {
                                               @Override
                                               public void run() {
                                                   try{
                                                       // Each slot becomes one array element, in element
                                                       // order, including the slots that stayed null.
                                                       JSONArray mArray = new JSONArray(Arrays.asList(public_filepaths));
                                                       allBlobsPublicURLs.put(String.valueOf(finalPosition), mArray);
                                                   } catch (JSONException e) {
                                                       e.printStackTrace();
                                                   }
                                                   // The type group is left even when building the
                                                   // array throws, so the type can still finish.
                                                   finalImageGCD.leave();
                                               }
                                           });
                                       }
                                       final DispatchGroup GCDImage = GCD;
                                       imageGCD.notify(new Runnable() {
                                           @Override
                                           public void run() {
                                               // Left on failure too, so the final notify reports
                                               // the result, null on failure, once for all types.
                                               GCDImage.leave();
                                           }
                                       });
                                   } else {
                                       // With no positions for this type, the group is left at
                                       // once to balance the enter above.
                                       GCD.leave();
                                   }
                                   break;

                               case 1:
                                   // Documents use the same three levels of groups as pictures:
                                   // outer, per type and per position.
                                   GCD.enter();
                                   List<Integer> commandsDocument = mMapForAllBlobTypes.get(type);
                                   List<JSONObject> dataOfCommandsDocument = mArrayForAllBlobTypes.get(type);
                                   int countDocument = commandsDocument.size();
                                   if (countDocument > 0) {
                                       DispatchGroup documentGCD = new DispatchGroup();
                                       for (int i = 0; i < countDocument; i++) {
                                           documentGCD.enter();
                                           final int position = commandsDocument.get(i);
                                           // The size comes from the paired {index, size} record
                                           // and fixes the number of URL slots for this document
                                           // position.
                                           int arraySize = dataOfCommandsDocument.get(i).getInt("size");
                                           final String[] public_filepaths = new String[arraySize];
                                           Arrays.fill(public_filepaths, null); // Initialize array with null values
                                           DispatchGroup documentInBlockGCD = new DispatchGroup();
                                           for (int elementIndex = 0; elementIndex < arraySize; elementIndex++) {
                                               Questions question = questionList.get(position);
                                               String finalQno = String.valueOf(question.QuestionNumber);
                                               if (question.RepeatDependence != 0) {
                                                   finalQno += String.valueOf(elementIndex);
                                               }
                                               final String finalQno2 = finalQno;
                                               final int finalElementIndex = elementIndex;
                                               String documentPath = "";
                                               int index = question.QuestionNumber - 1;
                                               if (data_shell.getQuestion().get(index) != null && data_shell.getQuestion().get(index) instanceof String) {
                                                   documentPath = data_shell.getQuestion().get(index).toString();
                                               } else if (data_shell.getQuestion().get(index) != null &&
                                                       data_shell.getQuestion().get(index) instanceof Collection<?>) {
                                                   Collection<String> documentPaths = (Collection<String>) data_shell.getQuestion().get(index);
                                                   final List<String> documentPathList = new ArrayList<>(documentPaths);
                                                   if (elementIndex < documentPathList.size() && documentPathList.get(elementIndex) != null) {
                                                       documentPath = documentPathList.get(elementIndex).toString();
                                                   }
                                               }
                                               // An element with an empty path starts no document
                                               // upload and keeps a null slot.
                                               if (!documentPath.equalsIgnoreCase("")) {
                                                   documentInBlockGCD.enter();
                                                   // An https document already has its public URL, so
                                                   // the URL fills the slot without an upload.
                                                   if (URLUtil.isHttpsUrl(documentPath)) {
                                                       public_filepaths[elementIndex] = documentPath;
                                                       documentInBlockGCD.leave();
                                                       continue;
                                                   } else {
                                                       // Like the picture callback, this reads status and
                                                       // publicURL, fills the slot, and updates and saves
                                                       // the record on a "true" status.
                                                       DocumentsUploadCallback mdelegate = new DocumentsUploadCallback() {
                                                           @Override
                                                           public void onComplete(JSONObject result) {
                                                               if (result != null) {
                                                                   try {
                                                                       String status = result.getString("status");
                                                                       String refImage = result.getString("publicURL");

                                                                       /**
                                                                        * Setting values into result arrays
                                                                        **/
                                                                       public_filepaths[finalElementIndex] = refImage;
                                                                       // Any status other than "true" keeps the returned
                                                                       // URL in the slot but leaves the record unchanged.
                                                                       if (status.equalsIgnoreCase("true")) {
                                                                           if (allBlobsMap.has(finalQno2)) {
                                                                               JSONObject mDocumentMetaData = allBlobsMap.getJSONObject(finalQno2);
                                                                               mDocumentMetaData.put("publicURL", refImage);
                                                                               mDocumentMetaData.put("s3SyncTime", System.currentTimeMillis());
                                                                               allBlobsMap.put(finalQno2, mDocumentMetaData);

                                                                               JSONObject mParamToSetInPref;
                                                                               if (AppPreference.getlist(BLOB_APP_PREF_NAME) != null && !AppPreference.getlist(BLOB_APP_PREF_NAME).isEmpty()) {
                                                                                   mParamToSetInPref = new JSONObject(AppPreference.getlist(BLOB_APP_PREF_NAME));
                                                                                   mParamToSetInPref.put(data_shell.getSurveyName(), allBlobsMap);
                                                                               } else {
                                                                                   mParamToSetInPref = new JSONObject();
                                                                                   mParamToSetInPref.put(data_shell.getSurveyName(), allBlobsMap);
                                                                               }
                                                                               AppPreference.savelist(mParamToSetInPref.toString(), BLOB_APP_PREF_NAME);
                                                                           } else {
                                                                               uploadSuccess[0] = false;
                                                                           }
                                                                       }
                                                                   } catch (JSONException e) {
                                                                       e.printStackTrace();
                                                                       uploadSuccess[0] = false;
                                                                   }
                                                               } else {
                                                                   uploadSuccess[0] = false;
                                                               }
                                                               documentInBlockGCD.leave();
                                                           }
                                                       };
                                                       // Unlike the other uploaders, this one is started
                                                       // with upload() and is not given the question or the
                                                       // answers.
                                                       UploadSurveyDocuments mUploadDocument = new UploadSurveyDocuments(this.context, allBlobsMap, finalQno2, documentPath, mdelegate);
                                                       mUploadDocument.upload();
                                                   }
                                               }
                                           }
                                           // The type group and the position are captured as
                                           // finals for the runnable below.
                                           final DispatchGroup finalDocumentGCD = documentGCD;
                                           final int finalPosition = position;
                                           documentInBlockGCD.notify(new Runnable() {
                                               @Override
                                               public void run() {
                                                   try {
                                                       JSONArray mArray = new JSONArray(Arrays.asList(public_filepaths));
                                                       allBlobsPublicURLs.put(String.valueOf(finalPosition), mArray);
                                                   } catch (JSONException e) {
                                                       e.printStackTrace();
                                                   }
                                                   finalDocumentGCD.leave();
                                               }
                                           });
                                       }
                                       final DispatchGroup GCDDOC = GCD;
                                       // The outer group is left once every document position has
                                       // stored its URL array.
                                       documentGCD.notify(new Runnable() {
                                           @Override
                                           public void run() {
                                               GCDDOC.leave();
                                           }
                                       });
                                   } else {
                                       GCD.leave();
                                   }
                                   break;

                               case 2:
                                   GCD.enter();
                                   // The positions and {index, size} records of audio answers are
                                   // read side by side, just like for the other types.
                                   List<Integer> commandsAudio = mMapForAllBlobTypes.get(type);
                                   List<JSONObject> dataOfCommandsAudio = mArrayForAllBlobTypes.get(type);
                                   int countAudio = commandsAudio.size();
                                   if (countAudio > 0) {
                                       DispatchGroup audioGCD = new DispatchGroup();
                                       for (int i = 0; i < countAudio; i++) {
                                           audioGCD.enter();
                                           final int position = commandsAudio.get(i);
                                           int arraySize = dataOfCommandsAudio.get(i).getInt("size");
                                           final String[] public_filepaths = new String[arraySize];
                                           Arrays.fill(public_filepaths, null); // Initialize array with null values
                                           DispatchGroup audioInBlockGCD = new DispatchGroup();
                                           for (int elementIndex = 0; elementIndex < arraySize; elementIndex++) {
                                               Questions question = questionList.get(position);
                                               String finalQno = String.valueOf(question.QuestionNumber);
                                               // Repeating questions give each audio element its
                                               // own key, e.g. QuestionNumber 2 and element 0 give
                                               // "20".
                                               if (question.RepeatDependence != 0) {
                                                   finalQno += String.valueOf(elementIndex);
                                               }
                                               final String finalQno2 = finalQno;
                                               final int finalElementIndex = elementIndex;

                                               String audioFilePath = "";
                                               int index = question.QuestionNumber - 1;
                                               // A single String answer at QuestionNumber - 1 is
                                               // the recorded file that was copied into place
                                               // during the scan.
                                               if (data_shell.getQuestion().get(index) != null && data_shell.getQuestion().get(index) instanceof String) {
                                                   audioFilePath = data_shell.getQuestion().get(index).toString();
                                               } else if (data_shell.getQuestion().get(index) != null &&
                                                       data_shell.getQuestion().get(index) instanceof Collection<?>) {
                                                   Collection<String> mData = (Collection<String>) data_shell.getQuestion().get(index);
                                                   final List<String> audioFilePaths = new ArrayList<>(mData);
                                                   if (elementIndex < audioFilePaths.size() && audioFilePaths.get(elementIndex) != null) {
                                                       audioFilePath = audioFilePaths.get(elementIndex).toString();
                                                   }
                                               }
                                               if (!audioFilePath.equalsIgnoreCase("")) {
                                                   audioInBlockGCD.enter();
                                                   if (URLUtil.isHttpsUrl(audioFilePath)) {
                                                       public_filepaths[elementIndex] = audioFilePath;
                                                       audioInBlockGCD.leave();
                                                       continue;
                                                   } else {
                                                       // Audio uploads need the Cognito user pool from
                                                       // AppHelper. When it is null, the element is left
                                                       // without an upload and without clearing
                                                       // uploadSuccess, so its slot stays null.
                                                       CognitoUserPool userPool = AppHelper.getUserPool(this.context);
                                                       if (userPool != null) {
                                                           AudioUploadCallback mdelegate = new AudioUploadCallback() {
                                                               @Override
                                                               public void onAudioUploaded(JSONObject result) {
                                                                   if (result != null) {
                                                                       try {
                                                                           // Audio results report the outcome under the key
                                                                           // "success", not "status".
                                                                           String status = result.getString("success");
                                                                           String refImage = result.getString("publicURL");
                                                                           /**
                                                                            * Setting values into result arrays
                                                                            **/
                                                                           public_filepaths[finalElementIndex] = refImage;
                                                                           // Only a "true" result updates the record's
                                                                           // publicURL and s3SyncTime and saves the preference.
                                                                           if (status.equalsIgnoreCase("true")) {
                                                                               if (allBlobsMap.has(finalQno2)) {
                                                                                   JSONObject mDocumentMetaData = allBlobsMap.getJSONObject(finalQno2);
                                                                                   mDocumentMetaData.put("publicURL", refImage);
                                                                                   mDocumentMetaData.put("s3SyncTime", System.currentTimeMillis());
                                                                                   allBlobsMap.put(finalQno2, mDocumentMetaData);

                                                                                   JSONObject mParamToSetInPref;
                                                                                   if (AppPreference.getlist(BLOB_APP_PREF_NAME) != null &&
                                                                                           !AppPreference.getlist(BLOB_APP_PREF_NAME).isEmpty()) {
                                                                                       mParamToSetInPref = new JSONObject(AppPreference.getlist(BLOB_APP_PREF_NAME));
                                                                                       mParamToSetInPref.put(data_shell.getSurveyName(), allBlobsMap);
                                                                                   } else {
                                                                                       mParamToSetInPref = new JSONObject();
                                                                                       mParamToSetInPref.put(data_shell.getSurveyName(), allBlobsMap);
                                                                                   }
                                                                                   AppPreference.savelist(mParamToSetInPref.toString(), BLOB_APP_PREF_NAME);
                                                                               } else {
                                                                                   uploadSuccess[0] = false;
                                                                               }
                                                                           }
                                                                       } catch (JSONException e) {
                                                                           e.printStackTrace();
                                                                           uploadSuccess[0] = false;
                                                                       }
                                                                   } else {
                                                                       uploadSuccess[0] = false;
                                                                   }
                                                                   audioInBlockGCD.leave();
                                                               }
                                                           };
                                                           // finalQno holds the same key as finalQno2, so the
                                                           // uploader and the callback work on one record.
                                                           UploadAudio mUploadAudio = new UploadAudio(this.context, userPool, allBlobsMap, finalQno, audioFilePath, mdelegate);
                                                           mUploadAudio.execute();
                                                       } else {
                                                           // Leaving here keeps the position group balanced
                                                           // when no upload could start.
                                                           audioInBlockGCD.leave();
                                                       }
                                                   }
                                               }
                                           }
                                           final DispatchGroup finalAudioGCD = audioGCD;
                                           final int finalPosition = position;
                                           // Stores this audio position's URL array once all of
                                           // its elements have left, then leaves the audio group.
                                           audioInBlockGCD.notify(new Runnable() {
                                               @Override
                                               public void run() {
                                                   try {
                                                       JSONArray mArray = new JSONArray(Arrays.asList(public_filepaths));
                                                       allBlobsPublicURLs.put(String.valueOf(finalPosition), mArray);
                                                   } catch (JSONException e) {
                                                       e.printStackTrace();
                                                   }
                                                   finalAudioGCD.leave();
                                               }
                                           });
                                       }
                                       final DispatchGroup GCDAUDIO = GCD;
                                       // The outer group is left once every audio position has
                                       // stored its URL array.
                                       audioGCD.notify(new Runnable() {
                                           @Override
                                           public void run() {
                                               GCDAUDIO.leave();
                                           }
                                       });
                                   } else {
                                       GCD.leave();
                                   }
                                   break;

                               case 3:
                                   // Video uses the same grouping and user pool rule as audio.
                                   GCD.enter();
                                   List<Integer> commandsVideo = mMapForAllBlobTypes.get(type);
                                   List<JSONObject> dataOfCommandsVideo = mArrayForAllBlobTypes.get(type);
                                   int countVideo = commandsVideo.size();
                                   if (countVideo > 0) {
                                       DispatchGroup videoGCD = new DispatchGroup();
                                       for (int i = 0; i < countVideo; i++) {
                                           videoGCD.enter();
                                           final int position = commandsVideo.get(i);
                                           // Size 1 means a single video path; a larger size means
                                           // a list, with one slot per element.
                                           int arraySize = dataOfCommandsVideo.get(i).getInt("size");
                                           final String[] public_filepaths = new String[arraySize];
                                           Arrays.fill(public_filepaths, null); // Initialize array with null values
                                           DispatchGroup videoInBlockGCD = new DispatchGroup();
                                           for (int elementIndex = 0; elementIndex < arraySize; elementIndex++) {
                                               Questions question = questionList.get(position);
                                               String finalQno = String.valueOf(question.QuestionNumber);
                                               if (question.RepeatDependence != 0) {
                                                   finalQno += String.valueOf(elementIndex);
                                               }
                                               final String finalQno2 = finalQno;
                                               final int finalElementIndex = elementIndex;
                                               String videoFilePath = "";
                                               int index = question.QuestionNumber - 1;
                                               if (data_shell.getQuestion().get(index) != null && data_shell.getQuestion().get(index) instanceof String) {
                                                   videoFilePath = data_shell.getQuestion().get(index).toString();
                                               } else if (data_shell.getQuestion().get(index) != null &&
                                                       data_shell.getQuestion().get(index) instanceof Collection<?>) {
                                                   Collection<String> mData = (Collection<String>) data_shell.getQuestion().get(index);
                                                   final List<String> videoFilePaths = new ArrayList<>(mData);
                                                   if (elementIndex < videoFilePaths.size() && videoFilePaths.get(elementIndex) != null) {
                                                       videoFilePath = videoFilePaths.get(elementIndex).toString();
                                                   }
                                               }
                                               if (!videoFilePath.equalsIgnoreCase("")) {
                                                   videoInBlockGCD.enter();
                                                   if (URLUtil.isHttpsUrl(videoFilePath)) {
                                                       public_filepaths[elementIndex] = videoFilePath;
                                                       videoInBlockGCD.leave();
                                                       continue;
                                                   } else {
                                                       // Without a user pool, the video element is left
                                                       // unuploaded and its slot stays null, while
                                                       // uploadSuccess keeps its value.
                                                       CognitoUserPool userPool = AppHelper.getUserPool(this.context);
                                                       if (userPool != null) {
                                                           VideoUploadCallback mdelegate = new VideoUploadCallback() {
                                                               @Override
                                                               public void onVideoUploaded(JSONObject result) {
                                                                   if (result != null) {
                                                                       try {
                                                                           // Like audio, video reports the outcome under
                                                                           // "success".
                                                                           String status = result.getString("success");
                                                                           String refImage = result.getString("publicURL");
                                                                           /**
                                                                            * Setting values into result arrays
                                                                            **/
                                                                           public_filepaths[finalElementIndex] = refImage;
                                                                           if (status.equalsIgnoreCase("true")) {
                                                                               if (allBlobsMap.has(finalQno2)) {
                                                                                   JSONObject mDocumentMetaData = allBlobsMap.getJSONObject(finalQno2);
                                                                                   mDocumentMetaData.put("publicURL", refImage);
                                                                                   mDocumentMetaData.put("s3SyncTime", System.currentTimeMillis());
                                                                                   allBlobsMap.put(finalQno2, mDocumentMetaData);

                                                                                   JSONObject mParamToSetInPref;
                                                                                   if (AppPreference.getlist(BLOB_APP_PREF_NAME) != null &&
                                                                                           !AppPreference.getlist(BLOB_APP_PREF_NAME).isEmpty()) {
                                                                                       mParamToSetInPref = new JSONObject(AppPreference.getlist(BLOB_APP_PREF_NAME));
                                                                                       mParamToSetInPref.put(data_shell.getSurveyName(), allBlobsMap);
                                                                                   } else {
                                                                                       mParamToSetInPref = new JSONObject();
                                                                                       mParamToSetInPref.put(data_shell.getSurveyName(), allBlobsMap);
                                                                                   }
                                                                                   AppPreference.savelist(mParamToSetInPref.toString(), BLOB_APP_PREF_NAME);
                                                                               } else {
                                                                                   uploadSuccess[0] = false;
                                                                               }
                                                                           }
                                                                       } catch (JSONException e) {
                                                                           e.printStackTrace();
                                                                           uploadSuccess[0] = false;
                                                                       }
                                                                   } else {
                                                                       uploadSuccess[0] = false;
                                                                   }
                                                                   videoInBlockGCD.leave();
                                                               }
                                                           };
                                                           // The same record key, shared records and local path
                                                           // are handed to UploadVideo.
                                                           UploadVideo mUploadVideo = new UploadVideo(this.context,userPool,allBlobsMap,finalQno,videoFilePath,mdelegate);
                                                           mUploadVideo.execute();
                                                       } else {
                                                           // Leaving here keeps the position group balanced
                                                           // when the user pool is missing.
                                                           videoInBlockGCD.leave();
                                                       }
                                                   }
                                               }
                                           }
                                           final DispatchGroup finalVideoGCD = videoGCD;
                                           final int finalPosition = position;
                                           // Stores this video position's URL array under the
                                           // position as text and leaves the video group.
                                           videoInBlockGCD.notify(new Runnable() {
                                               @Override
                                               public void run() {
                                                   try {
                                                       JSONArray mArray = new JSONArray(Arrays.asList(public_filepaths));
                                                       allBlobsPublicURLs.put(String.valueOf(finalPosition), mArray);
                                                   } catch (JSONException e) {
                                                       e.printStackTrace();
                                                   }
                                                   finalVideoGCD.leave();
                                               }
                                           });
                                       }
                                       final DispatchGroup GCDVideo = GCD;
                                       // The outer group is left once every video position is
                                       // done.
                                       videoGCD.notify(new Runnable() {
                                           @Override
                                           public void run() {
                                               GCDVideo.leave();
                                           }
                                       });
                                   } else {
                                       GCD.leave();
                                   }
                                   break;
                           }
                       }
                       // Fires once every type group has left, with null when any upload failed.
                       GCD.notify(new Runnable() {
                           @Override
                           public void run() {
                               // The flag is read only here, after every type group has left, by
                               // which time all the counted callbacks have run.
                               if (uploadSuccess[0]) {
                                   delegate.onComplete(allBlobsPublicURLs);
                               } else {
                                   delegate.onComplete(null);
                               }
                           }
                       });
                   } else {
                       // There is nothing to upload, so the empty result object is returned, not
                       // null.
                       delegate.onComplete(allBlobsPublicURLs);
                   }
               } else {
                   // When offline, the empty result object is returned without any upload being
                   // tried.
                   delegate.onComplete(allBlobsPublicURLs);
               }
            } else {
                // canWeUpload was cleared during the scan by a missing file or a failed copy.
                delegate.onComplete(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception in the scan or while starting the uploads ends the call with null.
            delegate.onComplete(null);
        }
    }

    /**
     * Copies inputFilePath to outputFilePath, deletes the input, and returns the destination's
     * absolute path, or null, keeping the input, when the media directory can't be created, a file
     * can't be opened or the transfer throws. The output path is used as given and is not placed
     * inside the media directory.
     */
    private String copyMediaFile(String inputFilePath, String outputFilePath) {
        // The directory checked is always the audio one, whichever media is being copied.
        File sdCardDirectory = Environment.getExternalStorageDirectory();
        File mediaStorageDir = new File(sdCardDirectory, AUDIO_DIRECTORY_NAME);
        File inputFile = new File(inputFilePath);
        // The directory is created on the first copy. If it cannot be created, null is returned
        // before anything is opened.
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d(TAG, "Oops! Failed create "
                        + AUDIO_DIRECTORY_NAME + " directory");
                return null;
            }
        }

        // At this point the directory exists, so mkdirs returns false and a missing input always
        // ends with null here.
        if (!inputFile.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d(TAG, "Oops! File doesn't exist");
                return null;
            }
        }
        // Both channels start null so the finally block can tell which ones were opened.
        FileChannel src = null;
        FileChannel dst = null;
        // The destination is the path given by the caller, and any file already there is
        // overwritten.
        File destination = new File(outputFilePath);
        boolean copied = false;
        try {
            // If either open fails, the exception is only printed. The channel that failed stays
            // null, which makes the transfer below throw.
            src = new FileInputStream(inputFile).getChannel();
            dst = new FileOutputStream(destination).getChannel();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        try {
            // The whole input, from offset 0 to its size, is transferred in a single transferTo
            // call.
            src.transferTo(0, src.size(), dst);
            copied = true;
        } catch (IOException e) {
            // The return in finally runs after this one and also yields null here, because copied
            // is still false.
            return null;
        } finally {
            // A return inside this finally block takes precedence over any pending return or
            // exception, including the NullPointerException from a channel that never opened.
            try {
                if (src != null) {
                    src.close();
                }
                if (dst != null) {
                    dst.close();
                }
                // A channel that did not open or a failed transfer keeps the capture file.
                if (!copied) {
                    return null;
                }
                // The input is deleted only after both channels are closed and the copy has
                // finished. The result of the delete is not checked.
                inputFile.delete();
                return destination.getAbsolutePath();
            } catch (IOException e) {
                e.printStackTrace();
                // A failure while closing returns null even when the copy finished, and in that
                // case the input file is kept.
                return null;
            }
        }

    }
}
