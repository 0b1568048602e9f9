/*
 * Robolectric tests of form sync. Helpers build the state the app would have: listSurvey stores a
 * survey's list entry, version, questions and admin details in AppPreference; save stores a
 * submitted form in Store under "S" plus the survey id; submit adds picture, document and video
 * files and runs scanOffline. Tests then trigger HomeActivity's menu sync or the sync tab's button
 * and check that Store moves the form under "Sy" plus the survey id, what the server keeps in its
 * synced folder, and the toasts. Other tests call UploadBlobsBeforeSync or LocationHelperV2
 * directly. setUp grants storage permissions, stores a user token and an empty profile, and
 * initialises AppHelper.
 */
package org.zalvelor.surveymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import org.zalvelor.surveymanager.model.DataCollect;
import org.zalvelor.surveymanager.model.DataManager;
import org.zalvelor.surveymanager.model.Profile;
import org.zalvelor.surveymanager.model.Questions;
import org.zalvelor.surveymanager.preference.AppPreference;
import org.zalvelor.surveymanager.utils.AppHelper;
import org.zalvelor.surveymanager.utils.DocumentStorage;
import org.zalvelor.surveymanager.utils.ImageStorage;
import org.zalvelor.surveymanager.utils.LocationHelperV2;
import org.zalvelor.surveymanager.utils.Store;
import org.zalvelor.surveymanager.utils.UploadBlobsBeforeSync;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

