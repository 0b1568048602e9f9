/*
 * Uploads one recorded audio answer to an Amazon S3 bucket on a background thread and hands the
 * outcome to an AudioUploadCallback. The constructor only stores the answers JSON, the question
 * key and the local file path. doInBackground looks up that question's answer object and uses its
 * publicURL, lastUpdatedOn and s3SyncTime to decide whether an upload is due. It then puts the
 * file with public-read access and builds the resulting URL. onPostExecute passes the result to
 * the callback on the UI thread, or null when the file is missing or the answer cannot be read.
 */
package org.zalvelor.surveymanager.uploaders;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserPool;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.PutObjectRequest;

import java.io.File;

import org.json.JSONObject;
import org.zalvelor.surveymanager.R;
import org.zalvelor.surveymanager.interfaces.AudioUploadCallback;
import org.zalvelor.surveymanager.model.Profile;
import org.zalvelor.surveymanager.preference.AppPreference;
import org.zalvelor.surveymanager.utils.AppHelper;

public class UploadAudio extends AsyncTask<Object, Void, JSONObject> {
    /**
     * The client is pointed at this endpoint after its region is set, while the URL returned to
     * callers is built separately from the bucket name.
     */
    private static final String S3Endpoint = "https://s3-ap-south-1.amazonaws.com/";
    private static final String TAG = "media_recorder";
    Context context;
    CognitoUserPool userPool;
    String fileName;
    /**
     * Answers keyed by question number; an entry must hold publicURL, and once it has a non-empty
     * publicURL it must also hold lastUpdatedOn and s3SyncTime.
     */
    private JSONObject map;
    /**
     * Key that selects this task's answer object from map.
     */
    private String qno = "";
    AudioUploadCallback audioUploadCallback;

    Profile profile = AppPreference.getUserProfile();

    public UploadAudio(Context context, CognitoUserPool userPool, JSONObject map, String qno, String fileName, AudioUploadCallback audioUploadCallback){
        this.context = context;
        this.userPool = userPool;
        this.fileName = fileName;
        this.map = map;
        this.qno = qno;
        this.audioUploadCallback = audioUploadCallback;
    }

