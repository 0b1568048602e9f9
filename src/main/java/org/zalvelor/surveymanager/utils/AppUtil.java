/*
 * Static helpers used across the app: Gson-based JSON conversion, toasts, dialogs and
 * soft-keyboard control, list sizing, file and date utilities, a blocking upload of a file to an
 * S3 bucket, and recording a surveyor's sign-in in the local ObjectBox store. The methods keep no
 * state of their own. Upload settings come from AppHelper and the user's token from AppPreference.
 * Results of the upload and of the sign-in go back through callbacks.
 */
package org.zalvelor.surveymanager.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.StrictMode;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import io.objectbox.Box;
import io.objectbox.query.QueryBuilder;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.zalvelor.surveymanager.dbModels.Surveyors;
import org.zalvelor.surveymanager.dbModels.Surveyors_;
import org.zalvelor.surveymanager.interfaces.S3UploadCallback;
import org.zalvelor.surveymanager.interfaces.SurveyorEntryCallback;
import org.zalvelor.surveymanager.model.Anomaly;
import org.zalvelor.surveymanager.objectbox.ObjectBox;
import org.zalvelor.surveymanager.preference.AppPreference;

public class AppUtil {
    private static final String TAG = AppUtil.class.getSimpleName();

    /**
     * Each call builds a fresh Gson. The Class overloads suit plain types, while the Type
     * overloads below take a TypeToken type for generic targets such as lists.
     */
    public static <T> T parseJson(String jsonString, Class<T> interestClass) {
        return new Gson().fromJson(jsonString, interestClass);
    }
    public static <T> T parseJson(JsonElement jsonString, Class<T> interestClass) {
        return new Gson().fromJson(jsonString, interestClass);
    }
    public static <T> T parseJson(JsonElement jsonString, Type type) {
        return new Gson().fromJson(jsonString, type);
    }
    public static <T> T parseJson(String jsonString, Type type) {
        return new Gson().fromJson(jsonString, type);
    }
    /**
     * Gson throws IllegalStateException when the top-level JSON is not an object; getJsonElement
     * below does the same when it is not an array.
     */
    public static JsonObject parseJson(String jsonString){
        return new JsonParser().parse(jsonString).getAsJsonObject();
    }
    public static JsonArray getJsonElement(String jsonString) {
        return new JsonParser().parse(jsonString).getAsJsonArray();
    }
    /**
     * Serializes through Gson and parses the result again, so the object must serialize to a JSON
     * array, such as a collection or a Java array, or getAsJsonArray throws.
     */
    public static JsonArray getJson(Object object) {
        return new JsonParser().parse(new Gson().toJson(object)).getAsJsonArray();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
    /**
     * True only when Connectivity reports both a connection and a fast one.
     */
    public static boolean isNetworkAvailable(Context context){
        return Connectivity.isConnected(context) && Connectivity.isConnectedFast(context);
    }
    public static void hideKbd(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    public static void showKbd(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view,0);
    }

    /**
     * Same conversion as parseJson(String, Class).
     */
    public static <T extends Object> T getObjectFromJson(Context context, String jsonString, Class<T> interestClass) throws IOException {
        return new Gson().fromJson(jsonString, interestClass);
    }

    public static <T extends Object> T getObjectViaJson(Context context, String jsonString, Class<T> interestClass) throws IOException {
        return new Gson().fromJson(jsonString, interestClass);
    }
    public static ArrayList<Anomaly> getAnomalyListFromJson(Context context, String jsonString) throws IOException {
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds Anomaly
        // objects rather than maps.
        return new Gson().fromJson(jsonString, new TypeToken<ArrayList<Anomaly>>(){}.getType());
    }
    /**
     * Treats null the same as an empty collection.
     */
    public static boolean isEmpty(Collection collection) {
        return collection == null || collection.isEmpty();
    }
    public static void showErrorDialog(Context context, String message) {
        new AlertDialog.Builder(context)
                .setTitle("Error")
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                // A null listener allows the button to dismiss the dialog and take no further action.
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Sets the ListView height to the summed measured height of every row plus the dividers
     * between rows; returns without change when no adapter is set.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
            return;

        // The width is passed with UNSPECIFIED mode, so each row measures at its natural size.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // The previous row view is handed back as convertView so the adapter can reuse it
            // while measuring.
            view = listAdapter.getView(i, view, listView);
            // The first row gets explicit params with wrap-content height before it is measured.
            if (i == 0)
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows: three rows of 50 px with a 2 px divider give 150 + 2 × 2
        // = 154.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * Maps a survey script name to its anomalies file; any name other than the two listed gives
     * null.
     */
    public static String getAnomalyFromSurvey(String surveyname){
        HashMap<String, String> hashMap = new HashMap<String, String>();  //Creating HashMap
        hashMap.put("Household.js", "HH_Anomalies.json");
        hashMap.put("priSurvey.js", "PRI_Anomalies.json");
        return hashMap.get(surveyname);
    }

    /**
     * Works like hideKbd, but does nothing when the view or the input service is null.
     */
    public static void closeSoftKeyboard(View view,Context context){
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Uploads synchronously on the calling thread and reports through the callback. On success it
     * passes the public URL of the object. It passes null when the file is null, missing or
     * unreadable, or when the upload throws.
     */
    static void uploadtoS3(File file, String folderName, S3UploadCallback callback) {
        if(file != null){

            String existingBucketName = AppHelper.getAwsS3Bucket();
            String path = "https://"+existingBucketName+".s3.ap-south-1.amazonaws.com/";
            String keyName = file.getName();
            // With a folder, the key gains a prefix: file a.jpg in folder photos becomes
            // photos/a.jpg, and the reported URL is the bucket URL followed by that key.
            if (folderName != null)
            keyName = folderName + "/" + keyName;
            String surveyPath = path+keyName;
            String amazonS3AccessKey = AppHelper.getAWSAccessKey();
            String amazonS3SecretKey = AppHelper.getAwsSecretkey();

            BasicAWSCredentials credentials = new BasicAWSCredentials(amazonS3AccessKey, amazonS3SecretKey);
            AmazonS3 s3Client = new AmazonS3Client(credentials);
            Region apSouth1 = Region.getRegion(Regions.AP_SOUTH_1);
            s3Client.setRegion(apSouth1);
            s3Client.setEndpoint("https://s3-ap-south-1.amazonaws.com/");

            if (!file.exists() || !file.canRead()) {
                callback.onComplete(null);
            } else {
                PutObjectRequest por = new PutObjectRequest(existingBucketName, keyName, file);

                // Public-read access lets the returned URL be opened without credentials.
                por.withCannedAcl(CannedAccessControlList.PublicRead);
                try {
                    if (Build.VERSION.SDK_INT > 8) {
                        // permitAll lifts StrictMode's thread policy so the blocking network call
                        // is not rejected when this runs on a thread that forbids network access.
                        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                        StrictMode.setThreadPolicy(policy);
                        s3Client.putObject(por);
                        callback.onComplete(surveyPath);
                    }
                } catch (AmazonServiceException ase) {
                    // Service errors mean the request reached S3 and was refused; their details
                    // are printed before the null result.
                    System.out.println("Error Message:    " + ase.getMessage());
                    System.out.println("HTTP Status Code: " + ase.getStatusCode());
                    System.out.println("AWS Error Code:   " + ase.getErrorCode());
                    System.out.println("Error Type:       " + ase.getErrorType());
                    System.out.println("Request ID:       " + ase.getRequestId());
                    callback.onComplete(null);
                } catch (AmazonClientException ace) {
                    // Client errors cover failures that produced no service response, such as
                    // having no network.
                    System.out.println("Error Message: " + ace.getMessage());
                    callback.onComplete(null);
                }
            }
        } else {
            callback.onComplete(null);
        }
    }
    /**
     * Returns at once on a null context. The color resource given as drawableId tints the toast
     * background and textColor colors its message. When getView returns null, the toast shows
     * without this styling.
     */
    public static void showCustomToast(String message, int duration, int drawableId, int textColor,Context context) {
        if (context == null) return;
        Toast toast = Toast.makeText(context, message, duration);
        View toastView = toast.getView();
        if (toastView != null) {
            toastView.getBackground().setColorFilter(context.getResources().getColor(drawableId), PorterDuff.Mode.SRC_IN);

            TextView text = toastView.findViewById(android.R.id.message);
            text.setTextColor(context.getResources().getColor(textColor));
        }
        toast.show();
    }

    /**
     * Inserts or updates the Surveyors row for the current user token and stamps its last login
     * time. The callback receives true when no row for that token existed before.
     */
    public static void logSurveyorSignIn(SurveyorEntryCallback entryCallback){
        //Surveyor Sign in
        String sub = AppPreference.getCognitoUserToken();
        Box<Surveyors> box = ObjectBox.get().boxFor(Surveyors.class);
        long[] surveyorIds = box.query().equal(Surveyors_.subid, sub, QueryBuilder.StringOrder.CASE_SENSITIVE).build().findIds();

        Surveyors surveyor = new Surveyors();
        boolean isNewUser = false;
        // Only the first matching row is reused; otherwise a new Surveyors is filled in and put
        // inserts it.
        if (surveyorIds.length > 0){
            surveyor = box.get(surveyorIds[0]);
        } else {
            isNewUser = true;
        }
        surveyor.subid = sub;
        Calendar c = Calendar.getInstance();
        String timeStampFormat = "yyyy-MM-dd HH:mm:ss";
        // Locale.US keeps ASCII digits in the timestamp whatever the device locale.
        SimpleDateFormat simpleTSFormat = new SimpleDateFormat(timeStampFormat, Locale.US);
        String currentTimeStamp = simpleTSFormat.format(c.getTime());
        surveyor.lastlogin = currentTimeStamp;
        box.put(surveyor);

        entryCallback.onComplete(isNewUser);
    }

    /**
     * Returns 0 for a null or missing file.
     */
    public static long getFileSizeInBytes(File file){
        if (file != null && file.exists()) {
            return file.length();
        }
        return 0;
    }

    /**
     * Returns an empty string for a null or missing file; otherwise returns a human-readable size
     * from Android's Formatter.
     */
    public static String getformattedFileSize(Context context, File file) {
        if (file != null && file.exists()) {
            return Formatter.formatFileSize(context, file.length());
        }
        return "";
    }

    /**
     * Examples: report.pdf gives report, a.b.c gives a.b, and .hidden stays unchanged because its
     * only dot is at index 0.
     */
    public static String stripExtension (String str) {
        // Handle null case specially.
        if (str == null) return null;

        // Get position of last '.'.
        int pos = str.lastIndexOf(".");

        // If there wasn't any '.' after the first character just return the string as is.
        if (pos <= 0) return str;

        // Otherwise return the string, up to the dot.
        return str.substring(0, pos);
    }
    /**
     * Negative, zero or positive as databaseTime is before, equal to or after serverTime.
     */
    public static int compareTimes(Date databaseTime, Date serverTime){
        return databaseTime.compareTo(serverTime);
    }
    /**
     * Parses both strings with the same pattern. Returns 0 when start is after end, 1 when before,
     * 2 when equal, and -1 when either string fails to parse.
     */
    public static int compareDates(String startDate, String endDate, String format){
        try {

            Date strDate = new SimpleDateFormat(format, Locale.US).parse(startDate);
            Date eDate = new SimpleDateFormat(format, Locale.US).parse(endDate);

            if (strDate.compareTo(eDate)> 0) {
                System.out.println("start is after end");
                return 0;
            } else if (strDate.compareTo(eDate)<0) {
                System.out.println("start is before end");
                return 1;
            } else if (strDate.compareTo(eDate)==0)
            {
                System.out.println("start is equal to end");
                return 2;
            } else {
                System.out.println("Something weird happened...");
            }
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        return -1;
    }
}