/**
 * Job 22: HomeActivity's menu sync uploads a submitted form's media and sends the form; job 26:
 * the sync screen (SyncFragment, the home's third tab) posts saved forms.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    /**
     * Saved as the Cognito user token in setUp.
     */
    static final String SUB = "6f1c2a9e-4b7d-4e2a-9c31-0a8e5d7b1f01";
    /**
     * Four questions with Qn_Num 1 to 4: text, picture, document and video; answer index i answers
     * Qn_Num i+1, and the media maps are keyed by Qn_Num as a string.
     */
    static final String QUESTIONS = "[{\"Qn_Num\":1,\"Qn_Type\":\"Subjective\",\"Qn\":\"Name\"},"
            + "{\"Qn_Num\":2,\"Qn_Type\":\"Picture Input\",\"Qn\":\"Photo\"},{\"Qn_Num\":3,\"Qn_Type\":\"Document\",\"Qn\":\"Papers\"},"
            + "{\"Qn_Num\":4,\"Qn_Type\":\"Video\",\"Qn\":\"Walk-through\"}]";
    private Context context;

    @Before
    public void setUp() {
        context = TestSupport.prepareDevice();
        // Storage permissions let the media be copied; location is granted only in the test that
        // needs it.
        shadowOf((Application) context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppPreference.saveCognitoUserToken(SUB);
        AppPreference.saveUserProfile(new Gson().toJson(new Profile()));
        // As after sign-in (LoginActivity).
        AppHelper.init(context);
    }

    /** Lists a survey the way the refresh does, with its questions, version, admin and company. */
    static void listSurvey(String qID) {
        // Uses the four-question set in QUESTIONS.
        listSurvey(qID, QUESTIONS);
    }

    static void listSurvey(String qID, String questions) {
        // surveyList holds only this survey, so each call replaces the list; for qID "synctest1"
        // the questions go under "synctest1_v1list" and the super admin values under
        // "superAdminIDsynctest1" and "superAdminNamesynctest1".
        AppPreference.savelist("[{\"Survey_Name\":\"Sync " + qID + "\",\"SurveyID\":\"" + qID + "\"}]", "surveyList");
        AppPreference.savelatestVersion(qID, "v1");
        AppPreference.savelist(questions, qID + "_v1list");
        AppPreference.saveadminID("admin-7", qID);
        AppPreference.saveSuperAdminID("superAdminID" + qID, "sa-1");
        AppPreference.saveSuperAdminName("superAdminName" + qID, "Gram Vikas");
    }

    /** Saves a submitted form with a text, a picture and a document offline, the way FormActivity.save does. */
    static DataCollect submit(Context context, String qID, String name) throws Exception {
        // The picture is a real 40x30 JPEG in the cache folder, the document a small file
        // beginning with a PDF header, and the recording a file in the external SurveyMan/Video
        // folder.
        File temp = picture(context, "IMG_" + name + ".jpg");
        File doc = new File(context.getCacheDir(), "SMDQTv1_" + name + ".pdf");
        Files.write(doc.toPath(), "%PDF-1.4 papers".getBytes());
        File videos = new File(Environment.getExternalStorageDirectory(), "SurveyMan/Video");
        videos.mkdirs();
        File recording = new File(videos, "VID_temp4.mp3");
        Files.write(recording.toPath(), "ftyp video".getBytes());
        // Both storages are constructed before their static methods are used below; the instances
        // themselves are not kept.
        new ImageStorage(context);
        new DocumentStorage(context);
        // The answers hold the final paths: the picture answer names a .webp in the image folder
        // and the video answer an .mp4 in the video folder, while the maps below point at the .jpg
        // and the recording that the scan works from.
        ArrayList<Object> answers = new ArrayList<>(Arrays.asList("Asha",
                ImageStorage.getDirectoryPath() + "/IMG_" + name + ".webp", DocumentStorage.copyDocument(doc.getPath(), doc.getName()),
                new File(videos, "VID_" + name + ".mp4").getPath()));
        // The form is stored first, so the scan works on a form that is already in Store.
        DataCollect dc = save(qID, name, answers);
        HashMap<String, String> images = new HashMap<>(), documents = new HashMap<>(), video = new HashMap<>();
        video.put("4", recording.getPath());
        images.put("2", temp.getPath());
        documents.put("3", doc.getPath());
        scanOffline(context, dc, QUESTIONS, documents, images, video);
        return dc;
    }

    static File picture(Context context, String name) throws Exception {
        File temp = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(temp)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return temp;
    }

    /** The media step of FormActivity.save, offline: files copied and recorded, nothing uploaded. */
    static void scanOffline(Context context, DataCollect dc, String questions, HashMap<String, String> documents,
                            HashMap<String, String> images, HashMap<String, String> video) {
        // With no active network the scan runs offline, so files are copied and recorded but
        // nothing is uploaded; its result is ignored.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        new UploadBlobsBeforeSync(context).uploadBlobsBeforeSync(dc, new ArrayList<>(Arrays.asList(new Gson().fromJson(questions, Questions[].class))),
                documents, images, new HashMap<>(), video, result -> { });
        // The device is prepared again after the scan, as setUp does before each test.
        TestSupport.prepareDevice();
    }

    /** Stores a submitted form through Store, the way FormActivity.save does. */
    static DataCollect save(String qID, String name, ArrayList<Object> answers) {
        // Four empty time slots are shared by both time lists, and the count array holds 1000
        // zeros.
        ArrayList<Object> times = new ArrayList<>(Arrays.asList(new Object[4]));
        Object[] count = new Object[1000];
        Arrays.fill(count, 0);
        // "S" is the state of a submitted, unsent form; after a sync the tests expect "Sy".
        DataCollect dc = new DataCollect(false, name, qID, "S", "+919876543210", "10:00:00 01-01-2026", 1L,
                times, times, count, new Object[4], new Object[4], "Asha");
        dc.setqID(qID);
        dc.setVersion("v1");
        dc.setQuestion(answers);
        DataManager dm = new DataManager(false, answers, name, qID, "S", "+919876543210", "10:00:00 01-01-2026", "false",
                1L, times, times, count, new Object[4], new Object[4], new Object[]{}, "Asha");
        // The form goes under "S" plus the survey id, keyed by its name.
        Store.instance().addNewSurvey(dc, dm);
        return dc;
    }

    static File synced(String qID) {
        // Finds the server's file for this survey, whose name ends with "-" plus the survey id
        // plus ".json"; null when the folder is missing or has no match, and the first match
        // otherwise.
        File[] files = new File(TestSupport.SERVER_STATE, "synced").listFiles((dir, n) -> n.endsWith("-" + qID + ".json"));
        return files == null || files.length == 0 ? null : files[0];
    }

    private static void sync(HomeActivity home) {
        // Toasts are reset so the waits see only what this sync shows.
        ShadowToast.reset();
        // The menu handler is called directly with the sync item, with no menu inflated.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.sync));
    }

    @Test
    public void syncUploadsMediaAndMovesFormToSynced() throws Exception {
        listSurvey("synctest1");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        submit(context, "synctest1", "syncform1");
        // The number of Volley dispatcher threads before the sync; afterwards it must fall back to
        // at most this number.
        long dispatchers = TestSupport.volleyDispatchers();

        sync(home);
        assertTrue(TestSupport.waitFor(() -> context.getString(R.string.sync_completed).equals(ShadowToast.getTextOfLatestToast())));
        // The form's request queue stops its threads once the form is sent.
        assertTrue(TestSupport.waitFor(() -> TestSupport.volleyDispatchers() <= dispatchers, 5_000));

        assertTrue(Store.instance().get("Sysynctest1").containsKey("syncform1"));
        // The synced form is marked "Sy", moved to the "Sy" group and removed from the "S" group,
        // and a last-synced time is stored.
        assertEquals("Sy", Store.instance().get("Sysynctest1").get("syncform1").getSurveyVal());
        assertFalse(Store.instance().get("Ssynctest1").containsKey("syncform1"));
        assertNotNull(AppPreference.getLastSyncedOn("Sysynctest1"));
        JSONObject stored = new JSONObject(TestSupport.readState("synced/" + synced("synctest1").getName()));
        // The admin and super admin values come from listSurvey and are sent with the form.
        assertEquals("Gram Vikas", stored.getString("superAdminName"));
        assertEquals("admin-7", stored.getString("adminID"));
        JSONArray answers = stored.getJSONObject("survey").getJSONArray("question");
        assertEquals("Asha", answers.getString(0));
        // Each media answer is replaced by its uploaded URL: the picture on the image server, the
        // document in the bucket's documents folder, and the video in the bucket.
        assertTrue(answers.getString(1), answers.getString(1).startsWith("https://api.imagestore.example/images/"));
        assertTrue(answers.getString(2), answers.getString(2).startsWith("https://survey-manager.s3.ap-south-1.amazonaws.com/documents/"));
        assertTrue(answers.getString(3), answers.getString(3).startsWith("https://survey-manager.s3.amazonaws.com/"));
    }

    @Test
    public void failedUploadKeepsFormUnsynced() throws Exception {
        listSurvey("synctest2");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        DataCollect dc = submit(context, "synctest2", "syncform2");
        // An empty picture is refused by the image server.
        new FileOutputStream(dc.getQuestion().get(1).toString()).close();

        sync(home);
        assertTrue(TestSupport.waitFor(() -> context.getString(R.string.sync_completed).equals(ShadowToast.getTextOfLatestToast())));

        // The failed form stays in the "S" group and the server keeps nothing for it.
        assertTrue(Store.instance().get("Ssynctest2").containsKey("syncform2"));
        assertNull(synced("synctest2"));
    }

    /** A failed picture among a document and a video is reported to the sync once. */
    @Test
    public void failedUploadIsReportedOnce() throws Exception {
        listSurvey("synctest7");
        DataCollect dc = submit(context, "synctest7", "syncform7");
        // The picture is truncated as above, and all four source maps are empty, so the upload
        // works from the paths in the answers.
        new FileOutputStream(dc.getQuestion().get(1).toString()).close();
        ArrayList<JSONObject> results = new ArrayList<>();
        HashMap<String, String> none = new HashMap<>();
        // Every callback result is collected, so a second report would show up in the list.
        new UploadBlobsBeforeSync(context).uploadBlobsBeforeSync(dc, questions(QUESTIONS), none, none, none, none, results::add);

        assertTrue(TestSupport.waitFor(() -> !results.isEmpty()));
        // waitFor returns false when no second result arrives within 3000, and the single result
        // is null, which marks a failure.
        assertFalse(TestSupport.waitFor(() -> results.size() > 1, 3000));
        assertNull(results.get(0));
    }

    /** A recording whose copy can't be written stays where it was, and the scan reports the failure. */
    @Test
    public void recordingThatCannotBeCopiedIsKept() throws Exception {
        // Store is initialised before save stores the form.
        Store.init(context);
        File recording = new File(context.getCacheDir(), "VID_temp4.mp3");
        Files.write(recording.toPath(), "ftyp video".getBytes());
        // The video answer points into a folder named "missing" that is never created, so the copy
        // target can't be written.
        DataCollect dc = save("synctest8", "syncform8", new ArrayList<>(Arrays.asList("Asha", null, null,
                new File(context.getCacheDir(), "missing/VID_syncform8.mp4").getPath())));
        HashMap<String, String> video = new HashMap<>();
        video.put("4", recording.getPath());
        // The result starts as a non-null object, so assertNull proves the callback ran with null;
        // it is checked without waiting, so the callback must run before uploadBlobsBeforeSync
        // returns.
        JSONObject[] result = {new JSONObject()};
        new UploadBlobsBeforeSync(context).uploadBlobsBeforeSync(dc, questions(QUESTIONS), new HashMap<>(), new HashMap<>(),
                new HashMap<>(), video, r -> result[0] = r);

        assertNull(result[0]);
        assertTrue(recording.exists());
    }

    static ArrayList<Questions> questions(String questions) {
        // Parses a question array with Gson into the list type UploadBlobsBeforeSync takes.
        return new ArrayList<>(Arrays.asList(new Gson().fromJson(questions, Questions[].class)));
    }

    @Test
    public void nothingToSyncSaysSo() {
        listSurvey("synctest3");
        // No form has been saved for this survey, so the sync only shows the no-surveys toast.
        sync(Robolectric.buildActivity(HomeActivity.class).setup().get());
        assertTrue(TestSupport.waitFor(() -> context.getString(R.string.no_surveys_to_sync).equals(ShadowToast.getTextOfLatestToast())));
    }

    /** A response submitted in FormActivity records the device's location, and the sync sends it. */
    @Test
    public void submittedResponseCarriesWhereItWasTaken() throws Exception {
        listSurvey("synctest6");
        // Fine location is granted and GPS enabled before FormActivity is built, and the fix
        // arrives only after the form is set up.
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager gps = gps(context);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        FormActivity form = Robolectric.buildActivity(FormActivity.class, new Intent(context, FormActivity.class)
                .putExtra("QID", "synctest6").putExtra("NAME", "Sync synctest6")).setup().get();
        fix(gps, 20.2961, 85.8245);
        FormTest.type(FormTest.row(form.findViewById(R.id.lv_questions), 0), "Asha");
        // Submitting saves the response in Store under "Ssynctest6"; it is the only one there.
        form.findViewById(R.id.btn_submit).performClick();

        DataCollect saved = Store.instance().get("Ssynctest6").values().iterator().next();
        assertEquals(20.2961, saved.getLatitude(), 0);
        assertEquals(85.8245, saved.getLongitude(), 0);
        sync(home);
        assertTrue(TestSupport.waitFor(() -> synced("synctest6") != null));
        JSONObject sent = new JSONObject(TestSupport.readState("synced/" + synced("synctest6").getName())).getJSONObject("survey");
        // The sent survey carries the same coordinates the GPS fix gave.
        assertEquals(20.2961, sent.getDouble("latitude"), 0);
        assertEquals(85.8245, sent.getDouble("longitude"), 0);
    }

    /** With GPS and network off and no recent fix, the form's location helper says so at once. */
    @Test
    public void locationWithBothProvidersOffIsReported() {
        LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Both providers are off and no fix is simulated.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        boolean[] disabled = {false};
        new LocationHelperV2(context).getLocation(new LocationHelperV2.Listener() {
            @Override
            public void onLocationFound(Location location) {
            }

            @Override
            public void onLocationError() {
            }

            @Override
            public void onLocationProviderDisabled() {
                // Set synchronously; it is checked right after getLocation returns, with no
                // waiting.
                disabled[0] = true;
            }
        });
        assertTrue(disabled[0]);
    }

    /** The device's location service, with GPS on. */
    static LocationManager gps(Context context) {
        LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only GPS is enabled; the network provider is left as it is.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return locations;
    }

    /** A GPS fix coming in while a screen listens. */
    static void fix(LocationManager locations, double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // The fix is stamped with the current time.
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(fix);
        // Idling lets the listening screen take the fix before the test goes on.
        FormTest.idle(100);
    }

    @Test
    public void syncScreenPostsSavedFormAndMovesIt() throws Exception {
        listSurvey("synctest4");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The form is saved without any media, so the sync tab only has to post it.
        save("synctest4", "syncform4", new ArrayList<>(Arrays.asList("Ravi", null, null, null)));
        ((ViewPager) home.findViewById(R.id.vp_home)).setCurrentItem(2);
        // Index 2 is the third tab, the sync screen; its views are created later, so the test
        // waits for them.
        assertTrue(TestSupport.waitFor(() -> home.findViewById(R.id.tv_saved) != null));
        assertEquals("Still to Sync: 1", ((TextView) home.findViewById(R.id.tv_saved)).getText().toString());

        ShadowToast.reset();
        // The button posts the saved forms; success shows "Synced Successfully" and moves the form
        // to the "Sy" group.
        home.findViewById(R.id.btn_startSync).performClick();
        assertTrue(TestSupport.waitFor(() -> "Synced Successfully".equals(ShadowToast.getTextOfLatestToast())));

        assertTrue(Store.instance().get("Sysynctest4").containsKey("syncform4"));
        assertEquals("Surveys Synced: 1", ((TextView) home.findViewById(R.id.tv_synced)).getText().toString());
        // Posted batches are kept in files ending "-syncData.json"; at least one must contain the
        // form's name.
        File[] posted = new File(TestSupport.SERVER_STATE, "synced").listFiles((dir, n) -> n.endsWith("-syncData.json"));
        assertTrue(Arrays.stream(posted).anyMatch(f -> TestSupport.readState("synced/" + f.getName()).contains("syncform4")));
    }

    @Test
    public void repeatedPicturesAfterAnUploadedOneAreAllSent() throws Exception {
        // Question 1 sets the number of rooms, and picture questions 2 and 3 repeat once per room.
        String questions = "[{\"Qn_Num\":1,\"Qn_Type\":\"NaturalNum\",\"Qn\":\"Rooms\",\"Repeater\":true},"
                + "{\"Qn_Num\":2,\"Qn_Type\":\"Picture Input\",\"Qn\":\"Door\",\"Parent_Repeat\":1},"
                + "{\"Qn_Num\":3,\"Qn_Type\":\"Picture Input\",\"Qn\":\"Room\",\"Parent_Repeat\":1}]";
        listSurvey("synctest5", questions);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        new ImageStorage(context);
        HashMap<String, String> images = new HashMap<>();
        ArrayList<Object> rooms = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            // Pictures are keyed by Qn_Num followed by the repeat index, so "30" and "31" for
            // question 3 in rooms 0 and 1.
            images.put("3" + i, picture(context, "IMG_room" + i + ".jpg").getPath());
            rooms.add(ImageStorage.getDirectoryPath() + "/IMG_room" + i + ".webp");
        }
        // The door picture already holds an uploaded URL, while both room pictures are local .webp
        // paths.
        ArrayList<Object> door = new ArrayList<>(Collections.singletonList("https://api.imagestore.example/images/door.png"));
        // The answers are the room count "2", the door list, the room list and no fourth answer.
        DataCollect dc = save("synctest5", "syncform5", new ArrayList<>(Arrays.asList("2", door, rooms, null)));
        scanOffline(context, dc, questions, new HashMap<>(), images, new HashMap<>());

        sync(home);
        assertTrue(TestSupport.waitFor(() -> context.getString(R.string.sync_completed).equals(ShadowToast.getTextOfLatestToast())));

        JSONArray sent = new JSONObject(TestSupport.readState("synced/" + synced("synctest5").getName()))
                .getJSONObject("survey").getJSONArray("question").getJSONArray(2);
        // The room answer, at index 2, must still have both entries, and the second must carry an
        // uploaded image URL.
        assertEquals(2, sent.length());
        assertTrue(sent.toString(), sent.getString(1).startsWith("https://api.imagestore.example/images/"));
    }
}
