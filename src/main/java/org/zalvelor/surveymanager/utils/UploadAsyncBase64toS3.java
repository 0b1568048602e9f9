/*
 * Uploads the image answer for one survey question to a fixed HTTP endpoint as a multipart form
 * and reports the public URL the server returns. doInBackground looks up the question's entry in
 * map, which holds publicURL and, once synced, s3SyncTime and lastUpdatedOn. It uploads when no
 * URL is stored yet or when the answer changed after the last sync, and otherwise passes the
 * stored URL back. Any failure makes doInBackground return null, which onPostExecute turns into
 * status "error" on the main thread before calling responseListener.
 */
package org.zalvelor.surveymanager.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.zalvelor.surveymanager.interfaces.ResponseListener;
import org.zalvelor.surveymanager.model.DataCollect;
import org.zalvelor.surveymanager.model.Questions;

public class UploadAsyncBase64toS3 extends AsyncTask<Object, Void, JSONObject> {

    /**
     * Receives (status, publicURL) on the main thread; it must be assigned before the task
     * finishes, because onPostExecute calls it without a null check.
     */
    public ResponseListener responseListener;
    private String NodeServerEndpoint = "";
    private Context context;
    private Questions question;
    /**
     * Keyed by question number as a string; each value is an object with publicURL and, after a
     * sync, s3SyncTime and lastUpdatedOn.
     */
    private JSONObject map;
    private DataCollect dc;

    public UploadAsyncBase64toS3(Context context, Questions question, JSONObject map, DataCollect dc) {

        this.context = context;
        this.question = question;
        this.map = map;
        this.dc = dc;

        NodeServerEndpoint = "https://api.imagestore.example/uploadQuestionnaireImage";
    }

    @Override
    protected JSONObject doInBackground(Object... objects) {

        JSONObject result = new JSONObject();

        try {

            // The question number is the key into map and, minus one, the zero-based index into
            // dc.getQuestion(); if this text is not an integer, parseInt throws and the task
            // yields null.
            String qno = String.valueOf(question.QuestionNumber);

            if (map == null || !map.has(qno)) {
                throw new Exception();
            }

            JSONObject json = map.getJSONObject(qno);
            String url = json.getString("publicURL");

            int qindex = Integer.parseInt(qno);
            int actualqno = qindex - 1;
            // actualqno + 1 is the original question number again, so question 3 of type "T" in
            // survey "S" is sent with the name "3TS"; the name is used only as the multipart
            // filename.
            String imagename = (actualqno + 1) + dc.getSurveyType() + dc.getSurveyName();

            // An empty stored URL means the image was never uploaded, so it is sent without
            // reading the timestamps.
            if (url.equalsIgnoreCase("")) {

                // The answer must be a String holding a local file path; any other answer type, or
                // a missing or unreadable file, counts as a failure.
                if (dc.getQuestion().get(actualqno) instanceof String) {

                    String imagePath = dc.getQuestion().get(actualqno).toString();
                    File file = new File(imagePath);

                    if (file.exists() && file.canRead()) {

                        MediaType MEDIA_TYPE_PNG = MediaType.parse("image/*");

                        RequestBody requestBody = new MultipartBuilder()
                                .type(MultipartBuilder.FORM)
                                .addFormDataPart("image", imagename,
                                        RequestBody.create(MEDIA_TYPE_PNG, file))
                                .build();

                        Request request = new Request.Builder()
                                .url(NodeServerEndpoint)
                                .post(requestBody)
                                .addHeader("Content-Type","multipart/form-data")
                                .build();

                        OkHttpClient client = new OkHttpClient();
                        // execute() blocks, which is allowed because doInBackground runs off the
                        // main thread; the body is read as plain text before the status check and
                        // is taken to be the new public URL.
                        Response response = client.newCall(request).execute();
                        String webpublicurl = response.body().string();

                        if (response.isSuccessful()) {

                            // A 2xx response whose body is "error" in any letter case is treated
                            // like an HTTP failure.
                            if (webpublicurl.equalsIgnoreCase("error")) {
                                throw new Exception();
                            }

                            result.put("status", "true");
                            result.put("publicURL", webpublicurl);

                        } else {
                            throw new Exception();
                        }

                    } else {
                        throw new Exception();
                    }

                } else {
                    throw new Exception();
                }

            } else {

                // Both timestamps are required once a URL exists; a missing key throws
                // JSONException and the task yields null.
                long s3synctime = json.getLong("s3SyncTime");
                long lastupdatedtime = json.getLong("lastUpdatedOn");
                // Example: s3SyncTime 1000 and lastUpdatedOn 1015 give 15, above 10, so the image
                // is sent again; lastUpdatedOn 1005 gives 5, and the stored URL is returned with
                // status "false".
                long diff = lastupdatedtime - s3synctime;
                int mindifftime = 10;

                // Upload again only if the answer changed after the last sync
                if (diff > mindifftime) {

                    // Repeats the first-upload steps exactly; only the condition that leads here
                    // differs.
                    if (dc.getQuestion().get(actualqno) instanceof String) {

                        String imagePath = dc.getQuestion().get(actualqno).toString();
                        File file = new File(imagePath);

                        if (file.exists() && file.canRead()) {

                            MediaType MEDIA_TYPE_PNG = MediaType.parse("image/*");

                            RequestBody requestBody = new MultipartBuilder()
                                    .type(MultipartBuilder.FORM)
                                    .addFormDataPart("image", imagename,
                                            RequestBody.create(MEDIA_TYPE_PNG, file))
                                    .build();

                            Request request = new Request.Builder()
                                    .url(NodeServerEndpoint)
                                    .post(requestBody)
                                    .addHeader("Content-Type","multipart/form-data")
                                    .build();

                            OkHttpClient client = new OkHttpClient();
                            Response response = client.newCall(request).execute();
                            String webpublicurl = response.body().string();

                            if (response.isSuccessful()) {

                                if (webpublicurl.equalsIgnoreCase("error")) {
                                    throw new Exception();
                                }

                                result.put("status", "true");
                                result.put("publicURL", webpublicurl);

                            } else {
                                throw new Exception();
                            }

                        } else {
                            throw new Exception();
                        }

                    } else {
                        throw new Exception();
                    }

                } else {
                    // Status "false" tells the listener that nothing was uploaded and that the URL
                    // is the one already stored.
                    result.put("status", "false");
                    result.put("publicURL", url);
                }
            }

        }

        catch (Exception e) {

            // Every failure path, including the bare exceptions thrown above, ends here and
            // returns null rather than a partial result.
            e.printStackTrace();

            return null;
        }

        return result;
    }

    @Override
    protected void onPostExecute(JSONObject json) {

        // Defaults reported when doInBackground returned null or the result lacks either key:
        // status "error" and an empty URL.
        String status = "error";
        String publicurl = "";

        if (json != null && json.has("status") && json.has("publicURL")) {

            try {

                status = json.getString("status");
                publicurl = json.getString("publicURL");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        responseListener.responseReceiver(status, publicurl);
    }
}
