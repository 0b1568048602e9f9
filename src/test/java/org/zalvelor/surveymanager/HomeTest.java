/*
 * Walks the app from sign-in through the loading screen, company picker and home screen, against
 * the server data that TestSupport provides. signedInAndLoaded and home chain the screens: each
 * pulls the intent the last screen started via next() and builds the next activity from it, as
 * real navigation would. Some tests write surveys.json or settings.json into the server state
 * directory to change what the server returns, and tearDown deletes both afterwards. waitFor
 * serves both to poll a condition and, with a condition that is always false, as a fixed pause for
 * background work.
 */
package org.zalvelor.surveymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.navigation.NavigationView;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.zalvelor.surveymanager.intentservice.RefreshSurveysIntentService;
import org.zalvelor.surveymanager.model.Companies;
import org.zalvelor.surveymanager.model.Profile;
import org.zalvelor.surveymanager.model.SurveyList;
import org.zalvelor.surveymanager.preference.AppPreference;
import org.zalvelor.surveymanager.utils.ImageStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Issue 5: loading the surveys, companies, home tabs and drawer, refresh and update check. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * User id the server answers with surveys; the same value is used in FormTest.
     */
    static final String SUB = "6f1c2a9e-4b7d-4e2a-9c31-0a8e5d7b1f01";
    /**
     * Compared with getSuperAdminID of the listed companies to pick one.
     */
    static final String COMPANY1 = "11111111-aaaa-4aaa-8aaa-000000000001";
    static final String COMPANY2 = "22222222-bbbb-4bbb-8bbb-000000000002";
    /**
     * Override files for the server's survey list and settings; deleted after each test so a
     * change does not carry into the next.
     */
    private static final File SURVEYS = new File(TestSupport.SERVER_STATE, "surveys.json");
    private static final File SETTINGS = new File(TestSupport.SERVER_STATE, "settings.json");
    private Context context;
    private Application app;

    @Before
    public void setUp() {
        // Context from the prepared device; the same object is kept cast as the Application, for
        // Robolectric shadows.
        context = TestSupport.prepareDevice();
        app = (Application) context;
    }

    @After
    public void tearDown() {
        SURVEYS.delete();
        SETTINGS.delete();
    }

    /**
     * Only peeks while waiting, so an intent of another class at the head of the queue is not
     * skipped. The waitFor result is ignored, so a timeout surfaces through the assertions'
     * failure message instead.
     */
    static Intent next(Application app, Class<?> type) {
        TestSupport.waitFor(() -> {
            Intent i = shadowOf(app).peekNextStartedActivity();
            return i != null && i.getComponent().getClassName().equals(type.getName());
        });
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(type.getSimpleName() + " not started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The launcher, what sign-in leaves (token, profile), then Loadingscreen up to CompaniesActivity. */
    static Intent signedInAndLoaded(Application app) {
        // The launcher screen is built first, then the token and profile are saved as sign-in
        // would leave them.
        Robolectric.buildActivity(LoginActivity.class).setup();
        AppPreference.saveCognitoUserToken(SUB);
        Profile profile = new Profile();
        profile.setName("Asha Verma");
        profile.setMobileNumber("+919876543210");
        AppPreference.saveUserProfile(new com.google.gson.Gson().toJson(profile));
        // The loading screen fetches the data and starts CompaniesActivity; its intent is returned
        // unbuilt.
        Robolectric.buildActivity(Loadingscreen.class).setup();
        return next(app, CompaniesActivity.class);
    }

    /** Picks the company in CompaniesActivity and builds the HomeActivity it opens. */
    static HomeActivity home(Application app, Intent companies, String superAdminID) {
        CompaniesActivity activity = Robolectric.buildActivity(CompaniesActivity.class, companies).setup().get();
        ListView list = activity.findViewById(R.id.lv_companies);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Companies) list.getAdapter().getItem(i)).getSuperAdminID().equals(superAdminID)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        assertEquals(superAdminID, AppPreference.getlist("selectedSuperAdminID"));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next(app, HomeActivity.class)).setup().get();
        // The condition never holds, so this only spends 300 ms letting the home screen's
        // background requests finish.
        TestSupport.waitFor(() -> false, 300);
        return home;
    }

    /**
     * performIdentifierAction runs the item's handler as a tap would, without opening the drawer.
     */
    private static void drawer(HomeActivity home, int id) {
        NavigationView nav = home.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(id, 0);
    }

    /**
     * Copies the default survey data into the override file with the survey name changed. The
     * quotes limit the match to the exact name.
     */
    private void serveSurveysRenamed() throws Exception {
        String data = new String(Files.readAllBytes(new File("stubs/server/data/surveys.json").toPath()), StandardCharsets.UTF_8);
        Files.write(SURVEYS.toPath(), data.replace("\"Quick Poll\"", "\"Quick Poll Renamed\"").getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void afterSignInSurveysAreStoredAndBothCompaniesListed() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.et_email_id)).setText("9876543210");
        ((TextView) login.findViewById(R.id.et_passwaord)).setText("Survey@123");
        // Signs in with phone number and password through the real form, then follows the loading
        // screen to the company list.
        login.findViewById(R.id.btn_login).performClick();
        Robolectric.buildActivity(Loadingscreen.class, next(app, Loadingscreen.class)).setup();
        Intent companies = next(app, CompaniesActivity.class);

        String surveys = AppPreference.getlist("surveyList");
        // The stored list holds surveys from both companies, including sub-form 1004.
        assertTrue(surveys.contains("\"SurveyID\":\"1007\""));
        assertTrue(surveys.contains("\"SurveyID\":\"1004\""));
        // The question list of each survey version is stored under its own key.
        assertTrue(new JSONArray(AppPreference.getlist("1001_v2list")).length() > 10);
        CompaniesActivity activity = Robolectric.buildActivity(CompaniesActivity.class, companies).setup().get();
        ListView list = activity.findViewById(R.id.lv_companies);
        assertEquals(2, list.getAdapter().getCount());
        String names = "";
        for (int i = 0; i < 2; i++) {
            View row = list.getAdapter().getView(i, null, list);
            names += ((TextView) row.findViewById(R.id.tv_company_name)).getText();
            // Each company logo is decoded into a bitmap.
            assertTrue(((ImageView) row.findViewById(R.id.iv_company_logo)).getDrawable() instanceof BitmapDrawable);
        }
        assertTrue(names, names.contains("Asha Rural Foundation") && names.contains("Bluewater Utilities"));
    }

    @Test
    public void serverErrorShowsErrorAndRefresh() {
        // An id the server does not know makes it answer with an error.
        AppPreference.saveCognitoUserToken("unknown-sub");
        Loadingscreen activity = Robolectric.buildActivity(Loadingscreen.class).setup().get();
        View refresh = activity.findViewById(R.id.btn_refresh);
        assertTrue(TestSupport.waitFor(() -> refresh.getVisibility() == View.VISIBLE));
        // On error the spinner is hidden, the refresh button shown and an alert raised.
        assertEquals(View.GONE, activity.findViewById(R.id.mainSpinner1).getVisibility());
        assertEquals("Error getting questions", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /**
     * Joins the text1 label of each list row, each followed by ';'; rows lacking that view are
     * skipped.
     */
    private static String visibleSurveys(HomeActivity home) {
        ListView list = home.findViewById(R.id.lv_survey);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView name = list.getAdapter().getView(i, null, list).findViewById(R.id.text1);
            if (name != null) {
                names.append(name.getText()).append(';');
            }
        }
        return names.toString();
    }

    @Test
    public void pickedCompanyShowsOnlyItsSurveys() {
        HomeActivity home = home(app, signedInAndLoaded(app), COMPANY2);
        assertEquals("Bluewater Utilities", home.getTitle().toString());
        // Only the picked company's two surveys are listed, in this order.
        assertEquals("Water Point Mapping;Customer Feedback;", visibleSurveys(home));
    }

    /**
     * Clicks the row with the given SurveyID and returns the activity it started, or null when the
     * click starts none.
     */
    private static Intent click(HomeActivity home, String surveyID) {
        ListView list = home.findViewById(R.id.lv_survey);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((SurveyList) list.getAdapter().getItem(i)).getSurveyID().equals(surveyID)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        return shadowOf(home.getApplication()).getNextStartedActivity();
    }

    @Test
    public void openingSurveysFollowsTheirKind() {
        Intent companies = signedInAndLoaded(app);
        HomeActivity home = home(app, companies, COMPANY1);
        // A locked survey starts nothing and shows a toast instead.
        assertNull(click(home, "1006"));
        assertEquals(home.getString(R.string.SurveyLocked), ShadowToast.getTextOfLatestToast());
        Intent grouped = click(home, "1003");
        assertEquals(GroupedFormActivity.class.getName(), grouped.getComponent().getClassName());
        // A grouped survey passes its sub-form IDs as a JSON array.
        assertEquals("[\"1004\",\"1005\"]", grouped.getStringExtra("SUBQIDS"));
        GroupedFormActivity groupedForm = Robolectric.buildActivity(GroupedFormActivity.class, grouped).setup().get();
        assertEquals("School Survey", groupedForm.getSupportActionBar().getTitle().toString());
        // The up button finishes the grouped screen.
        shadowOf(groupedForm).clickMenuItem(android.R.id.home);
        assertTrue(groupedForm.isFinishing());
        Intent form = click(home, "1001");
        assertEquals(FormActivity.class.getName(), form.getComponent().getClassName());
        // A plain survey opens the form with its stored version.
        assertEquals("v2", form.getStringExtra("version"));
        Intent map = click(home(app, companies, COMPANY2), "2001");
        assertEquals(SurveyMapsActivity.class.getName(), map.getComponent().getClassName());
        // A map survey passes its locations as more than an empty JSON value.
        assertTrue(map.getStringExtra("GEOLOCATIONS").length() > 2);
    }

    /** The survey map counts, in each area, the server's responses and those submitted here. */
    @Test
    public void surveyMapCountsASubmittedResponseInItsArea() {
        // Location permission and a GPS provider are set before the flow, so the form can read a
        // position when it submits.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager gps = SyncTest.gps(context);
        Intent map = click(home(app, signedInAndLoaded(app), COMPANY2), "2001");
        // proceed(null) opens the form as the map's proceed button does.
        Robolectric.buildActivity(SurveyMapsActivity.class, map).setup().get().proceed(null);
        FormActivity form = Robolectric.buildActivity(FormActivity.class, next(app, FormActivity.class)).setup().get();
        SyncTest.fix(gps, 20.2961, 85.8245); // the first area's centre, 2.8 km from the second
        FormTest.type(FormTest.row(form.findViewById(R.id.lv_questions), 0), "Ward 4 well");
        form.findViewById(R.id.btn_submit).performClick();

        // The map is rebuilt from the same intent, then read back through getMapAsync once ready.
        SurveyMapsActivity maps = Robolectric.buildActivity(SurveyMapsActivity.class, map).setup().get();
        List<GoogleMap> ready = new ArrayList<>();
        ((SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(ready::add);
        assertTrue(TestSupport.waitFor(() -> !ready.isEmpty()));
        List<String> titles = new ArrayList<>();
        for (Marker marker : ready.get(0).getMarkers())
            titles.add(marker.getTitle());
        // Marker titles give each area's count; the response just submitted falls in the first
        // area only.
        assertEquals(Arrays.asList("Total responses: 4", "Total responses: 0"), titles);
        assertEquals(2, ready.get(0).getCircles().size());
        // The second area's radius comes from the location data.
        assertEquals(800, ready.get(0).getCircles().get(1).getRadius(), 0);
    }

    /**
     * Builds the map screen from the given locations and waits for its GoogleMap to be ready.
     */
    private static GoogleMap surveyMap(Application app, String geoLocations) {
        Intent intent = new Intent(app, SurveyMapsActivity.class).putExtra("QID", "2001").putExtra("GEOLOCATIONS", geoLocations);
        SurveyMapsActivity maps = Robolectric.buildActivity(SurveyMapsActivity.class, intent).setup().get();
        List<GoogleMap> ready = new ArrayList<>();
        ((SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(ready::add);
        assertTrue(TestSupport.waitFor(() -> !ready.isEmpty()));
        return ready.get(0);
    }

    /** Areas of one radius are framed evenly on every side; locations lacking a key draw no area. */
    @Test
    public void surveyMapFramesItsAreasAndBearsMissingKeys() {
        GoogleMap map = surveyMap(app, "{\"latitudes\":[20.30,20.32],\"longitudes\":[85.82,85.84],"
                + "\"area_details\":[{\"radius\":800,\"responses\":1},{\"radius\":800,\"responses\":2}]}");
        // Two areas of equal radius frame to their midpoint: (20.30+20.32)/2 = 20.31 and
        // (85.82+85.84)/2 = 85.83.
        assertEquals(20.31, map.getCameraPosition().target.latitude, 1e-5);
        assertEquals(85.83, map.getCameraPosition().target.longitude, 1e-4);

        map = surveyMap(app, "{\"latitudes\":[20.30],\"longitudes\":[85.82]}");
        // Without area_details no circle is drawn, and the screen still builds.
        assertEquals(0, map.getCircles().size());
    }

    /** Online, with no profile stored (e.g. the details request failed at sign-in). */
    @Test
    public void homeOpensWithNoStoredProfile() {
        AppPreference.saveCognitoUserToken(SUB);
        // Empty survey and company lists are enough for the home screen to start.
        AppPreference.savelist("[]", "surveyList");
        AppPreference.savelist("{}", "companiesList");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertNotNull(home.findViewById(R.id.nav_view));
    }

    @Test
    public void drawerOpensAboutAndChangesLanguage() {
        // The default locale is saved and restored in finally, so the language switch does not
        // carry into other tests.
        Locale locale = Locale.getDefault();
        try {
            HomeActivity home = home(app, signedInAndLoaded(app), COMPANY1);
            drawer(home, R.id.nav_about);
            AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, next(app, AboutUsActivity.class)).setup().get();
            assertTrue(((TextView) about.findViewById(R.id.tv_version)).getText().toString().contains("1.0"));

            drawer(home, R.id.nav_language);
            Activity language = Robolectric.buildActivity(ChangeLanguageActivity.class, next(app, ChangeLanguageActivity.class)).setup().get();
            // Choosing Hindi restarts at the company list, now in the hi locale with its title
            // translated.
            language.findViewById(R.id.tv_hindi).performClick();
            Activity companies = Robolectric.buildActivity(CompaniesActivity.class, next(app, CompaniesActivity.class)).setup().get();
            assertEquals("hi", companies.getResources().getConfiguration().getLocales().get(0).getLanguage());
            assertEquals("संगठन चुनें", companies.getTitle().toString());

            language = Robolectric.buildActivity(ChangeLanguageActivity.class).setup().get();
            // Switching back to English restores the English title.
            language.findViewById(R.id.tv_english).performClick();
            companies = Robolectric.buildActivity(CompaniesActivity.class, next(app, CompaniesActivity.class)).setup().get();
            assertEquals("Select organisation", companies.getTitle().toString());
        } finally {
            LocaleHelper.setLocale(context, "en");
            Locale.setDefault(locale);
        }
    }

    @Test
    public void refreshByHandStoresChangedList() throws Exception {
        HomeActivity home = home(app, signedInAndLoaded(app), COMPANY1);
        serveSurveysRenamed();
        // A manual refresh returns to the company list with the changed survey list stored.
        shadowOf(home).clickMenuItem(R.id.Refresh);
        next(app, CompaniesActivity.class);
        assertTrue(AppPreference.getlist("surveyList").contains("Quick Poll Renamed"));
    }

    /**
     * The launcher intent with a saved token leads to RefreshSurveys, which starts the intent
     * service. That service is run here by hand, and the flow ends at the company list.
     */
    private Intent launchWithToken() {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Robolectric.buildActivity(LoginActivity.class, launch).setup();
        Robolectric.buildActivity(RefreshSurveys.class, next(app, RefreshSurveys.class)).setup();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(RefreshSurveysIntentService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildIntentService(RefreshSurveysIntentService.class, service).create().startCommand(0, 1);
        return next(app, CompaniesActivity.class);
    }

    /** The auto-refresh's request queue stops its threads once the answer is in. */
    @Test
    public void launcherWithTokenRefreshesAutomatically() throws Exception {
        signedInAndLoaded(app);
        serveSurveysRenamed();
        TestSupport.waitFor(() -> false, 300);
        // Counts Volley dispatcher threads before the refresh. After it they must fall back to at
        // most that count within 5 s, showing its queue stopped.
        long dispatchers = TestSupport.volleyDispatchers();
        launchWithToken();
        assertTrue(AppPreference.getlist("surveyList").contains("Quick Poll Renamed"));
        assertTrue(TestSupport.waitFor(() -> TestSupport.volleyDispatchers() <= dispatchers, 5_000));
    }

    @Test
    public void autoRefreshSwitchOffKeepsList() throws Exception {
        HomeActivity home = home(app, signedInAndLoaded(app), COMPANY1);
        ((android.widget.Switch) home.findViewById(R.id.auto_refresh_on_off)).setChecked(false);
        serveSurveysRenamed();
        launchWithToken();
        assertTrue(AppPreference.getlist("surveyList").contains("\"Quick Poll\""));
    }

    @Test
    public void newerVersionShowsUpdateDialogAndForceHidesCancel() throws Exception {
        Intent companies = signedInAndLoaded(app);
        // A newer latestVersion without forceUpdate shows the update dialog with its cancel
        // button.
        Files.write(SETTINGS.toPath(), "{\"latestVersion\":\"2.0\",\"forceUpdate\":false}".getBytes(StandardCharsets.UTF_8));
        home(app, companies, COMPANY1);
        assertTrue(TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("A New Update is Available", shadowOf(dialog).getTitle().toString());
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

        Files.write(SETTINGS.toPath(), "{\"latestVersion\":\"2.0\",\"forceUpdate\":true}".getBytes(StandardCharsets.UTF_8));
        home(app, companies, COMPANY1);
        // The second home screen raises a new dialog, distinct from the first. With forceUpdate
        // the cancel button is hidden.
        assertTrue(TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog));
        AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("A New Update is Available", shadowOf(forced).getTitle().toString());
        assertEquals(View.GONE, forced.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void drawerHeaderRedrawsOnProfileImageChanged() throws Exception {
        HomeActivity home = home(app, signedInAndLoaded(app), COMPANY1);
        Profile profile = AppPreference.getUserProfile();
        profile.setProfilePicPath("picked.png");
        AppPreference.saveUserProfile(new com.google.gson.Gson().toJson(profile));
        // Built before getImage, so the image storage is set up for the static lookup.
        new ImageStorage(context);
        // The header picture is read from the file named after the user id, so an 8×8 PNG is
        // written there.
        try (FileOutputStream out = new FileOutputStream(ImageStorage.getImage(SUB + ".png"))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The broadcast makes the drawer header reload the picture; the 200 ms pause lets it
        // redraw.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("OnProfileImageChanged"));
        TestSupport.waitFor(() -> false, 200);
        NavigationView nav = home.findViewById(R.id.nav_view);
        ImageView picture = nav.getHeaderView(0).findViewById(R.id.imageView);
        assertTrue(picture.getDrawable() instanceof BitmapDrawable);
    }
}