    @Override
    protected JSONObject doInBackground(Object[] objects) {
        // Credentials, bucket and folder are read on every run, so changes in AppHelper apply to
        // the next task; the audio key prefix comes from getAwsVideoFolder.
        String AWS_KEY = AppHelper.getAWSAccessKey();
        String AWS_SECRET = AppHelper.getAwsSecretkey();
        String AWS_BUCKET = AppHelper.getAwsS3Bucket();
        String AUDIO_DIRECTORY_NAME = AppHelper.getAwsVideoFolder();

        JSONObject resultJsonObject = new JSONObject();

        BasicAWSCredentials credentials = new BasicAWSCredentials(AWS_KEY,AWS_SECRET);
        AmazonS3 s3Client = new  AmazonS3Client(credentials);
        s3Client.setRegion(Region.getRegion(Regions.AP_SOUTH_1));
        s3Client.setEndpoint(S3Endpoint);
        final File mAudioFile;
        // Only the last path segment goes into the object key, for example a path ending in
        // rec/q3.3gp gives the name q3.3gp.
        File audioFile = new File(fileName);
        String audioFileName = audioFile.getName();

        File mediaFile;

        Log.i(TAG, " + " + audioFile.getAbsolutePath());
        // If the file is missing, nothing is uploaded, a toast is shown and the task returns null.
        if (audioFile.exists()) {
            try {
                // A null map or an absent key is thrown into the catch below, so the callback
                // receives null.
                if(map!=null && map.has(qno)) {
                    JSONObject mJsonAnswerObject = map.getJSONObject(qno);
                    // getString throws when publicURL is absent, which also ends in a null result.
                    String publicURL = mJsonAnswerObject.getString("publicURL");

                    long s3synctime = 0;
                    // An empty publicURL marks an answer that was never uploaded, so it is
                    // uploaded without checking timestamps.
                    if (publicURL.equalsIgnoreCase("")) {
                        if (fileName.length() > 0) {
                            mediaFile = new File(fileName);
                            String filename = mediaFile.getName();
                            mAudioFile = mediaFile;

                            // The key is folder plus "/" plus file name, for example folder media
                            // and file q3.3gp give media/q3.3gp; PublicRead lets the built URL be
                            // fetched without credentials.
                            PutObjectRequest por = new PutObjectRequest(AWS_BUCKET,
                                    AUDIO_DIRECTORY_NAME + "/" + filename, mAudioFile)
                                    .withCannedAcl(CannedAccessControlList.PublicRead); // upload file and open access

                            try {
                                s3Client.putObject(por);

                                resultJsonObject.put("success", true);
                                // success and publicURL are set only after putObject returns, so
                                // on an upload error resultJsonObject stays empty and the callback
                                // receives an empty object rather than null.
                                resultJsonObject.put("publicURL", "https://" + AWS_BUCKET + ".s3.amazonaws.com/" + AUDIO_DIRECTORY_NAME + "/" + filename);

                            } catch (AmazonServiceException ase) {
                                Log.i(TAG, "Error Message:    " + ase.getMessage());
                                Log.i(TAG, "HTTP Status Code: " + ase.getStatusCode());
                                Log.i(TAG, "AWS Error Code:   " + ase.getErrorCode());
                                Log.i(TAG, "Error Type:       " + ase.getErrorType());
                                Log.i(TAG, "Request ID:       " + ase.getRequestId());

                            } catch (Exception ase) {
                                Log.i(TAG, "Error Message: " + ase.getMessage());

                            }

                        } else {
                            // An empty file name is treated as an error and yields a null result.
                            throw new Exception();
                        }

                    }else {
                        // upload again only if the answer changed after the last sync
                        long lastupdatedon = mJsonAnswerObject.getLong("lastUpdatedOn");
                        s3synctime = mJsonAnswerObject.getLong("s3SyncTime");
                        long delta = lastupdatedon - s3synctime;
                        // For example lastUpdatedOn 1000 and s3SyncTime 995 give a delta of 5 and
                        // no upload, while 1000 and 980 give 20 and a fresh upload.
                        if (delta > 10) {
                            if (fileName.length() > 0) {
                                mediaFile = new File(fileName);
                                String filename = mediaFile.getName();
                                mAudioFile = mediaFile;
                                Log.i(TAG, String.valueOf(mAudioFile.isFile()));
                                Log.i(TAG, String.valueOf(mAudioFile.getTotalSpace()));


                                PutObjectRequest por = new PutObjectRequest(AWS_BUCKET,
                                        AUDIO_DIRECTORY_NAME + "/" + filename, mAudioFile)
                                        .withCannedAcl(CannedAccessControlList.PublicRead); // upload file and open access
                                try {
                                    s3Client.putObject(por);

                                    resultJsonObject.put("success", true);
                                    resultJsonObject.put("publicURL", "https://" + AWS_BUCKET + ".s3.amazonaws.com/" + AUDIO_DIRECTORY_NAME + "/" + filename);

                                } catch (AmazonServiceException ase) {
                                    Log.i(TAG, "Error Message:    " + ase.getMessage());
                                    Log.i(TAG, "HTTP Status Code: " + ase.getStatusCode());
                                    Log.i(TAG, "AWS Error Code:   " + ase.getErrorCode());
                                    Log.i(TAG, "Error Type:       " + ase.getErrorType());
                                    Log.i(TAG, "Request ID:       " + ase.getRequestId());

                                } catch (Exception ase) {
                                    Log.i(TAG, "Error Message: " + ase.getMessage());

                                }

                            } else {
                                throw new Exception();
                            }
                        } else {
                            // Without an upload the result reports success false but keeps the
                            // stored URL, so the caller can go on using the earlier link.
                            resultJsonObject.put("success", false);
                            resultJsonObject.put("publicURL", publicURL);
                        }
                    }
                    // Returned for every case where the answer entry was found: uploaded, failed
                    // upload (empty object) or skipped.
                    return  resultJsonObject;
                }else{
                    throw new Exception();
                }
            } catch (Exception e) {
                // Any exception from the JSON lookups or the thrown guards ends here and falls
                // through to the null return.
                e.printStackTrace();
            }
        } else {
            // doInBackground runs off the UI thread, so the toast is posted to the main looper
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The message text comes from the app's string resources through the stored
                    // context.
                    Toast.makeText(context, context.getResources().getString(R.string.media_no_exists), Toast.LENGTH_LONG).show();
                }
            });
        }
        // Reached only when the file is missing or an exception was caught.
        return null;
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        // Runs on the UI thread; the callback must handle a null result as well as an empty
        // object.
        audioUploadCallback.onAudioUploaded(jsonObject);
    }
}
