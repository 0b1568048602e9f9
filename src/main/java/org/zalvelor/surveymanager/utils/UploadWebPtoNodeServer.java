/*
 * Uploads the image file at filepath for question qno to a fixed HTTP endpoint as a multipart
 * form, then hands the resulting JSON to a WebPtoNodeCallback on the main thread. The map entry
 * for qno decides the path. With no stored URL, the image is uploaded for the first time. A stored
 * URL is re-sent only when lastUpdatedOn exceeds s3SyncTime by more than 10; otherwise the stored
 * URL is returned with status "false". Any failure makes doInBackground return null, and that null
 * is passed to the delegate as is.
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

import org.json.JSONObject;
import org.zalvelor.surveymanager.interfaces.WebPtoNodeCallback;
import org.zalvelor.surveymanager.model.DataCollect;
import org.zalvelor.surveymanager.model.Questions;

public class UploadWebPtoNodeServer extends AsyncTask<Object, Void, JSONObject> {

    private Context context;
    private Questions question;
    private JSONObject map;
    private DataCollect dc;

    private WebPtoNodeCallback delegate = null;
    private String qno = "";
    private String filepath = "";
    /**
     * Set in the constructor; every upload from this class posts to this address.
     */
    private String NodeServerEndpoint = "";

    public UploadWebPtoNodeServer(Context context, Questions question, JSONObject map, DataCollect dc,
                                  String qno, String filepath, WebPtoNodeCallback responsehandler) {

        this.delegate = responsehandler;
        this.context = context;
        this.question = question;
        this.map = map;
        this.dc = dc;
        this.qno = qno;
        this.filepath = filepath;

        NodeServerEndpoint = "https://api.imagestore.example/uploadQuestionnaireImage";
    }

    @Override
    protected JSONObject doInBackground(Object... objects) {

        JSONObject result = new JSONObject();

        try {

            // qno is the key into map, and it must also parse as an integer because it is used to
            // build the upload name.
            if (map == null || !map.has(qno)) {
                throw new Exception();
            }

            JSONObject json = map.getJSONObject(qno);
            String url = json.getString("publicURL");
            int qindex = Integer.parseInt(qno);
            int actualqno = qindex - 1;
            // actualqno + 1 is qno again, so qno "2" with survey type "A" and survey name "B"
            // gives the upload name "2AB".
            String imagename = (actualqno + 1) + dc.getSurveyType() + dc.getSurveyName();

            // An empty URL means the image has never been uploaded, so the timestamps are not
            // read.
            if (url.equalsIgnoreCase("")) {

                // The file comes from filepath, not from the survey answers; an empty path or a
                // missing or unreadable file makes the task return null.
                if (filepath.length() > 0) {

                    File file = new File(filepath);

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
                        // Blocking call, allowed because doInBackground runs on a worker thread;
                        // the body is read before the status check and is taken as the public URL.
                        Response response = client.newCall(request).execute();
                        String webpublicurl = response.body().string();

                        if (response.isSuccessful()) {

                            // A 2xx response whose body is "error" in any letter case is still a
                            // failure.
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

                long s3synctime = json.getLong("s3SyncTime");
                long lastupdatedtime = json.getLong("lastUpdatedOn");
                // Example: s3SyncTime 5000 and lastUpdatedOn 5020 give 20, so the image is sent
                // again; 5008 gives 8, and the stored URL comes back unchanged.
                long diff = lastupdatedtime - s3synctime;
                int mindifftime = 10;

                // Upload again only if the image changed after the last sync
                if (diff > mindifftime) {

                    // Repeats the first-upload steps; only the condition that reaches it differs.
                    if (filepath.length() > 0) {

                        File file = new File(filepath);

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
                    // Status "false" marks that nothing was uploaded and that the URL is the one
                    // already stored.
                    result.put("status", "false");
                    result.put("publicURL", url);
                }
            }

        }

        catch (Exception e) {

            // Covers bad JSON, a non-numeric qno, file problems, network errors and
            // server-reported errors alike, all ending in null.
            e.printStackTrace();

            return null;
        }

        return result;
    }

    @Override
    protected void onPostExecute(JSONObject result) {

        // Runs on the main thread; null is not turned into a status here, so the delegate receives
        // null directly on failure.
        delegate.webPUploaded(result);
    }
}
