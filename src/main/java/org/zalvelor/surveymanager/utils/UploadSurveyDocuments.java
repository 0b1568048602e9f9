/*
 * Uploads one survey document file to S3 through AppUtil.uploadtoS3 and reports the outcome to a
 * DocumentsUploadCallback. upload() runs the decision on AsyncTask's shared executor, where the
 * map entry for qno chooses between a first upload, a re-upload when the document changed after
 * the last sync, or returning the stored URL unchanged. The delegate receives one of three
 * results: a JSON object with status "true" and the new URL, one with status "false" and the
 * stored URL, or null on failure. Results decided here arrive on the background thread; upload
 * results arrive on whatever thread uploadtoS3 calls back on.
 */
package org.zalvelor.surveymanager.utils;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;

import org.json.JSONObject;
import org.zalvelor.surveymanager.interfaces.DocumentsUploadCallback;
import org.zalvelor.surveymanager.interfaces.S3UploadCallback;

public class UploadSurveyDocuments {

    Context context;
    /**
     * Keyed by question number; each entry holds publicURL and, once synced, s3SyncTime and
     * lastUpdatedOn.
     */
    private JSONObject map;
    private DocumentsUploadCallback delegate = null;
    private String qno = "";
    private String filepath = "";
    /**
     * Folder name passed to uploadtoS3 for every document sent from this class.
     */
    private String folder = "documents";

    public UploadSurveyDocuments(Context context, JSONObject map, String qno, String filepath,
                                 DocumentsUploadCallback responsehandler) {
        this.context = context;
        this.delegate = responsehandler;
        this.map = map;
        this.qno = qno;
        this.filepath = filepath;
    }

    /**
     * Returns at once; the outcome reaches the caller only through the delegate.
     */
    void upload() {

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                try {

                    if (map == null || !map.has(qno)) {
                        throw new Exception();
                    }

                    JSONObject json = map.getJSONObject(qno);
                    // A missing entry or a missing publicURL key ends in the outer catch with a
                    // null result.
                    String publicurl = json.getString("publicURL");

                    if (publicurl.equalsIgnoreCase("")) {

                        // An empty path counts as a failure before the file is even checked.
                        if (filepath.length() > 0) {

                            File file = new File(filepath);

                            if (file.exists() && file.canRead()) {

                                // The upload result arrives through this callback rather than by
                                // return; a null url means the upload failed, and the delegate
                                // gets null.
                                AppUtil.uploadtoS3(file, folder, new S3UploadCallback() {
                                    @Override
                                    public JSONObject onComplete(String url) {

                                        try {

                                            if (url == null) {
                                                throw new Exception();
                                            }

                                            JSONObject result = new JSONObject();
                                            result.put("status", "true");
                                            result.put("publicURL", url);
                                            delegate.onComplete(result);

                                        } catch (Exception e) {
                                            delegate.onComplete(null);
                                        }

                                        // The returned value is always null; the result goes to
                                        // the delegate instead.
                                        return null;
                                    }
                                });

                            } else {
                                throw new Exception();
                            }

                        } else {
                            throw new Exception();
                        }

                    } else {

                        long s3synctime = json.getLong("s3SyncTime");
                        long lastupdatedtime = json.getLong("lastUpdatedOn");
                        // Example: s3SyncTime 2000 and lastUpdatedOn 2011 give 11, above 10, so
                        // the document is sent again; a gap of 10 or less returns the stored URL
                        // with status "false".
                        long diff = lastupdatedtime - s3synctime;
                        int mindifftime = 10;

                        // Upload again only if the document changed after the last sync
                        if (diff > mindifftime) {

                            if (filepath.length() > 0) {

                                File file = new File(filepath);

                                if (file.exists() && file.canRead()) {

                                    // Same upload and callback handling as the first-upload
                                    // branch; only the condition that leads here differs.
                                    AppUtil.uploadtoS3(file, folder, new S3UploadCallback() {
                                        @Override
                                        public JSONObject onComplete(String url) {

                                            try {

                                                if (url == null) {
                                                    throw new Exception();
                                                }

                                                JSONObject result = new JSONObject();
                                                result.put("status", "true");
                                                result.put("publicURL", url);
                                                delegate.onComplete(result);

                                            } catch (Exception e) {
                                                delegate.onComplete(null);
                                            }

                                            return null;
                                        }
                                    });

                                } else {
                                    throw new Exception();
                                }

                            } else {
                                throw new Exception();
                            }

                        } else {

                            JSONObject result = new JSONObject();
                            result.put("status", "false");
                            result.put("publicURL", publicurl);
                            delegate.onComplete(result);
                        }
                    }

                } catch (Exception e) {
                    // Reached by every local failure: a missing entry or timestamp, an empty path,
                    // a missing or unreadable file, or an exception thrown synchronously by
                    // uploadtoS3.
                    e.printStackTrace();
                    delegate.onComplete(null);
                }
            }
        });
    }
}
